/*
 * Drives a ThemeRenderer in mode 3 for the subtitle style chosen by u3dPath. On every frame render
 * passes the theme view size, offset, rotation and scale and seeks it to the frame time.
 * bindSource records parameters and sets dirty whenever one changes, and a new u3dPath also
 * fetches the theme. While theme is null, render only logs.
 */
package hl.productor.fxlib.effects;

import app.theme.ThemeRenderer;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.tool.Logger;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;

public class U3dSubtitleFx extends FxLayer{
	/**
	 * These fields are static, so every instance shares one view size, and the most recent
	 * constructor or setViewSize call sets it.
	 */
	static int viewWidth;
    static int viewHeight;
    
    /**
     * A new FxFrame that this class hands to the theme as layer 0 without filling it.
     */
    FxFrame layer=null;
    boolean dirty=false;
    public String u3dPath;
    public float editorTime;
	
	float textPosX=0.0f;
    float textPosY=0.0f;
    float rotation=0.0f;
    float scale=0.0f;
    int isFadeShow=0;
    float startTime=0.0f;
    
    private ThemeRenderer theme = null;
    
    public U3dSubtitleFx(int width,int height)
    {
        U3dSubtitleFx.setViewSize(width, height);
        layer=new FxFrame();

    }
    
    public static void setViewSize(int width,int height)
    {
        U3dSubtitleFx.viewWidth=width;
        U3dSubtitleFx.viewHeight=height;
    }
	
	@Override
	protected void render(float time){
		
		if(this.theme==null){
			Logger.info("SubtitleByStyle", "getSubtitleFxFromU3dPath() theme==null");
		}else{
			this.theme.setRenderMode(3);
			this.theme.setScreenSize(U3dSubtitleFx.viewWidth, U3dSubtitleFx.viewHeight);
			this.theme.setTime(this.time);
			this.theme.setRotation(rotation);
			this.theme.setOffset(this.textPosX, this.textPosY);
			this.theme.setScale(scale);
			this.theme.setLayer(0, layer);
			
			// dirty is only cleared here, and nothing else in render depends on it.
			if(dirty){
				clearDirty();
			}
			// editorTime and isFadeShow are stored by bindSource but not read here, so the theme
			// seeks to the frame time with the end-time flag off.
			this.theme.setSubtitleEndTime(false);
			this.theme.seekTo(time);
		}
	}
	
	void clearDirty(){
		dirty=false;
	}
	@Override
	public void bindSource(String name, String value) {
		if("u3dPath".equals(name)){
			if(this.u3dPath!=value){
				this.u3dPath=value;
				dirty=true;
				this.theme = FxManager.getSubtitleFxAspectFromU3dPath(this.u3dPath, 3);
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
