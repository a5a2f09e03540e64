/*
 * Reacts to a finished export in several stages. First it logs analytics events and closes the
 * editor screens. Next it records the new file in app state and the media scanner and reads the
 * file's real size. Last it hands the file to a share target chosen by the task's shareChannel
 * code. All inputs come from the ExportTask it wraps: its ShareActivity supplies editorType,
 * videoPath and context, and the task supplies trimMode, clipCount, shareChannel, resolveInfo and
 * the other export arguments. The bookkeeping runs unconditionally before any branch, so each
 * share branch sees the new videoPath and the measured view size. Most branches build a SEND
 * intent typed audio for an mp3 editor type and video otherwise.
 */
package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import java.io.File;

import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Export listener attached by ExportTask.run; it keeps the task so the callback can read the
 * task's fields after the export completes.
 */
class ExportSuccessListener implements Tools.ExportListener {

    final ExportTask task;

    ExportSuccessListener(ExportTask exportTask) {
        this.task = exportTask;
    }

    /**
     * Called with the exported file's path and the project database. It runs the shared
     * bookkeeping, then dispatches on shareChannel. A channel code that matches no branch, such as
     * 12, gets the bookkeeping only, and channel 15 is handled the same way on purpose.
     */
    @Override
    public void onExportFinished(String path, MediaDatabase mediaDatabase) {
        // A trim export logs one quick-export event with a label chosen by trimMode: mode 0 and
        // mode 3 get different labels, and any other mode logs nothing here.
        if (this.task.activity.editorType.equals("trim")) {
            if (this.task.trimMode == 0) {
                AnalyticsEvents.logEventWithValue(this.task.activity.context, "TRIM_EXPORT_SUCCESS_QUICK", "剪切选中的部分");
            } else if (this.task.trimMode == 3) {
                AnalyticsEvents.logEventWithValue(this.task.activity.context, "TRIM_EXPORT_SUCCESS_QUICK", "删除选中的部分");
            }
        }
        // A multi-trim merge (trimMode 5) logs the clip count in buckets of exactly 1, 2 to 5, 6
        // to 10, or over 10. For example, a clipCount of 7 fails the first two tests and lands in
        // the 6-10 bucket. A count of zero or less matches no bucket and logs nothing.
        if (this.task.activity.editorType.equals("multi_trim")) {
            if (this.task.trimMode == 5) {
                if (this.task.clipCount > 0 && this.task.clipCount <= 1) {
                    AnalyticsEvents.logEventWithValue(this.task.activity.context, "Ultracut_success_save", "合并的视频段数：1");
                } else if (this.task.clipCount > 1 && this.task.clipCount <= 5) {
                    AnalyticsEvents.logEventWithValue(this.task.activity.context, "Ultracut_success_save", "合并的视频段数：2-5");
                } else if (this.task.clipCount > 5 && this.task.clipCount <= 10) {
                    AnalyticsEvents.logEventWithValue(this.task.activity.context, "Ultracut_success_save", "合并的视频段数：6-10");
                } else if (this.task.clipCount > 10) {
                    AnalyticsEvents.logEventWithValue(this.task.activity.context, "Ultracut_success_save", "合并的视频段数：10+");
                }
            }
        }
        // These success events fire for every export, whatever the editor type or channel, before
        // any screen is closed.
        this.task.activity.reportExportSuccessEvent();
        AnalyticsEvents.logEvent(this.task.activity, "EXPORT_VIDEO_SUCCESS");
        Logger.info("ShareActivity", "EXPORT_VIDEO_SUCCESS---3");
        AnalyticsEvents.logEvent(this.task.activity, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
        Logger.info("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
        // Editor screens still open are finished and their static handles set to null, so a later
        // check of the handle sees no screen; a handle that is already null is skipped.
        BaseActivity baseActivity = EditorActivity.instance;
        if (baseActivity != null) {
            baseActivity.finish();
            EditorActivity.instance = null;
        }
        BaseActivity baseActivity2 = EditorChooseActivityTab.instance;
        if (baseActivity2 != null) {
            baseActivity2.finish();
            EditorChooseActivityTab.instance = null;
        }
        // The new path replaces videoPath before anything below reads it, and every share branch
        // uses this value. The flag passed to addExportedVideo is true only when videoName is
        // non-empty.
        this.task.activity.videoPath = path;
        VideoEditorApplication.getInstance().addExportedVideo(this.task.activity.videoPath, !TextUtils.isEmpty(this.task.activity.videoName), this.task.activity.ordinal, "");
        this.task.activity.exportTag = 1;
        this.task.activity.showOutputPath(true);
        // Only the construction is needed here; the scanner instance is not kept.
        new MediaScanner(this.task.activity.context, new File(this.task.activity.videoPath));
        MainActivity.debugModeEnabled = true;
        ShareActivity shareActivity = this.task.activity;
        shareActivity.exportFinished = true;
        VideoCreator.editProject = null;
        Tools.loadFfmpegLibrary();
        // The probed width and height replace glViewWidth and glViewHeight only when positive, so
        // a probe that returns 0 keeps the earlier view size. For example, a result of {1280, 0}
        // updates the width and leaves the height.
        int[] videoRealWidthHeight = Tools.getVideoRealWidthHeight(this.task.activity.videoPath);
        if (videoRealWidthHeight[0] > 0) {
            this.task.activity.glViewWidth = videoRealWidthHeight[0];
        }
        if (videoRealWidthHeight[1] > 0) {
            this.task.activity.glViewHeight = videoRealWidthHeight[1];
        }
        // Channel 1 opens the share-result screen, passing the path, the types, the measured size,
        // the old path and the project database. It then finishes this activity.
        if (this.task.shareChannel == 1) {
            Intent intent = new Intent();
            intent.setClass(this.task.activity.context, ShareResultActivity.class);
            intent.putExtra("shareChannel", this.task.shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("trimOrCompress", true);
            intent.putExtra("path", this.task.activity.videoPath);
            intent.putExtra("exporttype", this.task.activity.exportType);
            intent.putExtra("editorType", this.task.activity.editorType);
            intent.putExtra("editTypeNew", this.task.editTypeNew);
            intent.putExtra("glViewWidth", this.task.activity.glViewWidth);
            intent.putExtra("glViewHeight", this.task.activity.glViewHeight);
            intent.putExtra("oldPath", this.task.oldPath);
            // The project database goes under the key "date", and the receiving screen must read
            // that exact key.
            intent.putExtra("date", mediaDatabase);
            this.task.activity.context.startActivity(intent);
            this.task.activity.finish();
        } else if (this.task.shareChannel == 15) {
            // channel 15 only exports, nothing is shared
        } else {
            // Channels 2, 3 and 4 share only when videoPath is set and names an existing regular
            // file; otherwise nothing is shared. Channel 2 targets a fixed package and activity,
            // while channels 3 and 4 use the task's resolveInfo.
            if (this.task.shareChannel == 2) {
                if (this.task.activity.videoPath != null) {
                    Intent intent2 = new Intent();
                    intent2.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                    intent2.setAction("android.intent.action.SEND");
                    if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                        intent2.setType("audio/*");
                    } else {
                        intent2.setType("video/*");
                    }
                    File file = new File(this.task.activity.videoPath);
                    if (file.exists() && file.isFile()) {
                        if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                            intent2.setType("audio/*");
                        } else {
                            intent2.setType("video/*");
                        }
                        this.task.activity.shareFile(intent2, file);
                    }
                }
            } else if (this.task.shareChannel == 3) {
                if (this.task.activity.videoPath != null) {
                    // This branch needs a non-null resolveInfo, because it reads activityInfo from
                    // it directly.
                    ComponentName componentName = new ComponentName(this.task.resolveInfo.activityInfo.applicationInfo.packageName, this.task.resolveInfo.activityInfo.name);
                    Intent intent3 = new Intent("android.intent.action.SEND");
                    if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                        intent3.setType("audio/*");
                    } else {
                        intent3.setType("video/*");
                    }
                    intent3.setComponent(componentName);
                    File file2 = new File(this.task.activity.videoPath);
                    if (file2.exists() && file2.isFile()) {
                        if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                            intent3.setType("audio/*");
                        } else {
                            intent3.setType("video/*");
                        }
                        this.task.activity.shareFile(intent3, file2);
                    }
                }
            } else if (this.task.shareChannel == 4) {
                if (this.task.activity.videoPath != null) {
                    Intent intent4 = new Intent();
                    intent4.setComponent(new ComponentName(this.task.resolveInfo.activityInfo.applicationInfo.packageName, this.task.resolveInfo.activityInfo.name));
                    intent4.setAction("android.intent.action.SEND");
                    if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                        intent4.setType("audio/*");
                    } else {
                        intent4.setType("video/*");
                    }
                    File file3 = new File(this.task.activity.videoPath);
                    if (file3.exists() && file3.isFile()) {
                        if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                            intent4.setType("audio/*");
                        } else {
                            intent4.setType("video/*");
                        }
                        this.task.activity.shareFile(intent4, file3);
                    }
                }
            } else if (this.task.shareChannel == 5) {
                // Channel 5 parses the raw path string into a Uri and hands it to shareUri with a
                // targeted SEND intent. Unlike channels 2 to 4, it does not check that the file
                // exists.
                String videoPath = this.task.activity.videoPath;
                if (videoPath != null) {
                    Uri uri = Uri.parse(videoPath);
                    ComponentName componentName2 = new ComponentName(this.task.resolveInfo.activityInfo.applicationInfo.packageName, this.task.resolveInfo.activityInfo.name);
                    Intent intent5 = new Intent("android.intent.action.SEND");
                    if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                        intent5.setType("audio/*");
                    } else {
                        intent5.setType("video/*");
                    }
                    intent5.setComponent(componentName2);
                    intent5.putExtra("android.intent.extra.TITLE", "Title");
                    intent5.putExtra("android.intent.extra.SUBJECT", "Created by ClipMaker");
                    intent5.putExtra("android.intent.extra.TEXT", "#ClipMakerApp made with @ClipMakerApp");
                    this.task.activity.shareUri(uri, intent5);
                }
            } else if (this.task.shareChannel == 6) {
                // register the video in the media store so other apps can read it
                ContentValues contentValues = new ContentValues(4);
                // date_added is stored in seconds, hence milliseconds divided by 1000; for
                // example, 5,999 ms becomes 5.
                contentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
                contentValues.put("mime_type", "video/mp4");
                Logger.info("cxs", "share path = " + this.task.activity.videoPath);
                contentValues.put("_data", this.task.activity.videoPath);
                // If inserting a new row returns null, the code looks up an existing uri for the
                // path instead. If that lookup also returns null, it shows an error toast, logs a
                // failure event and returns without sharing.
                Uri contentUri = this.task.activity.context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (contentUri == null) {
                    String uriString = FullScreenExportToolsActivity.queryVideoUri(this.task.activity.context, this.task.activity.videoPath);
                    if (uriString == null) {
                        ToastManager.show(this.task.activity.context.getResources().getString(R.string.share_info_error), -1, 1);
                        AnalyticsEvents.logEvent(this.task.activity.context, "SHARE_VIA_YOUTUBE_FAIL");
                        return;
                    }
                    contentUri = Uri.parse(uriString);
                }
                ComponentName componentName3 = new ComponentName(this.task.resolveInfo.activityInfo.applicationInfo.packageName, this.task.resolveInfo.activityInfo.name);
                Intent intent6 = new Intent("android.intent.action.SEND");
                if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                    intent6.setType("audio/*");
                } else {
                    intent6.setType("video/*");
                }
                intent6.setComponent(componentName3);
                intent6.putExtra("android.intent.extra.TITLE", "Title");
                intent6.putExtra("android.intent.extra.SUBJECT", "Created by ClipMaker");
                intent6.putExtra("android.intent.extra.TEXT", "#ClipMakerApp made with @ClipMakerApp");
                // Unlike channel 5, the media-store uri travels as EXTRA_STREAM and the intent is
                // started directly rather than through shareUri.
                intent6.putExtra("android.intent.extra.STREAM", contentUri);
                this.task.activity.startActivity(intent6);
            } else if (this.task.shareChannel == 8) {
                ResolveInfo resolveInfo = (ResolveInfo) this.task.activity.getIntent().getParcelableExtra("paramResolveInfo");
                // Channel 8 takes the package from activityInfo.packageName rather than
                // applicationInfo.packageName, and it shares without checking that the file
                // exists.
                ComponentName componentName4 = new ComponentName(this.task.resolveInfo.activityInfo.packageName, this.task.resolveInfo.activityInfo.name);
                Intent intent7 = new Intent("android.intent.action.SEND");
                if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                    intent7.setType("audio/*");
                } else {
                    intent7.setType("video/*");
                }
                intent7.setComponent(componentName4);
                intent7.putExtra("android.intent.extra.TITLE", "Title");
                intent7.putExtra("android.intent.extra.SUBJECT", "Created by ClipMaker");
                intent7.putExtra("android.intent.extra.TEXT", "#ClipMakerApp made with @ClipMakerApp");
                this.task.activity.shareFile(intent7, new File(this.task.activity.videoPath));
            } else if (this.task.shareChannel == 9) {
                // Channel 9 targets a fixed package and contact-picker activity, independent of
                // resolveInfo.
                ComponentName componentName5 = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                Intent intent8 = new Intent("android.intent.action.SEND");
                if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                    intent8.setType("audio/*");
                } else {
                    intent8.setType("video/*");
                }
                intent8.setComponent(componentName5);
                intent8.putExtra("android.intent.extra.TITLE", "Title");
                intent8.putExtra("android.intent.extra.SUBJECT", "Created by ClipMaker");
                intent8.putExtra("android.intent.extra.TEXT", "#ClipMakerApp made with @ClipMakerApp");
                this.task.activity.shareFile(intent8, new File(this.task.activity.videoPath));
            } else if (this.task.shareChannel == 10) {
                File file4 = new File(this.task.activity.videoPath);
                // Channel 10 uses the smsto: scheme with no recipient and sets no component. It
                // puts the file name in the subject and a localized message in the text.
                Intent intent9 = new Intent("android.intent.action.SEND", Uri.parse("smsto:"));
                intent9.putExtra("android.intent.extra.SUBJECT", file4.getName());
                if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                    intent9.setType("audio/*");
                } else {
                    intent9.setType("video/*");
                }
                intent9.putExtra("android.intent.extra.TEXT", this.task.activity.context.getResources().getString(R.string.send_to_friend_sms));
                this.task.activity.shareFile(intent9, file4);
            } else if (this.task.shareChannel == 11) {
                Uri fileUri = Uri.fromFile(new File(this.task.activity.videoPath));
                ComponentName componentName6 = new ComponentName(this.task.resolveInfo.activityInfo.applicationInfo.packageName, this.task.resolveInfo.activityInfo.name);
                Intent intent10 = new Intent("android.intent.action.SEND");
                if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                    intent10.setType("audio/*");
                } else {
                    intent10.setType("video/*");
                }
                intent10.setComponent(componentName6);
                intent10.putExtra("android.intent.extra.TEXT", "#ClipMakerApp made with @ClipMakerApp");
                this.task.activity.shareUri(fileUri, intent10);
            } else if (this.task.shareChannel == 14) {
                // Channel 14 delegates the whole share to the activity's messenger method.
                this.task.activity.shareToMessenger();
            } else if (this.task.shareChannel == 13) {
                // Channel 13 builds the same intent as channel 10, except that it carries no
                // smsto: data.
                File file5 = new File(this.task.activity.videoPath);
                Intent intent11 = new Intent("android.intent.action.SEND");
                intent11.putExtra("android.intent.extra.SUBJECT", file5.getName());
                if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                    intent11.setType("audio/*");
                } else {
                    intent11.setType("video/*");
                }
                intent11.putExtra("android.intent.extra.TEXT", this.task.activity.context.getResources().getString(R.string.send_to_friend_sms));
                this.task.activity.shareFile(intent11, file5);
            } else if (this.task.shareChannel == 7) {
                // Channel 7 shares a file uri to the chosen app, unless that app's package is the
                // one checked here. In that case it takes the media-store route that channel 6
                // also uses.
                Uri fileUri2 = Uri.fromFile(new File(this.task.activity.videoPath));
                if (!this.task.resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                    Logger.debug("shareDefault", "packageName" + this.task.resolveInfo.activityInfo.packageName + "name" + this.task.resolveInfo.activityInfo.name);
                    Intent intent12 = new Intent("android.intent.action.SEND");
                    if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                        intent12.setType("audio/*");
                    } else {
                        intent12.setType("video/*");
                    }
                    intent12.putExtra("android.intent.extra.STREAM", fileUri2);
                    intent12.putExtra("android.intent.extra.TEXT", "#ClipMakerApp made with @ClipMakerApp");
                    intent12.setComponent(new ComponentName(this.task.resolveInfo.activityInfo.packageName, this.task.resolveInfo.activityInfo.name));
                    this.task.activity.shareUri(fileUri2, intent12);
                    // Returning here ensures the media-store route below runs only for the checked
                    // package.
                    return;
                }
                // YouTube needs a media store uri instead of a file uri
                ContentValues contentValues2 = new ContentValues(4);
                contentValues2.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
                contentValues2.put("mime_type", "video/mp4");
                Logger.info("cxs", "share path = " + this.task.activity.videoPath);
                contentValues2.put("_data", this.task.activity.videoPath);
                Uri contentUri2 = this.task.activity.context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues2);
                // This is the same fallback as channel 6: reuse an existing media-store uri for
                // the path, or show a toast, log a failure and stop.
                if (contentUri2 == null) {
                    String uriString2 = FullScreenExportToolsActivity.queryVideoUri(this.task.activity.context, this.task.activity.videoPath);
                    if (uriString2 == null) {
                        ToastManager.show(this.task.activity.context.getResources().getString(R.string.share_info_error), -1, 1);
                        AnalyticsEvents.logEvent(this.task.activity.context, "SHARE_VIA_YOUTUBE_FAIL");
                        return;
                    }
                    contentUri2 = Uri.parse(uriString2);
                }
                ComponentName componentName7 = new ComponentName(this.task.resolveInfo.activityInfo.applicationInfo.packageName, this.task.resolveInfo.activityInfo.name);
                Intent intent13 = new Intent("android.intent.action.SEND");
                if (this.task.activity.editorType != null && this.task.activity.editorType.equalsIgnoreCase("mp3")) {
                    intent13.setType("audio/*");
                } else {
                    intent13.setType("video/*");
                }
                intent13.setComponent(componentName7);
                intent13.putExtra("android.intent.extra.TITLE", "Title");
                intent13.putExtra("android.intent.extra.SUBJECT", "Created by ClipMaker");
                intent13.putExtra("android.intent.extra.TEXT", "#ClipMakerApp made with @ClipMakerApp");
                // The content uri goes to shareUri here, whereas channel 6 starts its intent
                // directly.
                this.task.activity.shareUri(contentUri2, intent13);
            }
        }
    }
}
