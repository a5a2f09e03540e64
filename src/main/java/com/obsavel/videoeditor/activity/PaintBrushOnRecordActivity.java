package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Handler;

/**
 * 录制中的画笔: 涂鸦直接画在屏幕上被录进视频; 保存时让录制服务用录屏投影截一张带涂鸦的图
 */
public class PaintBrushOnRecordActivity extends PaintBrushActivity {

    @Override
    protected void save() {
        Intent capture = new Intent(getPackageName() + ".capture");
        capture.setPackage(getPackageName());
        sendBroadcast(capture);
        // 等截图取到这一帧再关闭
        new Handler().postDelayed(this::finish, 1000);
    }
}
