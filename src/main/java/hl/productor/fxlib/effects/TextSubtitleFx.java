/*
 * Draws a styled subtitle through a ThemeRenderer whose layer 0 is an FxFrame filled from a text
 * picture bitmap. bindSource stores named string parameters and sets dirty whenever one changes.
 * render passes view size, offset, rotation and scale to the theme, reloads the text bitmap while
 * dirty is set, and seeks the theme to either the editor time or the frame time. Decoded bitmaps
 * stay cached by path until release recycles them.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ConfigTextActivity;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.tool.Logger;

import app.theme.ThemeRenderer;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TextSubtitleFx extends FxLayer{
	/**
	 * These fields are static, so every instance shares one view size, and the most recent
	 * constructor or setViewSize call sets it.
	 */
	static int viewWidth;
    static int viewHeight;
    
    Bitmap textBitmap = null;
    FxFrame layer=null;
    boolean dirty=false;
    public String u3dPath;
    public String textPath;
	public float editorTime;
	
	float textPosX=0.0f;
    float textPosY=0.0f;
    float rotation=0.0f;
    float scale=0.0f;
    int isFadeShow=0;
    float startTime=0.0f;
    
    HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    
    private ThemeRenderer theme = null;
    
    public TextSubtitleFx(int width,int height)
    {
        TextSubtitleFx.setViewSize(width, height);
        layer=new FxFrame();

    }
    
    public static void setViewSize(int width,int height)
    {
        TextSubtitleFx.viewWidth=width;
        TextSubtitleFx.viewHeight=height;
    }
	
    /**
     * Recycles each cached bitmap that is not already recycled, and removes its entry through the
     * iterator so the map can change while the loop runs.
     */
    private void recycleBitmaps(){
    	if(bitmapCache != null && bitmapCache.size() > 0){
    		Iterator<Map.Entry<String, Bitmap>> it = bitmapCache.entrySet().iterator();
    		while(it.hasNext()){
    			Bitmap value = it.next().getValue();
    			if (value != null && !value.isRecycled()) {
		            // 回收
    				value.recycle();
                    
                }
    			it.remove();
    		}
    	}
    }

	public void release() {
		recycleBitmaps();

		System.gc();
	}
	/**
	 * A cache hit reuses the stored bitmap. A miss decodes the file from the subtitle picture
	 * directory, falls back to the bg_transparent drawable when decoding returns null, and caches
	 * the result under the path. An empty or null path skips the lookup and is always decoded.
	 * dirty stays true when updateFromBitmap returns false, so render retries on the next frame.
	 */
	void loadTextBitmap(){
		if(!TextUtils.isEmpty(textPath) && bitmapCache.containsKey(textPath)){
			textBitmap=bitmapCache.get(textPath);
		}else{
			textBitmap = BitmapFactory.decodeFile(FileManager.getSubtitleTextPicDir()+textPath);
			 if (textBitmap == null) {
				 textBitmap= BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.bg_transparent);
			 }
			 bitmapCache.put(textPath, textBitmap);
		}
		dirty = !layer.updateFromBitmap(textBitmap, false);
	}
	@Override
	protected void render(float time){
		
		if(this.theme==null){
			Logger.info("SubtitleByStyle", "getSubtitleFxFromU3dPath() theme==null");
		}else{
			this.theme.setRenderMode(1);
			this.theme.setScreenSize(TextSubtitleFx.viewWidth, TextSubtitleFx.viewHeight);
			this.theme.setTime(this.time);
			this.theme.setRotation(rotation);
			this.theme.setOffset(this.textPosX, this.textPosY);
			this.theme.setScale(scale);
			this.theme.setLayer(0, layer);
			
			if(dirty){
				loadTextBitmap();
			}
			// While ConfigTextActivity.hasSelectedText is set and isFadeShow is 1, the theme seeks
			// to editorTime with its end-time flag on instead of following the frame time.
			if(ConfigTextActivity.hasSelectedText && this.isFadeShow==1){
				this.theme.setSubtitleEndTime(true);
				this.theme.seekTo(this.editorTime);
			}else{
				this.theme.setSubtitleEndTime(false);
				this.theme.seekTo(time);
			}
		}
	}

	@Override
	public void bindSource(String name, String value) {
		if("u3dPath".equals(name)){
			if(this.u3dPath!=value){
				this.u3dPath=value;
				dirty=true;
				this.theme = FxManager.getSubtitleFxAspectFromU3dPath(this.u3dPath, 1);
			}
		}else if("textPath".equals(name)){
			if(this.textPath!=value){
				this.textPath=value;
				dirty=true;
			}
		}else if("editorTime".equals(name)){
			if(this.editorTime!=Float.parseFloat(value)){
				this.editorTime=Float.parseFloat(value);
				dirty=true;
			}
		}else if("rotation".equals(name)){
			if(this.rotation!=Float.parseFloat(value)){
				this.rotation=Float.parseFloat(value);
				dirty=true;
			}
		}else if("textPosX".equals(name)){
			float tempX=Float.parseFloat(value);
			if(this.textPosX!=tempX){
				this.textPosX=tempX;
				dirty=true;
			}
		}else if("textPosY".equals(name)){
			float tempY=Float.parseFloat(value);
			if(this.textPosY!=tempY){
				this.textPosY=tempY;
				dirty=true;
			}
		}else if("scale".equals(name)){
			float tempScale = Float.parseFloat(value);
			if(this.scale!=tempScale){
				this.scale=tempScale;
				dirty=true;
			}
		}else if("isFadeShow".equals(name)){
			int tempisFadeShow = Integer.parseInt(value);
			if(this.isFadeShow!=tempisFadeShow){
				this.isFadeShow=tempisFadeShow;
				dirty=true;
			}
		}else if("startTime".equals(name)){
			float tempStartTime = Float.parseFloat(value);
			if(this.startTime!=tempStartTime){
				this.startTime=tempStartTime;
				dirty=true;
			}
		}
	}

}
