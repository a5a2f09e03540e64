/*
 * Exposes three layout resource ids of the watermark editors as constants that mirror R.layout.
 */
package com.obsavel.cstwtmk;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

public final class LayoutResources {

    public static final int activity_edit_image_watermark = R.layout.activity_edit_image_watermark;

    public static final int activity_edit_text_watermark = R.layout.activity_edit_text_watermark;

    public static final int watermar_container_action_layout = R.layout.watermar_container_action_layout;
}
