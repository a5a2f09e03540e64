/*
 * Builds each dialog in code on an AlertDialog: a padded vertical column holds the content, and a
 * bottom row holds equal-width buttons with fixed resource ids that callers can look up. show()
 * creates and shows the dialog before the buttons are added, and each button's click wrapper holds
 * the dialog so it can dismiss it. Results go back through the clicked view's tag (an int[] for
 * ranges, an Object[] for titles, an Integer for the background choice) or through the caller
 * reading views by id. When a button is built without dismissing, closing the dialog is the
 * caller's job.
 */
package com.obsavel.videoeditor.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

/** The app's dialogs, built in code; each button dismisses its dialog and calls back the listener given. */
public class DialogUtils {

    /**
     * Root of every built dialog: vertical, with 16 dip of padding on each side, converted through
     * DeviceUtil.dipToPx.
     */
    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = DeviceUtil.dipToPx(context, 16);
        layout.setPadding(pad, pad, pad, pad);
        return layout;
    }

    private static Button button(final Dialog dialog, Context context, LinearLayout row, int id, String text,
                                 final View.OnClickListener listener, final boolean dismiss) {
        // Zero width with weight 1 makes the buttons share the row equally, in the order they are
        // added.
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. With dismiss false and no
                // listener, the button does nothing until the caller sets its own click listener,
                // which replaces this wrapper.
                if (dismiss) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private static Dialog show(Context context, String title, View content, boolean cancelable,
                               DialogInterface.OnKeyListener keyListener) {
        // cancelable governs the back key and outside touches; a null or empty title leaves the
        // title area out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (keyListener != null) {
            builder.setOnKeyListener(keyListener);
        }
        AlertDialog dialog = builder.create();
        // Shown before any button exists; buttons join the already attached row afterwards, so
        // they can only be found by id once the public method has returned.
        dialog.show();
        return dialog;
    }

    /**
     * A message with an OK and a cancel button. Empty button texts take the app's "ok" / "cancel".
     */
    public static Dialog showCustomButtonsDialog(Context context, String title, String message, String okText,
                                                 String cancelText, View.OnClickListener ok,
                                                 View.OnClickListener cancel,
                                                 DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        LinearLayout layout = column(context);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        LinearLayout row = new LinearLayout(context);
        layout.addView(row);
        Dialog dialog = show(context, title, layout, cancelable, keyListener);
        // Cancel is added first so it sits to the left of OK; both buttons always dismiss.
        button(dialog, context, row, R.id.bt_dialog_cancel,
                TextUtils.isEmpty(cancelText) ? context.getString(R.string.cancel) : cancelText, cancel, true);
        button(dialog, context, row, R.id.bt_dialog_ok,
                TextUtils.isEmpty(okText) ? context.getString(R.string.ok) : okText, ok, true);
        return dialog;
    }

    public static Dialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                           View.OnClickListener ok) {
        return showCustomButtonsDialog(context, title, message, null, null, ok, null, null, cancelable);
    }

    /** showCancel: whether the cancel button shows. */
    public static Dialog showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                           boolean showCancel, View.OnClickListener ok,
                                           View.OnClickListener cancel, DialogInterface.OnKeyListener keyListener,
                                           boolean touchOutsideCancels) {
        Dialog dialog = showCustomButtonsDialog(context, title, message, null, null, ok, cancel, keyListener,
                cancelable);
        // findViewById finds the button because showCustomButtonsDialog has already added both.
        // GONE also gives up the cancel button's share of the row, so OK takes the full width.
        dialog.findViewById(R.id.bt_dialog_cancel).setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // Set after showing, so it overrides what cancelable implied for outside touches.
        dialog.setCanceledOnTouchOutside(touchOutsideCancels);
        return dialog;
    }

    /** A message with one OK button. */
    public static Dialog showMessageDialog(Context context, String message, boolean cancelable) {
        // No key listener here.
        return showMessageDialog(context, message, null, cancelable);
    }

    public static Dialog showMessageDialog(Context context, String message, DialogInterface.OnKeyListener keyListener) {
        // This overload is always cancelable.
        return showMessageDialog(context, message, keyListener, true);
    }

    private static Dialog showMessageDialog(Context context, String message,
                                            DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        LinearLayout layout = column(context);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        LinearLayout row = new LinearLayout(context);
        layout.addView(row);
        Dialog dialog = show(context, null, layout, cancelable, keyListener);
        // The only button is OK, which just dismisses.
        button(dialog, context, row, R.id.bt_dialog_ok, context.getString(R.string.ok), null, true);
        return dialog;
    }

    /**
     * A text field (R.id.dialog_edit) with OK (R.id.bt_dialog_ok, left for the caller to handle when ok is null)
     * and cancel buttons.
     */
    public static Dialog showInputWithTitleDialog(Context context, String title, String content,
                                                  View.OnClickListener ok, View.OnClickListener cancel) {
        LinearLayout layout = column(context);
        if (!TextUtils.isEmpty(content)) {
            TextView text = new TextView(context);
            text.setText(content);
            layout.addView(text);
        }
        EditText edit = new EditText(context);
        // The caller reads the entered text through R.id.dialog_edit.
        edit.setId(R.id.dialog_edit);
        edit.setSingleLine(true);
        layout.addView(edit);
        LinearLayout row = new LinearLayout(context);
        layout.addView(row);
        Dialog dialog = show(context, title, layout, true, null);
        button(dialog, context, row, R.id.bt_dialog_cancel, context.getString(R.string.cancel), cancel, true);
        // When ok is null the OK button neither dismisses nor reacts, so the caller must attach
        // its own listener to R.id.bt_dialog_ok, and that listener then owns closing the dialog.
        button(dialog, context, row, R.id.bt_dialog_ok, context.getString(R.string.ok), ok, ok != null);
        return dialog;
    }

    /** A spinning progress dialog. */
    public static Dialog showProgressDialog(Context context) {
        LinearLayout layout = column(context);
        layout.addView(new ProgressBar(context));
        // Not cancelable: back and outside touches do nothing, so the caller has to dismiss it.
        return show(context, null, layout, false, null);
    }

    /**
     * The video size: wide, square and vertical modes (R.id.ll_settings_wide_mode, ll_settings_square_mode,
     * ll_settings_vertical_mode, the last two with icon and label) and OK (R.id.bt_dialog_ok), left to the caller.
     */
    public static Dialog showVideoSizeDialog(Context context) {
        // The layout is inflated without a parent and handed to the dialog as it is; every
        // listener is for the caller to set by id.
        return show(context, null, LayoutInflater.from(context).inflate(R.layout.dialog_video_size, null), true, null);
    }

    /**
     * Start and end fields in seconds for a range min..max (ms). OK hands ok an int[]{startMs, endMs} as the
     * clicked view's tag; values outside the range or an end before the start are refused.
     */
    private static Dialog showRangeDialog(final Context context, final View.OnClickListener ok,
                                          View.OnClickListener cancel, final int min, final int max,
                                          int start, int end) {
        LinearLayout layout = column(context);
        // Both fields show milliseconds as seconds.
        final EditText startEdit = numberField(context, layout, start);
        final EditText endEdit = numberField(context, layout, end);
        LinearLayout row = new LinearLayout(context);
        layout.addView(row);
        final Dialog dialog = show(context, null, layout, true, null);
        button(dialog, context, row, R.id.bt_dialog_cancel, context.getString(R.string.cancel), cancel, true);
        // This wrapper is built not to dismiss; the inner listener dismisses only once the input
        // passes, so a bad entry keeps the dialog open.
        button(dialog, context, row, R.id.bt_dialog_ok, context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int s = readMs(startEdit);
                int e = readMs(endEdit);
                // With min 0 and max 5000, entering 1.5 and 3 gives 1500..3000, which passes; 4
                // and 6 fail because 6000 > 5000. An unparsable field reads as -1, which fails for
                // any range starting at 0 or above. The error, in seconds such as "0.0 - 5.0",
                // always goes on the start field.
                if (s < min || e > max || s >= e) {
                    startEdit.setError(min / 1000f + " - " + max / 1000f);
                    return;
                }
                dialog.dismiss();
                // The tag is set after dismissing but before ok runs, so ok reads int[]{startMs,
                // endMs} from the view it receives.
                v.setTag(new int[]{s, e});
                if (ok != null) {
                    ok.onClick(v);
                }
            }
        }, false);
        return dialog;
    }

    private static EditText numberField(Context context, LinearLayout layout, int ms) {
        EditText edit = new EditText(context);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // For example, 2500 ms shows as 2.5. The input type has no sign flag, so no minus sign can
        // be typed.
        edit.setText(String.valueOf(ms / 1000f));
        layout.addView(edit);
        return edit;
    }

    private static int readMs(EditText edit) {
        try {
            // Seconds are turned into whole milliseconds by rounding, so 2.5 gives 2500.
            return Math.round(Float.parseFloat(edit.getText().toString().trim()) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Range 0..duration. */
    public static Dialog showDurationInputDialogShort(Context context, View.OnClickListener ok,
                                                      View.OnClickListener cancel, int duration, int position,
                                                      int start, int end, int type) {
        return showRangeDialog(context, ok, cancel, 0, duration, start, end);
    }

    /** rangeFirst: a and b are the range and c the cursor; else a is the cursor and b..c the range. */
    public static Dialog showDurationInputDialog(Context context, View.OnClickListener ok,
                                                 View.OnClickListener cancel, int a, int b, int c, int start,
                                                 int end, boolean rangeFirst, int clipDuration, int type) {
        // For example, with rangeFirst false, b = 1000 and c = 4000, input is checked against
        // 1000..4000 and a plays no part.
        return rangeFirst ? showRangeDialog(context, ok, cancel, a, b, start, end)
                : showRangeDialog(context, ok, cancel, b, c, start, end);
    }

    private static final int[] OPTION_IDS = {R.id.rb_0, R.id.rb_1, R.id.rb_2};

    private static RadioGroup optionGroup(Context context, LinearLayout layout, String[] items, int checkedIndex) {
        RadioGroup group = new RadioGroup(context);
        group.setId(R.id.rg_group);
        for (int i = 0; i < items.length; i++) {
            RadioButton button = new RadioButton(context);
            // The first three options get the fixed ids rb_0..rb_2 that callers compare against;
            // any further option gets a generated id.
            button.setId(i < OPTION_IDS.length ? OPTION_IDS[i] : View.generateViewId());
            button.setText(items[i]);
            group.addView(button);
            // A checkedIndex outside the items, such as -1, leaves nothing checked.
            if (i == checkedIndex) {
                group.check(button.getId());
            }
        }
        layout.addView(group);
        return group;
    }

    /** One choice among items (ids R.id.rb_0, rb_1, rb_2...); choosing dismisses and calls listener back. */
    public static Dialog showSingleOptionDialog(Context context, String title, String[] items, int checkedIndex,
                                                final RadioGroup.OnCheckedChangeListener listener) {
        LinearLayout layout = column(context);
        RadioGroup group = optionGroup(context, layout, items, checkedIndex);
        final Dialog dialog = show(context, title, layout, true, null);
        // Attached after optionGroup has checked the initial item, so that preselection neither
        // dismisses the dialog nor reaches the caller. Only a change of choice fires it; tapping
        // the option already checked leaves the dialog open.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCheckedChanged(group, checkedId);
                }
            }
        });
        return dialog;
    }

    private static EditText titleField(Context context, LinearLayout layout, String text, CheckBox show,
                                       boolean checked) {
        EditText edit = new EditText(context);
        edit.setSingleLine(true);
        edit.setText(text);
        // A check box is only ever set here. When the title or ending is null, its box is never
        // added or set, and it reports false in the tag.
        show.setChecked(checked);
        layout.addView(show);
        layout.addView(edit);
        return edit;
    }

    /**
     * The theme's opening title and ending text (null: the theme has none, the field is left out), each with a
     * check box showing it. OK hands ok the tag Object[]{title, tail, showTitle, showTail}.
     */
    public static Dialog showThemeTitleInputDialog(Context context, final View.OnClickListener ok,
                                                   View.OnClickListener cancel, String title, String tail,
                                                   boolean showTitle, boolean showTail) {
        LinearLayout layout = column(context);
        final CheckBox titleBox = new CheckBox(context);
        final CheckBox tailBox = new CheckBox(context);
        titleBox.setText("Title");
        tailBox.setText("Ending");
        final EditText titleEdit = title == null ? null : titleField(context, layout, title, titleBox, showTitle);
        final EditText tailEdit = tail == null ? null : titleField(context, layout, tail, tailBox, showTail);
        LinearLayout row = new LinearLayout(context);
        layout.addView(row);
        final Dialog dialog = show(context, context.getString(R.string.editor_theme_more), layout, true, null);
        button(dialog, context, row, R.id.bt_dialog_cancel, context.getString(R.string.cancel), cancel, true);
        button(dialog, context, row, R.id.bt_dialog_ok, context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is fixed: title text, ending text, then the show-title and show-ending
                // flags as Booleans; a missing field gives "".
                v.setTag(new Object[]{titleEdit == null ? "" : titleEdit.getText().toString(),
                        tailEdit == null ? "" : tailEdit.getText().toString(),
                        titleBox.isChecked(), tailBox.isChecked()});
                if (ok != null) {
                    ok.onClick(v);
                }
            }
        }, true);
        return dialog;
    }

    /**
     * The video background: blur, white or black (R.id.rg_group: rb_0, rb_1, rb_2; checkedIndex picks one, -1 none)
     * or a colour of the adapter's grid. OK hands ok its tag: the checked button's id, or -1 for the grid's colour.
     */
    public static Dialog showBackgroundColorDialog(Context context, int checkedIndex, BaseAdapter colorAdapter,
                                                   AdapterView.OnItemClickListener colorClick,
                                                   View.OnClickListener cancel, final View.OnClickListener ok) {
        LinearLayout layout = column(context);
        // The three choices map by index to rb_0 for blur, rb_1 for white and rb_2 for black.
        final RadioGroup group = optionGroup(context, layout, new String[]{"Blur", "White", "Black"}, checkedIndex);
        group.setOrientation(LinearLayout.HORIZONTAL);
        GridView grid = new GridView(context);
        grid.setNumColumns(5);
        grid.setAdapter(colorAdapter);
        grid.setOnItemClickListener(colorClick);
        // The grid gets a fixed 160 dip height inside the column; what its items show and do on
        // click comes from the adapter and colorClick passed in.
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtil.dipToPx(context, 160)));
        LinearLayout row = new LinearLayout(context);
        layout.addView(row);
        Dialog dialog = show(context, null, layout, true, null);
        button(dialog, context, row, R.id.bt_dialog_cancel, context.getString(R.string.cancel), cancel, true);
        button(dialog, context, row, R.id.bt_dialog_ok, context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is -1 when no option in the group is checked.
                v.setTag(group.getCheckedRadioButtonId());
                if (ok != null) {
                    ok.onClick(v);
                }
            }
        }, true);
        return dialog;
    }

    /**
     * The photo clip duration: a label (R.id.select_duration_textview), a seek bar (R.id.seekbar_duration_bottom)
     * and OK (R.id.bt_dialog_ok, left to the caller when ok is null).
     */
    public static Dialog showDurationSettingDialog(Context context, View.OnClickListener ok) {
        LinearLayout layout = column(context);
        TextView label = new TextView(context);
        label.setId(R.id.select_duration_textview);
        label.setGravity(Gravity.CENTER);
        layout.addView(label);
        SeekBar bar = new SeekBar(context);
        // The SeekBar keeps its default range of 0..100; the caller sets the range and fills the
        // label through these ids.
        bar.setId(R.id.seekbar_duration_bottom);
        layout.addView(bar);
        LinearLayout row = new LinearLayout(context);
        layout.addView(row);
        Dialog dialog = show(context, context.getString(R.string.setting_clip_duration), layout, true, null);
        // When ok is null this button neither dismisses nor responds until the caller wires it.
        button(dialog, context, row, R.id.bt_dialog_ok, context.getString(R.string.ok), ok, ok != null);
        return dialog;
    }

    /** The music fade switch (R.id.sb_setting_music_fade) and OK (R.id.bt_dialog_ok, left to the caller). */
    public static Dialog showMusicSettingDialog(Context context) {
        LinearLayout layout = column(context);
        SwitchCompat fade = new SwitchCompat(context);
        fade.setId(R.id.sb_setting_music_fade);
        fade.setText("Fade in / out");
        layout.addView(fade);
        LinearLayout row = new LinearLayout(context);
        layout.addView(row);
        Dialog dialog = show(context, context.getString(R.string.voice_info11), layout, true, null);
        // Built with no listener and no dismissal, so the button has no effect until the caller
        // attaches a listener to R.id.bt_dialog_ok; back or an outside touch still closes the
        // dialog.
        button(dialog, context, row, R.id.bt_dialog_ok, context.getString(R.string.ok), null, false);
        return dialog;
    }

    /**
     * A duration in seconds: a number field (R.id.dialog_edit) between minus and plus buttons (R.id.iv_minus,
     * R.id.iv_plus), with OK (R.id.bt_dialog_ok, left for the caller when ok is null) and cancel.
     */
    public static Dialog showInputDurationDialog(Context context, View.OnClickListener ok,
                                                 View.OnClickListener cancel) {
        LinearLayout layout = column(context);
        LinearLayout field = new LinearLayout(context);
        field.setGravity(Gravity.CENTER_VERTICAL);
        ImageView minus = new ImageView(context);
        minus.setId(R.id.iv_minus);
        // Minus and plus only show the platform rewind and fast-forward icons; stepping the value
        // is for the caller to wire through their ids.
        minus.setImageResource(android.R.drawable.ic_media_rew);
        EditText edit = new EditText(context);
        edit.setId(R.id.dialog_edit);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The hint shows only while the field is empty; it is not a value the caller can read
        // back.
        edit.setHint("10.0");
        ImageView plus = new ImageView(context);
        plus.setId(R.id.iv_plus);
        plus.setImageResource(android.R.drawable.ic_media_ff);
        field.addView(minus);
        field.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        field.addView(plus);
        layout.addView(field);
        LinearLayout row = new LinearLayout(context);
        layout.addView(row);
        Dialog dialog = show(context, context.getString(R.string.setting_clip_duration), layout, true, null);
        button(dialog, context, row, R.id.bt_dialog_cancel, context.getString(R.string.cancel), cancel, true);
        button(dialog, context, row, R.id.bt_dialog_ok, context.getString(R.string.ok), ok, ok != null);
        return dialog;
    }
}
