/*
 * Shows a countdown overlay whose length and tick interval come from the countdown preference:
 * setting 2 gives 5600 ms at 1100 ms ticks, setting 3 gives 10600 ms at 1050 ms ticks, and 1 or
 * any other value gives 3600 ms at 1150 ms ticks; a CountTimer writes into the inflated text view.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.tool.Prefs;

/**
 * count timer view
 */

public class CountTimerView extends RelativeLayout {

    public CountTimerView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_count_timer_view, this);
        TextView textView = view.findViewById(R.id.tv_timer_content);
        long milliseconds;
        long interval;
        // The preference defaults to 1 when unset, which selects the same timing as the final else
        // branch.
        if(Prefs.getCountdown(context,1) == 1){
            milliseconds = 3600;
            interval = 1150;
        }else if(Prefs.getCountdown(context,1) == 2){
            milliseconds = 5600;
            interval = 1100;
        }else if(Prefs.getCountdown(context,1) == 3){
            milliseconds = 10600;
            interval = 1050;
        }else{
            milliseconds = 3600;
            interval = 1150;
        }
        // The timer starts as soon as the view is constructed, not when it is attached or shown.
        CountTimer timer = new CountTimer(milliseconds, interval, textView,getContext());
        timer.start();
    }

}
