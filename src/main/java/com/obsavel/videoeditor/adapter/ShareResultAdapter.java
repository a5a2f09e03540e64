/*
 * Supplies a one-row list whose row is a share panel. For position 0, getView inflates the share
 * layout, wires each share target so a click reports its view id to an OnShareClickListener, and
 * then passes the row to a ViewInitListener for further setup. Any other position would get an ad
 * row with an empty cached holder, but getCount reports a single row. The listener field is read
 * at click time, so it can be set before or after the row is built.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.Analytics;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.tool.ToastManager;

public class ShareResultAdapter extends BaseAdapter {
    /**
     * 上下文实例
     */
    private Context context;
    private FrameLayout toWeibo;
    private FrameLayout toSavedMessenger;
    private FrameLayout toOtherMessenger;
    private FrameLayout toInstagram;
    private FrameLayout toYoutube;
    private FrameLayout toFacebookMessenger;
    private FrameLayout toFacebook;
    private FrameLayout toMore;
    private FrameLayout toLine;
    private FrameLayout toWhatsApp;
    private FrameLayout toSms;
    private FrameLayout toEmail;

    private ViewInitListener viewInitListener;

    /**
     * Public and read by each button handler at click time, so setting it after binding still
     * takes effect; while it is null, clicks on those targets do nothing.
     */
    public OnShareClickListener shareListener;

    public class ShareAdHolder {
        
    }

    /** 是否已初始化视图 */
    public boolean adInitialized = false;

    public ShareResultAdapter(Context context,ViewInitListener viewInitListener) {
        this.context = context;
        this.viewInitListener = viewInitListener;
    }

    public int getCount() {
        // Exactly one row, so the list view asks getView only for position 0.
        return 1;
    }

    public Object getItem(int position) {
        // Rows carry no data item; the placeholder only satisfies the adapter contract.
        return ""; // dummy value
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int viewPosition, View convertView,
                        ViewGroup parent) {

        // Position 0 ignores convertView and inflates a fresh panel each time. Every rebuild
        // therefore binds the buttons again, logs another show event and calls the init listener
        // again.
        if(viewPosition == 0){
            // The parent is passed so its layout params apply, while attachToRoot false leaves
            // attaching the row to the list view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_result,parent, false);
            LinearLayout mySlidingLayout = convertView.findViewById(R.id.la_share_ad_apps);

            bindShareButtons(convertView);
            this.adInitialized = true;
            viewInitListener.initView(convertView);
        }else{
            ShareAdHolder holder = null;
            // A recycled view is reused only if it carries a ShareAdHolder tag. The share panel
            // from position 0 gets no tag, so it is never reused as an ad row.
            if (convertView != null && convertView.getTag() instanceof ShareAdHolder) {
                holder = (ShareAdHolder) convertView.getTag();
            }else{
                holder = new ShareAdHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_share_result_ad,parent, false);
                LinearLayout la_share_ad = (LinearLayout) convertView.findViewById(R.id.la_share_ad);
                ImageView im_share_ad_icon = (ImageView) convertView.findViewById(R.id.im_share_ad_icon);
                TextView tv_share_ad_title = (TextView) convertView.findViewById(R.id.tv_share_ad_title);
                TextView tv_share_ad_content = (TextView) convertView.findViewById(R.id.tv_share_ad_content);
                convertView.setTag(holder);
            }
        }
        // Fallback that hands the first ad row to the init listener when no share panel has been
        // built yet.
        if(!adInitialized && convertView != null){
            adInitialized = true;
            viewInitListener.initView(convertView);
        }
        return convertView;
    }

    public interface ViewInitListener{
        void initView(View view);
    }

    private void bindShareButtons(View root) {
        // Logged on each binding, so every rebuild of row 0 counts as one more show event.
        Analytics.getInstance(root.getContext()).logAction("ENJOYADS_SHARE_SHOW", "分享广告展示");
        LinearLayout shareToGrid1 = (LinearLayout) root.findViewById(R.id.share_to_grid1);
        LinearLayout shareToGrid2 = (LinearLayout) root.findViewById(R.id.share_to_grid2);
        toWeibo = (FrameLayout) root.findViewById(R.id.to_weibo);
        toWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each target reports its own view id, so one listener can tell the targets apart
                // by comparing R.id values.
                if(shareListener == null) return;
                shareListener.onShareClick(R.id.to_weibo);
            }
        });


        toOtherMessenger = (FrameLayout)root.findViewById(R.id.to_other_messenger);
        toOtherMessenger.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Forwards to the More button, so this target reports R.id.to_more rather than its
                // own id. toMore is assigned further down in this method, which is fine because
                // clicks can only arrive after binding has finished.
                toMore.performClick();
            }
        });
        toSavedMessenger = (FrameLayout)root.findViewById(R.id.to_saved_messenger);
        toSavedMessenger.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The output path is read from the view's tag at click time, so a tag set after
                // binding is still picked up; String.valueOf turns a missing tag into the text
                // "null".
                View tv_video_path = root.findViewById(R.id.tv_video_path);
                String outputPath = String.valueOf(tv_video_path.getTag());
                ToastManager.show( context.getResources().getString(R.string.new1_saved_to) + " " + outputPath);
            }
        });
        toInstagram = (FrameLayout) root.findViewById(R.id.to_instagram);
        toInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shareListener == null) return;
                shareListener.onShareClick(R.id.to_instagram);
            }
        });

        toYoutube = (FrameLayout) root.findViewById(R.id.to_youtube);
        toYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shareListener == null) return;
                shareListener.onShareClick(R.id.to_youtube);
            }
        });

        toFacebookMessenger = (FrameLayout) root.findViewById(R.id.to_facebook_messenger);
        toFacebookMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shareListener == null) return;
                shareListener.onShareClick(R.id.to_facebook_messenger);
            }
        });

        toFacebook = (FrameLayout) root.findViewById(R.id.to_facebook);
        toFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shareListener == null) return;
                shareListener.onShareClick(R.id.to_facebook);
            }
        });

        toMore = (FrameLayout)root.findViewById(R.id.to_more);
        toMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shareListener == null) return;
                shareListener.onShareClick(R.id.to_more);
            }
        });

        toLine = (FrameLayout) root.findViewById(R.id.to_line);
        toLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shareListener == null) return;
                shareListener.onShareClick(R.id.to_line);
            }
        });

        toWhatsApp = (FrameLayout) root.findViewById(R.id.to_whatApp);
        toWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shareListener == null) return;
                shareListener.onShareClick(R.id.to_whatApp);
            }
        });

        toSms = (FrameLayout) root.findViewById(R.id.to_SMS);
        toSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shareListener == null) return;
                shareListener.onShareClick(R.id.to_SMS);
            }
        });

        toEmail = (FrameLayout) root.findViewById(R.id.to_email);
        toEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shareListener == null) return;
                shareListener.onShareClick(R.id.to_email);
            }
        });
    }

    /**
     * 分享按钮点击事件监听
     */
    public interface OnShareClickListener {
        /**
         * resId is the clicked target's view id, for example R.id.to_youtube.
         */
        void onShareClick(int resId);
    }

    public void setShareListener(OnShareClickListener listener){
        this.shareListener = listener;
    }
}
