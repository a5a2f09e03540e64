/*
 * Shows a full-width tip popup after a screenshot, with a thumbnail and buttons to view, share,
 * edit or delete the captured image. The constructor inflates the views, installs them as the
 * window content and then wires the click handlers, so the view fields must be filled before
 * either step. Each handler first checks isShowing and dismisses the popup. View and edit open
 * activities and share opens a chooser. Delete hands off to a confirmation dialog that removes the
 * file and its database row and posts BusEvent messages.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import app.analytics.Analytics;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.ImageLookActivity;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.event.BusEvent;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.view.CustomShapeImageView;
import com.obsavel.videoeditor.view.RobotoBoldTextView;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.obsavel.videoeditor.windowmanager.ImageDbHelper;
import com.obsavel.videoeditor.windowmanager.ShareItem;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.dradelor.videoeditor.database.MediaDatabase;

public class ScreenCapturePopup extends PopupWindow {
    private Context context;
    private View contentView;
    private static String simpleName = ScreenCapturePopup.class.getSimpleName();
    CustomShapeImageView thumbnailView;//截屏缩略图
    RobotoMediumTextView lookButton;//查看按钮
    LinearLayout shareLayout;//分享
    LinearLayout editLayout;//编辑
    LinearLayout deleteLayout;//删除
    RobotoBoldTextView successText;//截图成功
    /**
     * Path of the captured image, taken from the ShareItem name. Every action works on this path.
     */
    private String imagePath;//图片地址
    ShareItem imageInfo;//当前图片信息

    public ScreenCapturePopup(Context context, final ShareItem info) {
        super();
        this.context = context;
        this.imageInfo = info;
        imagePath = info.getName();
        initViews();
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setTouchable(true);
        this.setOutsideTouchable(false);
        // Not focusable and not closed by outside touches, so it does not take key focus from the
        // window below. A button press is what dismisses it.
        this.setFocusable(false);
        this.setClippingEnabled(false);
        this.setAnimationStyle(R.style.screen_captured_popup_animation);
        // Runs after initViews, because it loads into thumbnailView and sets listeners on the
        // inflated views.
        bindClickListeners();

    }

    /**
     * 绑定监听器
     */
    private void bindClickListeners() {
        Glide.with(context).load(imageInfo.getName()).into(thumbnailView);
        lookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check ignores taps that arrive after the popup has already been
                // dismissed, such as a quick second tap.
                if (isShowing()) {
                    Analytics.getInstance(context).logAction("CAMERA_SUC_VIEW", "截图查看");
                    ScreenCapturePopup.this.dismiss();
                    File imageFile = new File(imagePath);
                    // If the file was deleted since the capture, a toast appears instead of the
                    // viewer.
                    if (imageFile.exists()) {
                        try {
                            Intent intent = new Intent(context, ImageLookActivity.class);
                            Bundle bundle = new Bundle();
                            ArrayList<ShareItem> arrayList = new ArrayList<>();
                            arrayList.add(imageInfo);
                            // The viewer receives a one-item list and position 0, so it opens on
                            // this image.
                            bundle.putSerializable("imageDetailsBeanList", arrayList);
                            bundle.putInt("position", 0);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastManager.show(context.getString(R.string.string_the_image_deleted_text));
                    }
                }

            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    Analytics.getInstance(context).logAction("CAMERA_SUC_SHARE", "截图分享");
                    ScreenCapturePopup.this.dismiss();
                    if (imagePath != null) {

                        File imageFile = new File(imagePath);
                        Uri imageUri = Uri.fromFile(imageFile);
                        Intent intent = new Intent();
                        try {
                            // From API 24 a file Uri cannot be handed to other apps. Here a
                            // FileProvider content Uri is used instead, with the package name plus
                            // .fileprovider as authority, and the read grant lets the chosen app
                            // open it. Older versions keep the plain file Uri.
                            if (Build.VERSION.SDK_INT >= 24) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 对目标应用临时授权该Uri所代表的文件
                                imageUri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", imageFile);
                            }
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            intent.setType("image/*");
                            context.startActivity(Intent.createChooser(intent, "share"));
                        } catch (Throwable e) {
                            Logger.error(simpleName, e.toString());
                        }
                    }
                }

            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    // Makes sure the edit project directory and the temp directory exist before
                    // the MediaDatabase is built over them. The database gets a single image clip
                    // for this path.
                    String tmpRootPath = FileManager.ensureVideoEditDir(3);
                    FileUtil.createDir(tmpRootPath);
                    String tmp = FileManager.getTmpRootDir();
                    FileUtil.createDir(tmp);

                    MediaDatabase mMediaDB = new MediaDatabase(tmpRootPath, tmp);
                    mMediaDB.addClip(imagePath, "image", true);

                    Analytics.getInstance(context).logAction("CAMERA_SUC_EDIT", "截图编辑");
                    ScreenCapturePopup.this.dismiss();
                    Intent intent = new Intent(context, EditorActivity.class);
                    // NEW_TASK lets startActivity succeed when the context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("load_type", "image");
                    // The editor receives the prepared MediaDatabase serialized in the bundle,
                    // together with load_type image.
                    bundle.putSerializable("serializableImgData", mMediaDB);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    // The dialog is its own window, so it stays up after this popup is dismissed.
                    // clickDel is posted as soon as the dialog is shown, before the user answers.
                    showDeleteConfirm();//删除
                    EventBus.getDefault().post(new BusEvent("clickDel"));
                    ScreenCapturePopup.this.dismiss();
                }
            }
        });


    }


    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_screen_captured_tips, null);
        thumbnailView = (CustomShapeImageView) contentView.findViewById(R.id.iv_screen_captured_pic);
        lookButton = (RobotoMediumTextView) contentView.findViewById(R.id.rbt_look);
        shareLayout = (LinearLayout) contentView.findViewById(R.id.ll_screen_shot_share);
        editLayout = (LinearLayout) contentView.findViewById(R.id.ll_screen_shot_edit);
        deleteLayout = (LinearLayout) contentView.findViewById(R.id.ll_screen_shot_del);
        successText = (RobotoBoldTextView) contentView.findViewById(R.id.tv_screen_suc);
        //针对小屏幕手机默认字体较大问题减小字体的大小
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        if (widthPixels == 480 && heightPixels == 800) {
            successText.setTextSize(12f);
        }
    }

    /**
     * 弹出删除确认框
     */
    public void showDeleteConfirm() {
        // Confirm deletes the database row by path, then the file. It broadcasts imageDbRefresh
        // and sends a media scan for the path so the media store updates. Confirm and cancel both
        // post confirmDel, so subscribers hear that the dialog closed either way.
        DialogUtils.showCustomButtonsDialog(context, null, context.getString(R.string.sure_delete_file),
                "", "", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance(context).logAction("CAMERA_SUC_DELETE", "截图删除");
                        ImageDbHelper dbHelper = new ImageDbHelper(context);
                        dbHelper.deleteByPath(imagePath);
                        FileUtil.deleteFile(imagePath);
                        Intent intent2 = new Intent("imageDbRefresh");
                        context.sendBroadcast(intent2);

                        String mediaScanner1 = Intent.ACTION_MEDIA_SCANNER_SCAN_FILE;
                        Intent intent1 = new Intent(mediaScanner1);
                        Uri uri = Uri.fromFile(new File(imagePath));
                        intent1.setData(uri);
                        context.sendBroadcast(intent1);
                        EventBus.getDefault().post(new BusEvent("confirmDel"));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new BusEvent("confirmDel"));
                    }
                }, null, true
        );

    }

}
