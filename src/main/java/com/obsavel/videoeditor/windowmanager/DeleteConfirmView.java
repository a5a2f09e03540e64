/*
 * Confirmation view inflated into a floating window to delete a recorded video. Any click on its
 * four wired views first removes the text window. The OK button then deletes the video's database
 * row and file, broadcasts "videoDbRefresh" and shows the rating prompt. Cancel and rl_video_del
 * only show the rating prompt, and ll_video_del matches no case, so it only closes the window.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.util.FileUtil;

public class DeleteConfirmView extends RelativeLayout implements View.OnClickListener{

    /**
     * Kept so that onClick can reach FloatWindowManager, VideoDao and sendBroadcast after
     * construction.
     */
    private Context context;
    private String videoPath;

    public DeleteConfirmView(Context context, String videoPath) {
        super(context);
        this.context =context;
        this.videoPath=videoPath;
        View mView = LayoutInflater.from(context).inflate(R.layout.layout_video_record_finish_del_confrim, this);

        Button okButton=mView.findViewById(R.id.bt_dialog_ok);
        Button cancleButton=mView.findViewById(R.id.bt_dialog_cancel);
        RelativeLayout rl_video_del=mView.findViewById(R.id.rl_video_del);
        LinearLayout ll_video_del=mView.findViewById(R.id.ll_video_del);

        ll_video_del.setOnClickListener(this);
        rl_video_del.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancleButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Done before the switch so that every click dismisses the view, whichever button was hit.
        FloatWindowManager.removeTextWindow(context);
        switch (v.getId()) {

            case R.id.bt_dialog_ok:
                //删除
                VideoDao dao=new VideoDao(context);
                // The database row is removed before the file itself.
                dao.deleteByPath(videoPath);
                FileUtil.deleteFile(videoPath);

                Intent intent=new Intent();
                // Receivers must register this exact action string to reload their video lists.
                intent.setAction("videoDbRefresh");
                context.sendBroadcast(intent);

                FloatWindowManager.showRatingPrompt(context);
                break;
            case R.id.bt_dialog_cancel:
                //取消
                FloatWindowManager.showRatingPrompt(context);
                break;

            case R.id.rl_video_del:
                FloatWindowManager.showRatingPrompt(context);
                break;
        }
    }


}
