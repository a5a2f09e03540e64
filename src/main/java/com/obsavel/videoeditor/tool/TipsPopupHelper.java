/*
 * Shows a speech-bubble tip, built from an HTML string resource, in a PopupWindow beside an anchor
 * view. There are three placements: dropped below the anchor, at absolute screen coordinates, or
 * raised above the anchor. Each public entry inflates the same layout and estimates the line count
 * from the measured text width against a max-width dimension. It sizes the window from that
 * estimate plus density-scaled margins and shows it. Ten milliseconds later a posted check
 * compares the estimate with the TextView's real line count; on a mismatch it dismisses the first
 * window without its listener and shows a resized one built on the same content view. The two
 * Safely variants first require a non-null, non-finishing Activity context.
 */
package com.obsavel.videoeditor.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

public class TipsPopupHelper {

    /**
     * Drops the bubble under the anchor. Direction 2 uses the left-arrow background with the arrow
     * near the bubble's left edge; any other value uses the right-arrow background with the arrow
     * near the right edge. It returns without showing anything if the anchor is null, not visible
     * or not yet measured, or if the string cannot be loaded.
     */
    @SuppressLint("NewApi")
    public static void showTipsAsDropDown(Context context, final View anchor, int textresId, int xOfffset, int yOffset, int direction, PopupWindow.OnDismissListener listener) {

        if (anchor == null) {
            return;
        }
        if (anchor.getVisibility() != View.VISIBLE) {
            return;
        }
        // A zero width or height means the anchor has no layout size yet, so the offsets below
        // would be meaningless and nothing is shown.
        if (anchor.getWidth() != 0 && anchor.getHeight() != 0) {

            // All margins are constants scaled by density / 1.5; at density 3, 20 becomes 40 px
            // and 35 becomes 70 px.
            float density = anchor.getResources().getDisplayMetrics().density;

            View contentView = LayoutInflater.from(context).inflate(R.layout.popup_tips_center, null);

            final TextView textView = (TextView) contentView.findViewById(R.id.textView_poptipscenter);


            Resources resources = anchor.getResources();
            int paddingV = resources.getDimensionPixelSize(R.dimen.pop_tips_lay_padding);

            textView.setBackgroundResource(R.drawable.pop_up_right);
            if (direction == 2) {
                textView.setBackgroundResource(R.drawable.pop_up_left);
            } else if (direction == 3) {
                textView.setBackgroundResource(R.drawable.pop_up_right);
            }
            Spanned text = getHtmlText(context, textresId);
            if (text == null) {
                return;
            }
            textView.setText(text);
            // This is only an estimate, taken from the single-line width over the max width and
            // rounded up: 500 px of text with a 300 px max gives ceil(1.67) = 2 lines.
            final int initLines = getLineCountForWidth(text.toString(), textView);
            final int textWidth = getClampedTextWidth(text.toString(), textView);
            final float lineHeight = getTextLineHeight(text.toString(), textView);
            final int textHeight = calculateTextHeight(initLines, lineHeight, 0f);

            // Worked example at density 3: textWidth 300 gives popW 340, and 2 lines of 40 px give
            // popH 80 + 70 = 150.
            final int popW = textWidth + (int) (20 * density / 1.5f);
            final int popH = textHeight + (int) (35 * density / 1.5f);
            final PopupWindow popupWindow = createPopupWindow(contentView, popW, popH, listener);
            System.out.println(">>>>>>>>>>>>" + popW + "====" + popH + "---" + lineHeight + "===" + textHeight);

            // Shifts the bubble so its arrow, 32 scaled units in from the right edge, sits over
            // the anchor's centre. With popW 340, density 3 and an anchor 100 wide: 340 - 64 - 50
            // = 226 px left of the anchor's left edge.
            int leftOffset = (int) (popW - (32 * density / 1.5f) - anchor.getWidth() / 2);//区域锚点与气泡箭头的水平距离
            int xdistance = leftOffset;//气泡左边与区域锚点的水平距离
            if (direction == 2) {
                // The left-arrow bubble has its arrow 32 scaled units from its left edge: 64 - 50
                // = 14 px at density 3 with a 100 px anchor.
                xdistance = (int) ((32 * density / 1.5f) - anchor.getWidth() / 2);
            } else if (direction == 3) {
                xdistance = leftOffset;
            }
            popupWindow.showAsDropDown(anchor, -xdistance + xOfffset, yOffset);


            // After the delay the TextView has been laid out in the window, so getLineCount
            // reflects real wrapping, which can differ from the width-ratio estimate.
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {

                    int newLines = textView.getLineCount();
                    if (initLines != newLines) {
                        // The listener is cleared first so the caller's callback does not fire for
                        // the window being replaced; the replacement receives it instead.
                        popupWindow.setOnDismissListener(null);
                        popupWindow.dismiss();
                        int newHeight = calculateTextHeight(newLines, lineHeight, 0f);
                        // Keeps the first pass's width and content view; only the height follows
                        // the real line count.
                        PopupWindow newPop = createPopupWindow(contentView, textWidth + (int) (20 * density / 1.5f), newHeight + (int) (35 * density / 1.5f), listener);
                        int leftOffset = direction == 2 ? (int) ((32 * density / 1.5f) - anchor.getWidth() / 2) : (int) (popW - (32 * density / 1.5f) - anchor.getWidth() / 2);//区域锚点与气泡箭头的水平距离
                        newPop.showAsDropDown(anchor, -leftOffset + xOfffset, yOffset);
                    }
                    Logger.info("PopupWindowHelper", "new lines:" + newLines);

                }
            }, 10);
        }
    }

    /**
     * Places the bubble at absolute screen coordinates from calculatePopupPosition, where
     * direction 0 is above, 1 below, 2 left and 3 right. Only direction 1 sets the centred-arrow
     * background; other directions keep the layout's own. Exceptions while creating or showing
     * either window are caught and printed, so the tip may simply not appear.
     */
    @SuppressLint("NewApi")
    public static void showTipsAtLocation(Context context, final View anchor, int textresId, int xOfffset, int yOffset, int direction, PopupWindow.OnDismissListener listener) {

        if (anchor == null) {
            return;
        }
        if (anchor.getVisibility() != View.VISIBLE) {
            return;
        }
        if (anchor.getWidth() != 0 && anchor.getHeight() != 0) {

            float density = anchor.getResources().getDisplayMetrics().density;

            View contentView = LayoutInflater.from(context).inflate(R.layout.popup_tips_center, null);

            final TextView textView = (TextView) contentView.findViewById(R.id.textView_poptipscenter);

            Resources resources = anchor.getResources();
            int paddingV = resources.getDimensionPixelSize(R.dimen.pop_tips_lay_padding);
            if (direction == 1) {
                textView.setBackgroundResource(R.drawable.pop_up_center);
            }
            Spanned text = getHtmlText(context, textresId);
            if (text == null) {
                return;
            }

            textView.setText(text);
            final int initLines = getLineCountForWidth(text.toString(), textView);
            final int textWidth = getClampedTextWidth(text.toString(), textView);
            final float lineSpacing = getTextLineHeight(text.toString(), textView);
            final int textHeight = calculateTextHeight(initLines, lineSpacing, 0f);

            final int popW = textWidth + (int) (20 * density / 1.5f);
            final int popH = textHeight + (int) (35 * density / 1.5f);

            try {
                final PopupWindow popupWindow = createPopupWindow(contentView, popW, popH, listener);
                final int[] xy = calculatePopupPosition(anchor, direction, popW, popH, xOfffset, yOffset);
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xy[0], xy[1]);

                Logger.debug("PopupWindowHelper", "pop高宽：textHeight" + textHeight + " popW:" + popW + " popH:" + popH + " lines:" + initLines + "--" + xy[0] + "---" + xy[1]);

                anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int newLines = textView.getLineCount();
                            Logger.info("PopupWindowHelper", "new lines:" + newLines);
                            if (initLines != newLines) {
                                popupWindow.setOnDismissListener(null);
                                popupWindow.dismiss();
                                int newHeight = calculateTextHeight(newLines, lineSpacing, 0f);
                                int newPopW = textWidth + (int) (20 * density / 1.5f);
                                int newPopH = newHeight + (int) (35 * density / 1.5f);
                                // Position is recomputed because the new height moves the y
                                // coordinate when the bubble sits above the anchor (direction 0).
                                final int[] xy = calculatePopupPosition(anchor, direction, newPopW, newPopH, xOfffset, yOffset);
                                PopupWindow newPop = createPopupWindow(contentView, newPopW, newPopH, listener);
                                newPop.showAtLocation(anchor, Gravity.NO_GRAVITY, xy[0], xy[1]);
                                Logger.info("PopupWindowHelper", "new runs" + newPopW + "   " + newPopH + "   " + xy[0] + "   " + xy[1]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The window is shown through showAsDropDown, but the y offset lifts it so the bubble sits
     * above the anchor. Unlike the other entries, it also requires the anchor to be attached to a
     * window.
     */
    @SuppressLint("NewApi")
    public static void showTipsBelow(Context context, final View anchor, int textresId, int xOfffset, int yOffset, int direction, PopupWindow.OnDismissListener listener) {

        if (anchor == null) {
            return;
        }
        // A null window token means the anchor is not attached to a window, and a popup cannot be
        // shown against it.
        if (anchor.getWindowToken() == null) {
            return;
        }
        if (anchor.getVisibility() != View.VISIBLE) {
            return;
        }
        if (anchor.getWidth() != 0 && anchor.getHeight() != 0) {

            float density = anchor.getResources().getDisplayMetrics().density;

            View contentView = LayoutInflater.from(context).inflate(R.layout.popup_tips_center, null);

            final TextView textView = (TextView) contentView.findViewById(R.id.textView_poptipscenter);

            // The bottom-left bubble is the default; direction 3 switches to the bottom-right one.
            textView.setBackgroundResource(R.drawable.pop_bottom_left);
            Resources resources = anchor.getResources();
            int paddingV = resources.getDimensionPixelSize(R.dimen.pop_tips_lay_padding);

            if (direction == 2) {
                textView.setBackgroundResource(R.drawable.pop_bottom_left);
            } else if (direction == 3) {
                textView.setBackgroundResource(R.drawable.pop_bottom_right);
            }
            Spanned text = getHtmlText(context, textresId);
            if (text == null) {
                return;
            }
            textView.setText(text);

            final int initLines = getLineCountForWidth(text.toString(), textView);
            final int textWidth = getClampedTextWidth(text.toString(), textView);
            final float lineHeight = getTextLineHeight(text.toString(), textView);
            final int textHeight = calculateTextHeight(initLines, lineHeight, 0f);

            final int popW = textWidth + (int) (20 * density / 1.5f);
            final int popH = textHeight + (int) (35 * density / 1.5f);
            final PopupWindow popupWindow = createPopupWindow(contentView, popW, popH, listener);

            int leftOffset = (int) (popW - (32 * density / 1.5f) - anchor.getWidth() / 2);//区域锚点与气泡箭头的水平距离
            int xDistance = leftOffset;//气泡左边与区域锚点的水平距离
            if (direction == 2) {
                // For direction 2 the bubble's left edge goes 32 scaled units left of the anchor's
                // left edge (64 px at density 3), without centring on the anchor.
                xDistance = (int) ((32 * density / 1.5f));
            } else if (direction == 3) {
                xDistance = leftOffset;
            }

            // showAsDropDown puts the window's top at the anchor's bottom, so subtracting the
            // anchor height and popH lands the bubble's bottom on the anchor's top. An anchor 100
            // tall with popH 150 gives a y offset of -250 before yOffset.
            popupWindow.showAsDropDown(anchor, -xDistance + xOfffset, -anchor.getHeight() - popH + yOffset);


            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {

                    int newLines = textView.getLineCount();
                    if (initLines != newLines) {
                        popupWindow.setOnDismissListener(null);
                        popupWindow.dismiss();
                        int newHeight = calculateTextHeight(newLines, lineHeight, 0f);
                        // The y offset below must use the new height so the bubble's bottom stays
                        // on the anchor's top.
                        int newPopH = newHeight + (int) (35 * density / 1.5f);
                        PopupWindow newPop = createPopupWindow(contentView, textWidth + (int) (20 * density / 1.5f), newPopH, listener);
                        // Reuses the leftOffset captured from the first pass, which stays valid
                        // because the width is unchanged.
                        int xd = direction == 2 ? (int) (32 * density / 1.5f) : leftOffset;
                        newPop.showAsDropDown(anchor, -xd + xOfffset, -anchor.getHeight() - newPopH + yOffset);

                    }
                    Logger.info("PopupWindowHelper", "new lines:" + newLines);
                }
            }, 10);
        }
    }

    /**
     * Builds a fixed-size window that takes focus but does not pass touches to its content. Its
     * transparent background drawable, together with outside-touchable, lets a touch outside the
     * bubble dismiss it. The listener is attached per window, so each replacement needs it set
     * again.
     */
    private static PopupWindow createPopupWindow(View contentView, int width, int height, PopupWindow.OnDismissListener listener) {

        PopupWindow popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setAnimationStyle(R.style.popup_animation);
        popupWindow.setFocusable(true);//是否获得焦点

        popupWindow.setTouchable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.update();
        popupWindow.setOnDismissListener(listener);
        return popupWindow;
    }

    /**
     * Returns the one-line width of the plain text, capped at the max-width dimension: 500
     * measured against 300 max gives 300, and 200 stays 200. Callers run this before
     * getTextLineHeight changes the paint's text size, so it measures at the TextView's existing
     * size.
     */
    private static int getClampedTextWidth(String text, TextView textView) {
        //最大宽度
        int maxWidth = textView.getResources().getDimensionPixelSize(R.dimen.pop_tip_max_width);
        int textWidth = (int) textView.getPaint().measureText(text);//计算出该文字占的宽度

        if (textWidth >= maxWidth) {
            textWidth = maxWidth;
        }

        return textWidth;
    }

    /**
     * Empty text measures 0 and yields 0 lines, which leads calculateTextHeight to a text height
     * of 0.
     */
    private static int getLineCountForWidth(String text, TextView textView) {

        int maxWidth = textView.getResources().getDimensionPixelSize(R.dimen.pop_tip_max_width);
        int textWidth = (int) textView.getPaint().measureText(text);//计算出该文字占的宽度

        int newLines = ((int) Math.ceil(textWidth / (float) maxWidth));//计算出多少行
        return newLines;
    }

    /**
     * Converts a direction into absolute screen coordinates of the bubble's top-left corner, based
     * on the anchor's on-screen location.
     */
    private static int[] calculatePopupPosition(View anchor, int direction, int popW, int popH, int xOffset, int yOffset) {
        int xPos = 0;
        int yPos = 0;


        int anchorHeight = anchor.getHeight();
        int anchorWidth = anchor.getWidth();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorX = location[0];//屏幕上的x坐标（绝对坐标）
        int anchorY = location[1];//屏幕上的y坐标（绝对坐标）


        // Directions outside 0 to 3 leave the position at (0, 0) and ignore both offsets.
        switch (direction) {
            case 0: {
                // Centres the bubble horizontally on the anchor: anchorX 100, anchor width 100 and
                // popW 340 give 100 - (170 - 50) = -20 before xOffset.
                xPos = anchorX - (popW / 2 - anchorWidth / 2) + xOffset;
                yPos = anchorY - popH + yOffset;
                break;
            }
            case 1: {
                xPos = anchorX - (popW / 2 - anchorWidth / 2) + xOffset;
                yPos = anchorY + anchorHeight + yOffset;
                break;
            }
            case 2: {
                // In this case the x offset is subtracted, so positive values push the bubble
                // further left. In cases 2 and 3 the y offset is subtracted, moving the bubble up
                // from the anchor's top edge.
                xPos = anchorX - popW - xOffset;

                yPos = anchorY - yOffset;

                // Only the left placement is clamped, which keeps the bubble's left edge from
                // going off screen.
                xPos = xPos < 0 ? 0 : xPos;
                break;
            }
            case 3: {
                xPos = anchorX + anchorWidth + xOffset;

                yPos = anchorY - yOffset;

                break;
            }
        }

        return new int[]{xPos, yPos};
    }

    /**
     * The extra spacing is applied between lines only, and every call here passes 0: 3 lines of
     * 40.0 px give 120.
     */
    private static int calculateTextHeight(int lines, float lineHeight, float lineSpaceExtra) {
        return (int) Math.ceil(lines * lineHeight + (lines - 1) * lineSpaceExtra);
    }

    /**
     * This overwrites the TextView's own paint size with the tip text-size dimension, then rounds
     * descent minus ascent up. For example, ascent -30.2 and descent 8.1 give 38.3, rounded to 39.
     */
    private static float getTextLineHeight(String text, TextView textView) {
        //测量每行文字的高度
        TextPaint paint = textView.getPaint();
        paint.setTextSize(textView.getResources().getDimensionPixelSize(R.dimen.pop_tips_text_size));
        Paint.FontMetrics fm = paint.getFontMetrics();//得到字体属性
        float textLineHeight = fm.descent - fm.ascent;//计算出来该文字的高度
        textLineHeight = (float) Math.ceil(textLineHeight);
        return textLineHeight;

    }

    /**
     * Returns null if the resource lookup or parsing throws, and every caller then returns without
     * showing a tip.
     */
    private static Spanned getHtmlText(Context context, int resid) {
        Spanned s = null;
        try {

            s = Html.fromHtml(context.getResources().getString(resid));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns early for a null context. It casts the context to Activity, so callers must pass
     * one, and it skips a finishing activity. No dismiss listener is passed.
     */
    @SuppressLint("NewApi")
    public static void showTipsAsDropDownSafely(Context context, View anchor, int textresId, int xOfffset, int yOffset, int direction) {
        if (context == null) {
            return;
        }
        if (((Activity) context).isFinishing()) {
            return;
        }

        showTipsAsDropDown(context, anchor, textresId, xOfffset, yOffset, direction, null);
    }

    /**
     * Applies the same context checks as showTipsAsDropDownSafely before the at-location variant,
     * also with no listener.
     */
    @SuppressLint("NewApi")
    public static void showTipsAtLocationSafely(Context context, View anchor, int textresId, int xOfffset, int yOffset, int direction) {
        if (context == null) {
            return;
        }
        if (((Activity) context).isFinishing()) {
            return;
        }

        showTipsAtLocation(context, anchor, textresId, xOfffset, yOffset, direction, null);
    }
}
