/*
 * Lists audio files in a ListView and shows each file's title from its mimeType field, a
 * modification date and a duration taken from dateAdded. Tapping a row opens a playback dialog
 * driven by the shared MusicPlayer instance, and the dialog releases the player when it is
 * dismissed. Each row's more-menu view carries the row's path, position and title as tags. The
 * popup menu reads these when an item is picked and hands them to the delete confirmation or the
 * rename dialog. Both of these change the file on disk, the in-memory list and the MediaStore
 * audio table, and removing the last row calls EmptyListListener.onListEmpty.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.tool.AdaptiveDialog;
import com.obsavel.videoeditor.tool.ImageDetailInfo;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.MusicPlayer;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;

public class Mp3ListAdapter extends BaseAdapter {

    private Context context;
    private List<ImageDetailInfo> items;
    private LayoutInflater inflater;
    private EmptyListListener emptyListener;
    /**
     * Replaced each time a more menu is opened.
     */
    private PopupMenu popupMenu;
    /** 试听播放器 */
    private MusicPlayer musicPlayer;

    public Mp3ListAdapter(Context context, EmptyListListener emptyListener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.emptyListener = emptyListener;
        this.musicPlayer = MusicPlayer.getInstance();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Every position reports id 0, so the list is told nothing about row identity.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mimeType is used as the display title and dateAdded as the duration.
        final ImageDetailInfo info = items.get(position);
        String path = info.path;
        String displayName = FileUtil.removeExtension(info.mimeType);
        long duration = info.dateAdded;
        Mp3ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_new_mp3_listview_item, null);
            holder = new Mp3ViewHolder();
            LinearLayout selectBackView = (LinearLayout) convertView.findViewById(R.id.selectBackView);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_my_studo);
            RelativeLayout rela_thumb = (RelativeLayout) convertView.findViewById(R.id.rela_thumb);
            View view_empty = convertView.findViewById(R.id.view_empty);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.moreMenu = (RelativeLayout) convertView.findViewById(R.id.rl_more_menu);
            // These tags are set again below for every bind, because a recycled row must point its
            // menu at its current file.
            holder.moreMenu.setTag(R.id.rl_more_menu, path);
            holder.moreMenu.setTag(R.id.iv_share, position);
            holder.moreMenu.setTag(R.id.tv_title, displayName);
            // The listener is attached only once per view; it reads the tags when clicked, so the
            // per-bind tag updates are enough.
            holder.moreMenu.setOnClickListener(new MoreMenuClickListener());
            convertView.setTag(holder);
        } else if (convertView != null) {
            holder = (Mp3ViewHolder) convertView.getTag();
        }
        holder.moreMenu.setTag(R.id.rl_more_menu, path);
        holder.moreMenu.setTag(R.id.iv_share, position);
        holder.moreMenu.setTag(R.id.tv_title, displayName);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(context, "CLICK_MP3_LIST_PLAYING");
                showPlayDialog(info);
            }
        });

        holder.titleText.setText(info.mimeType);
        // dateModified is treated as seconds and multiplied by 1000 to give the milliseconds Date
        // expects.
        Date date = new Date(info.dateModified * 1000L);
        // A new formatter is created on each bind; it uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
        holder.timeText.setText(sdf.format(date));
        holder.durationText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) info.dateAdded));
        return convertView;
    }

    /**
     * Positions outside the list are ignored. The empty-list callback runs only after a removal
     * leaves zero items.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
            if (items.size() == 0) {
                emptyListener.onListEmpty();
            }
        }
    }

    public void setItems(List<ImageDetailInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Changes only the title and path of the item; the state argument is not read.
     */
    public void updateItem(int positon, String itemName, String newPathName, int state) {
        if (positon >= 0 && positon < items.size()) {
            items.get(positon).mimeType = itemName;
            items.get(positon).path = newPathName;
            notifyDataSetChanged();
        }
    }

    class Mp3ViewHolder {
        public RelativeLayout itemLayout;
        public TextView titleText;
        public TextView timeText;
        public TextView durationText;
        public RelativeLayout moreMenu;
    }

    class MoreMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsEvents.logEvent(context, "CLICK_MP3_LIST_DELETE_OR_RENAME_WINDOW");
            showPopupMenu(v);
        }

    }

    /**
     * Menu id 1 is delete and id 2 is rename, listed in that order. The path, position and title
     * come from the anchor's tags at click time, so they match the row's latest binding.
     */
    private void showPopupMenu(final View anchor) {
        popupMenu = new PopupMenu(context, anchor, Gravity.BOTTOM | Gravity.RIGHT);
        Menu menu = popupMenu.getMenu();
        menu.add(0, 1, 0, context.getResources().getString(R.string.delete));
        menu.add(0, 2, 1, context.getResources().getString(R.string.rename));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        AnalyticsEvents.logEvent(context, "CLICK_MP3_LITE_DELETE");
                        String path = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
                        int position = (Integer) ((RelativeLayout) anchor).getTag(R.id.iv_share);
                        confirmDelete(context, position, path, Mp3ListAdapter.this);

                        break;
                    case 2:
                        AnalyticsEvents.logEvent(context, "CLICK_MP3_LITE_RENAME");
                        String renamePath = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
                        int peseraition = (Integer) ((RelativeLayout) anchor).getTag(R.id.iv_share);
                        String oldName = (String) ((RelativeLayout) anchor).getTag(R.id.tv_title);
                        showRenameDialog(context, peseraition, renamePath, Mp3ListAdapter.this, oldName);
                    default:
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * After confirmation, deletes the file, removes the row by position, and removes the
     * MediaStore audio row whose DATA column equals the old path so the media library no longer
     * lists it.
     */
    public void confirmDelete(Context context, final int position, final String path,
                              final Mp3ListAdapter adapter) {
        DialogUtils.showConfirmDialog(context, context.getString(R.string.sure_delete),
                context.getString(R.string.sure_delete_file), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsEvents.logEvent(Mp3ListAdapter.this.context, "CLICK_MP3_LITE_DELETE_SUCCEED");
                        FileUtil.deleteFile(path);
                        adapter.removeItem(position);
                        Mp3ListAdapter.this.context.getContentResolver().delete(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.Media.DATA + "=?", new String[]{path});
                    }
                });
    }

    /**
     * Opens an input dialog with the current title pre-selected. Keyboard toggling is posted 200
     * ms later on a Handler bound to the calling thread's looper.
     */
    public void showRenameDialog(final Context ctx, final int position, final String path,
                                 final Mp3ListAdapter adapter, final String title) {
        String msgTitle = ctx.getString(R.string.rename_dialog_title);
        final Dialog dialog = DialogUtils.showInputWithTitleDialog(ctx, msgTitle, (String) null,
                (View.OnClickListener) null, (View.OnClickListener) null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        editText.setText(title);
        editText.selectAll();
        editText.requestFocus();
        editText.setFocusable(true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
        Button btnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = editText.getText().toString();
                // An empty name or one with special symbols shows a toast and closes the dialog.
                // An unchanged name only closes it. A name already used by another item shows a
                // toast and returns early, which keeps the dialog open for another try.
                if (!TextUtils.isEmpty(newName)) {
                    if (FileUtil.hasSpecialSymbols(newName)) {
                        ToastManager.show(context.getResources()
                                .getString(R.string.special_symbols_not_supported));
                    } else {
                        if (!title.equals(newName)) {
                            if (!isNameTaken(newName)) {
                                AnalyticsEvents.logEvent(context, "CLICK_MP3_LITE_RENAME_SUCCEED");
                                String ext = TextFileUtils.getFileExtension(path);
                                String folder = FileUtil.getParentPath(path);
                                // The folder and extension of the old path are kept, e.g. renaming
                                // "/music/a.mp3" to "b" gives "/music/b.mp3".
                                String newPathName = folder + File.separator + newName + "." + ext;
                                FileUtil.renameFile(path, newPathName);
                                ImageDetailInfo info = items.get(position);
                                info.path = newPathName;
                                info.mimeType = newName;
                                adapter.updateItem(position, newName, newPathName, 1);
                                // A MediaScanner is built for the renamed file, and the MediaStore
                                // row for the old path is deleted.
                                MediaScanner mediaScanner = new MediaScanner(ctx, new File(newPathName));
                                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Audio.Media.DATA + "=?", new String[]{path});
                            } else {
                                ToastManager.show(context.getResources()
                                        .getString(R.string.rename_used_before));
                                return;
                            }
                        }
                    }
                } else {
                    ToastManager.show(context.getResources().getString(R.string.rename_no_text));
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * The play button's selected state tracks whether playback is running. It is set to selected
     * on entry and after a seek, and toggled between start and pause by the button.
     */
    private void showPlayDialog(final ImageDetailInfo info) {
        final Dialog dialog = new AdaptiveDialog(context, R.style.fade_dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_play_music, null);
        TextView titleText = (TextView) view.findViewById(R.id.tv_music_title);
        final TextView loadingText = (TextView) view.findViewById(R.id.tv_loading);
        Button closeBtn = (Button) view.findViewById(R.id.bt_close);
        final TextView startText = (TextView) view.findViewById(R.id.tv_start);
        final TextView endText = (TextView) view.findViewById(R.id.tv_end);
        final SeekBar bar = (SeekBar) view.findViewById(R.id.progressbar);
        final Button playBtn = (Button) view.findViewById(R.id.bt_play);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 关闭播放窗口时，释放播放器资源
                musicPlayer.release();
            }
        });
        dialog.show();
        titleText.setText(info.mimeType);
        startText.setText(SystemUtility.formatMsecToMinuteAndMsec(0));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //播放按钮
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playBtn.isSelected()) {
                    playBtn.setSelected(false);
                    musicPlayer.pause();
                } else {
                    playBtn.setSelected(true);
                    musicPlayer.start();
                }
            }
        });
        //进度条
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // SeekBar progress runs from 0 to 100 and is turned into a fraction, e.g. 50 seeks
                // to 0.5 of the track.
                float position = ((SeekBar) seekBar).getProgress() / 100f;
                musicPlayer.seekTo(position);
                playBtn.setSelected(true);
            }
        });
        musicPlayer.setPlaybackListener(new MusicPlayer.PlaybackListener() {
            @Override
            public void onProgress(MediaPlayer player, float progress) {
                // A progress of 0 is skipped, so the start text keeps the 0 set when the dialog
                // opened.
                if (progress == 0f) {
                    return;
                }
                // Progress is a fraction of the duration, e.g. 0.25 of a 200000 ms track gives
                // 50000 ms and moves the bar to 25.
                int currentMsec = (int) (player.getDuration() * progress);
                String str = SystemUtility.formatMsecToMinuteAndMsec(currentMsec);
                startText.setText(str);
                bar.setProgress((int) (progress * 100f));
            }

            @Override
            public void onCompletion(MediaPlayer player) {
                // Restarting on completion makes the track play again in a loop.
                musicPlayer.start();
            }

            @Override
            public void onBufferingUpdate(MediaPlayer player, int progress) {
                // onStart writes "--/--", so the total duration is filled in once, on the first
                // buffering update after each start.
                if ("--/--".equals(endText.getText().toString())) {
                    String str = SystemUtility.formatMsecToMinuteAndMsec(player.getDuration());
                    endText.setText(str);
                }
                if (loadingText.getVisibility() == View.VISIBLE) {
                    loadingText.setVisibility(View.GONE);
                }
                // Values outside 0 to 100 are ignored so the secondary bar stays in range.
                if (progress >= 0 && progress <= 100) {
                    bar.setSecondaryProgress(progress);
                }

            }

            @Override
            public void onStart(MediaPlayer player) {
                endText.setText("--/--");
                if (loadingText.getVisibility() == View.GONE) {
                    loadingText.setVisibility(View.VISIBLE);
                }
                bar.setSecondaryProgress(0);
            }
        });
        String path = info.path;
        File file = new File(path);
        // If the file is missing, nothing is played, but the button is still marked as playing.
        if (file.exists()) {
            musicPlayer.play(path, false);
        }
        //进入后，开始播放
        playBtn.setSelected(true);
    }

    public interface EmptyListListener {
        public void onListEmpty();
    }

    /**
     * Compares exactly and case-sensitively against every item's title, including the item being
     * renamed.
     */
    private boolean isNameTaken(String newName) {
        for (int i = 0; i < items.size(); i++) {
            if (newName.equals(items.get(i).mimeType)) {
                return true;
            }
        }
        return false;
    }
}
