/*
 * Draws a block of text over the video frame. renderText rasterises the lines on the CPU into an
 * ARGB bitmap as glyph paths; they are mirrored, rotated and centred on an anchor point.
 * refreshTexture uploads that bitmap to an FxFrame, and render draws it with blending through a
 * quad and a custom shader. bindSource parses string parameters into fields and sets dirty on any
 * change. Each frame, render moves the anchor along an optional timed path, redraws when dirty or
 * moved, and retries the upload until it succeeds.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.text.TextPaint;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ConfigTextActivity;
import com.obsavel.videoeditor.activity.EditorActivity;

import app.render.RenderView;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class TextOverlayEffect extends FxLayer{
	
	Bitmap bitmap;
	Canvas canvas;
	String title;
	FxFrame texture;
	QuadMesh quad;
	ShaderProgram shader;
	boolean dirty; // has this text changed?
	int color = 0;
	/**
	 * Bitmap width and height in pixels, fixed in the constructor and reused when renderText
	 * rebuilds the bitmap after release.
	 */
	int x,y;
	int definition=256;//字体清晰度
	String fontType ="0";//字体
	float texWidth = 0.0f;
	float texHeight = 0.0f;
	float textSize = 0.5f;
	float textPosX = 0.0f;
	float textPosY = 0.0f;
	/**
	 * Position the text was last drawn at. render compares the current position with it to decide
	 * whether to redraw, and renderText centres the text on it.
	 */
	float anchorX;
	float anchorY;
	float rotation = 0.0f;
	float scale = 0.0f;
	float speedX = 0;
	float speedY = 0;
    int lineHeight;

	float textFontSize = 50f;
	int fadeShow = 0;//是否渐隐渐现
    float textStartTime = 0;

    String textMoveStr;//运动轨迹移动【时间_时间_x_y】
    float[][] moveSegments=null;//轨迹分段
    
    int mirrorType = 0;//0-不做处理，1-水平翻转，2-水平垂直翻转，3-垂直翻转

	boolean bold = false;//是否加粗
	boolean shadow = false;//是否加阴影
	boolean skew = false;//是否倾斜
	int alpha2 = 255;//透明度
	int textAlign = 0;//0-自动（单行居中，多行左对齐），1-左对齐，2-居中对齐，3-右对齐
	
	public TextOverlayEffect(int w, int h) {
 
    	bitmap = null;
        canvas = null; 
        title = "";
        texture = null;
        quad = null;
        shader = null;
        dirty = false;
        color = 0;
        definition = 256;
        fontType ="0";
        texWidth = 0.0f;
        texHeight = 0.0f;
        textSize = 0.5f;
        textPosX = 0.0f;
        textPosY = 0.0f;
        rotation = 0.0f;
        scale = 0.0f;
        speedX = 0;
        speedY = 0;
        lineHeight=0;
        
        textFontSize = 50f;
        
        fadeShow = 0;
        textStartTime = 0;
        
        moveSegments=null;
        
		mirrorType = 0;
		
		bold = false;
		shadow = false;
		skew = false;
		
		alpha2 = 255;
		
		textAlign = 0;
		
		x = w;
		y = h;
		// 取EditorActivity的宽高
		if (x <= 0 || y <= 0) {
			x = EditorActivity.glViewWidth;
			y = EditorActivity.glViewHeight;
		}
		// 取渲染输出的宽高
		if (x <= 0 || y <= 0) {
			x = RenderView.outputVideoWidth;
			y = RenderView.outputVideoHeight;
			// 取ConfigTextActivity的宽高
			if (x <= 0 || y <= 0) {
				x = ConfigTextActivity.glViewWidth;
				y = ConfigTextActivity.glViewHeight;
				// 取VideoEditorApplication的默认宽高
				if (x <= 0 || y <= 0) {
					x = VideoEditorApplication.defaultSize;
					y = VideoEditorApplication.defaultSize;
				}
			}
		}

    	// ARGB_8888 takes four bytes per pixel, so 1080×1920 needs about 8.3 MB.
    	bitmap = Bitmap.createBitmap(x,y,Bitmap.Config.ARGB_8888);
        quad = new QuadMesh(2.0f,2.0f);
    	
    	// In the vertex stage, a non-zero isFadeEnable makes fadeAlpha ramp over the first and
    	// last fade_time seconds; with fade_time 1 and duration 5, times 0.5 and 4.5 both give
    	// 0.5. Each vertex is offset by speed×time, and textUV flips y. In the fragment stage,
    	// smode 1 takes the colour from cr, cg and cb and keeps only the bitmap's alpha; otherwise
    	// the bitmap colour is kept. Alpha is then scaled by fadeAlpha.
    	shader = new ShaderProgram(
    	"uniform float speedx;\n"+
    	"uniform float speedy;\n"+
    	"uniform float fade_time;\n"+
    	"uniform float tw;\n"+
    	"uniform float th;"+
    	"uniform float tsize;\n"+
		"uniform float rot;\n"+
    	"uniform vec2 text_pos;\n"+
    	"varying vec2 textUV;\n"+
		"varying float fadeAlpha;\n"+
    	"vec2 rotate(vec2 pos,float r){\n"+
    	"vec2 tuv=vec2(0,0);\n"+
    	"float cs=cos(r);\n"+
    	"float si=sin(r);\n"+
    	"   tuv.x=pos.x*cs-pos.y*si;\n"+
    	"   tuv.y=pos.x*si+pos.y*cs;\n"+
    	"return tuv;\n"+
    	"}\n" +
		"uniform int isFadeEnable;\n" +
    	"void main(){\n"+
		"   fadeAlpha = 1.0;\n" +
		"   if(isFadeEnable != 0){\n" +
		"      if(time < fade_time){\n" +
		"          fadeAlpha = time / fade_time;\n" +
		"      }else if(time > duration - fade_time){\n" +
		"          fadeAlpha = (duration - time) / fade_time;\n" +
		"      }\n" +
		"   }\n" +
    	"   vec4 pos=vec4(hlv_position.xyz,1.0);\n"+
    	"   pos.z*=0.001;\n"+
    	"   float uvx=hlv_texcoord.x*target_fix.x;\n"+
    	"   float uvy=hlv_texcoord.y*target_fix.y;\n"+
    	"   pos.x*=hl_target_size.x*tsize;\n"+
    	"   pos.y*=hl_target_size.y*tsize*th/tw;\n"+
    	"   pos.xy=rotate(pos.xy,rot);pos.x/=hl_target_size.x;\n"+
    	"   pos.y/=hl_target_size.y;\n"+
    	"   pos.xy+=text_pos;\n"+
    	"   gl_Position=vec4(hlv_position.xyz,1.0) + vec4(speedx * time, speedy * time, 0.0, 0.0);\n"+
    	"   hlf_texcoord=vec2(uvx,uvy);\n"+
    	"   uvx=hlv_texcoord.x*tw;\n"+
    	"   uvy=(1.0-hlv_texcoord.y)*th;\n"+
    	"   textUV=vec2(hlv_texcoord.x,1.0-hlv_texcoord.y);\n"+
    	"}\n",
    	"varying vec2 textUV;\n"+
		"varying float fadeAlpha;\n"+
    	"uniform int smode;"+
    	"uniform float cr;"+
    	"uniform float cb;"+
    	"uniform float cg;"+
    	"void main(){\n"+
    	"vec4 c2=texture2D(hl_images[0],textUV);\n" +
    	"if(smode==1){"+
    	"c2=vec4(cr,cg,cb,c2.w * fadeAlpha);"+
    	"gl_FragColor=c2;}\n"+
    	"else{"+
    	"c2=vec4(c2.x,c2.y,c2.z,c2.w * fadeAlpha);"+
    	"gl_FragColor=c2;"+
        "}\n}\n"
    	);
    	
    	new ShaderProgram();
    	
    	canvas = new Canvas(bitmap);
        canvas.drawColor(0);

        texture = new FxFrame();

        layers[1] = texture;
        
    }
	
	/**
	 * Before the first segment's start, returns the first segment; at or after the last segment's
	 * end, returns the last. Otherwise it returns the first segment whose end is later than the
	 * time. With {0,2,..} and {2,4,..}, time 3 skips the first (end 2) and returns the second.
	 * Returns null when there is no path, so render keeps textPosX/Y.
	 */
	private float[] findMoveSegment(float time){
        if(moveSegments!=null && moveSegments.length>0){
            if(time<=moveSegments[0][0]){
                return moveSegments[0];
            }
            float endTime=moveSegments[0][0];
            if(time>=moveSegments[moveSegments.length-1][1]){
                return moveSegments[moveSegments.length-1];
            }
            for (float[] box: moveSegments) {
                if(time>=endTime && time<box[1]){
                    return box;
                }
            }
        }
        return null;
    }
	

    /**
     * 生成文本bitmap
     */
    void renderText(){
		// After release the bitmap is null, so it is rebuilt here at the stored size. If the size
		// is not positive or no shader exists, nothing is drawn.
		if(bitmap == null){
			if(x <= 0 || y <= 0 || shader == null) {
				return;
			}
			bitmap = Bitmap.createBitmap(x,y,Bitmap.Config.ARGB_8888);
			quad = new QuadMesh(2.0f,2.0f);
			canvas = new Canvas(bitmap);
			canvas.drawColor(0);
		}

    	bitmap.eraseColor(0);

		// An empty title splits into one empty line and draws nothing visible.
		String[]str = title.split("\n");
        float fs = 0.0f;
        Paint tpen = new TextPaint();
        tpen.setStyle(Paint.Style.FILL);
        Typeface typeface = VideoEditorApplication.getFontTypeface(fontType);
        tpen.setTypeface(typeface);
        tpen.setAntiAlias(true);

        tpen.setTextSize(textFontSize);

		tpen.setColor(color);

		tpen.setFakeBoldText(bold);

		if(skew) {
			tpen.setTextSkewX(-0.25f);
		}

		if(shadow){
			// Shadow blur scales with font size: 3 px at size 50 and 6 px at size 100.
			tpen.setShadowLayer(3.0f*(textFontSize/50),0,0, Color.parseColor("#7f000000"));
		}

		//设置透明度
		tpen.setAlpha(alpha2);

		switch (textAlign){
			case 1:
				tpen.setTextAlign(Paint.Align.LEFT);
				break;
			case 2:
				tpen.setTextAlign(Paint.Align.CENTER);
				break;
			case 3:
				tpen.setTextAlign(Paint.Align.RIGHT);
				break;
			case 0: {
				if(str.length == 1){
					tpen.setTextAlign(Paint.Align.CENTER);
				}else{
					tpen.setTextAlign(Paint.Align.LEFT);
				}
			}
			break;
		}

        
		Paint.FontMetrics fontMetrics = tpen.getFontMetrics();
		// Extra line gap: none for a single line; otherwise a tenth of the font size, plus the
		// descent, plus 5 px.
		if(str.length==1){
			fs = 0.0f;
		}else{
			//正常多行情况
			//多行文字间隔距离
			int itemInterval = 5;
			fs = (textFontSize/10.0f+ fontMetrics.descent)+itemInterval;
		}

		// The cast applies before halving, so the result rounds down. If bottom−top is 61 and
		// descent 13 at size 50, one line gives 30 and several give 30 + (5+13+5) = 53.
		lineHeight = (int) (fontMetrics.bottom - fontMetrics.top)/2;
		lineHeight = (int) (lineHeight+fs);

		//用于锁定Text内容范围
		Path totalTextPath = new Path();
		// Line i sits on baseline y = lineHeight×i, stacking downward from 0. Only the combined
		// bounds matter, since the block is recentred below.
		for (int i = 0;i < str.length; i++){
			Path textPath = new Path();
			tpen.getTextPath(str[i], 0, str[i].length(), 0,  lineHeight*i , textPath);
			totalTextPath.addPath(textPath);
		}
		RectF mTextRectF = new RectF();
		totalTextPath.computeBounds(mTextRectF,false);

		//矩阵变换
		Matrix mMatrix = new Matrix();
		mMatrix.reset();
		// A scale of -1 about the text centre flips the block in place. mirrorType values outside
		// 0–3 leave it unflipped.
		switch (mirrorType){
			case 0:
				mMatrix.postScale(1f,1f,mTextRectF.centerX(),mTextRectF.centerY());
				break;
			//水平
			case 1:
				mMatrix.postScale(-1f,1f,mTextRectF.centerX(),mTextRectF.centerY());
				break;
			//水平+垂直
			case 2:
				mMatrix.postScale(-1f,-1f,mTextRectF.centerX(),mTextRectF.centerY());
				break;
			//垂直
			case 3:
				mMatrix.postScale(1f,-1f,mTextRectF.centerX(),mTextRectF.centerY());
				break;
		}
		// Flipping and rotating happen about the centre before the translate, so the centre lands
		// exactly on (anchorX, anchorY) in bitmap pixels.
		mMatrix.postRotate(rotation,mTextRectF.centerX(),mTextRectF.centerY());
		//将文字中心移到锚点位置
		mMatrix.postTranslate(anchorX-mTextRectF.centerX(),anchorY-mTextRectF.centerY());

		Path transformedTextPath = new Path();
		totalTextPath.transform(mMatrix,transformedTextPath);

		canvas.drawPath(transformedTextPath,tpen);

    }

    /**
     * dirty stays set while the upload reports failure, so the next render retries it.
     */
    void refreshTexture(){
    	if(dirty){
    		dirty = !texture.updateFromBitmap(bitmap, false);
    	}
    }

	//释放bitmap
	public void release(){
		// Nulling the field lets the next renderText rebuild the bitmap, so the effect can still
		// render after release.
		if(null != bitmap && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}

    //与帧相关的绘制，会一直调用此方法
    @Override
    protected void render(float time){
        // This frame's position is the path segment at textStartTime+time when a path exists,
        // otherwise the static textPosX/Y.
        float curTextPosX = textPosX;
        float curTextPosY = textPosY;
        float[]box = findMoveSegment(textStartTime+time);
        if(box!=null){
            curTextPosX = box[2];
            curTextPosY = box[3];
        }
        //触发了更新
    	if(dirty || curTextPosX!=anchorX || curTextPosY!=anchorY){

    		// The anchor is stored before drawing so renderText centres on it. dirty is then
    		// forced on so refreshTexture uploads the new pixels.
    		anchorX = curTextPosX;
    		anchorY = curTextPosY;
    		renderText();

    		dirty = true;
    	}
        refreshTexture();

        // Blending is enabled only around this draw, so the bitmap's transparent pixels let the
        // frame beneath show through.
        GLES20.glEnable(GLES20.GL_BLEND);
        
        shader.applyUniforms();
        shader.setUniformFloat("tw", texWidth);
        shader.setUniformFloat("th", texHeight);
        // Without a shadow, the shader recolours the text from cr/cg/cb. With a shadow, it keeps
        // the bitmap's own colours so the dark shadow survives.
        shader.setUniformInt("smode", shadow?0:1);

        shader.setUniformInt("isFadeEnable", fadeShow);

		shader.setUniformInt("isFadeEnable", 0);
		shader.setTime(time);
        shader.setUniformFloat("speedx", speedX);
        shader.setUniformFloat("speedy", speedY);
        shader.setUniformVec2("text_pos",curTextPosX,curTextPosY);
        shader.setUniformFloat("tsize", textSize);
        shader.setUniformFloat("rot", rotation);
    	// color is packed ARGB, so 0xFFFF8000 gives cr 1.0, cg 128/255 ≈ 0.502 and cb 0.
    	shader.setUniformFloat("cr", ((color&0xff0000)>>16)/255f);
    	shader.setUniformFloat("cg", ((color&0xff00)>>8)/255f);
    	shader.setUniformFloat("cb",((color&0xff)/255f));
        shader.bindTexture(0, texture);
        quad.draw();
        shader.unbind();
        
        GLES20.glDisable(GLES20.GL_BLEND);
        
        return;
    }
    
    /**
     * 读取参数
     */
    @Override
    public void bindSource (String param,String value){
    	// Each known key updates its field and marks dirty only when the value differs; unknown
    	// keys are ignored. Non-numeric text for a numeric key throws NumberFormatException.
    	if("title".equals(param)){
    		// This is a reference comparison, so an equal title in a different String object still
    		// marks dirty; fontType is compared the same way.
    		if(title != value){
    			title = value;
    			dirty = true;
    		}
    	}else if("rotation".equals(param)){
            if(rotation != Float.parseFloat(value)){
    			rotation = Float.parseFloat(value);
    			dirty = true;
    		}
    	}
    	else if("textSize".equals(param)){
            if(textSize != Float.parseFloat(value)){
    			textSize = Float.parseFloat(value);
    			dirty = true;
    		}
    	}else if("color".equals(param)){
            if(color != Integer.parseInt(value)){
    			color = Integer.parseInt(value);
    			dirty = true;
    		}
    	}else if("textPosX".equals(param)){
    		float power = Float.parseFloat(value);
            if(textPosX != power){
            	textPosX = power;
    			dirty = true;
    		}
    	}else if("textPosY".equals(param)){
    		float power = Float.parseFloat(value);
            if(textPosY != power){
            	textPosY = power;
    			dirty = true;
    		}
    	}else if("definition".equals(param)){
            if(definition != Integer.parseInt(value)){
            	definition = Integer.parseInt(value);
    			dirty = true;
    		}
    	}else if("textFontType".equals(param)){
            if(fontType != value){
            	fontType = value;
    			dirty = true;
    		}
        }else if("scale".equals(param)){
    		float power = Float.parseFloat(value);
            if(scale != power){
            	scale = power;
    			dirty = true;
    		}
    	}else if("textFontSize".equals(param)){
    		float power = Float.parseFloat(value);
            if(textFontSize != power){
			textFontSize = power;
    			    			
    			dirty = true;
    		}
    	}else if("isFadeShow".equals(param)){
    		int tempVal = Integer.parseInt(value);
			if(fadeShow != tempVal){
				fadeShow = tempVal;
				dirty = true;
			}
		}
        else if("textStartTime".equals(param)){
            if(textStartTime != Float.parseFloat(value)){
                textStartTime = Float.parseFloat(value);
                dirty = true;
            }
        }else if("textMoveStr".equals(param)){
            // The value is comma-separated start_end_x_y segments, so "0_2_100_200,2_4_300_400"
            // gives two rows. Missing parts stay 0, and a fifth part overruns the four-slot row
            // and throws. An empty or null value removes the path.
            if(textMoveStr==null||!textMoveStr.equals(value)){
                //清空之前的轨迹集合
                textMoveStr = value;
                if(TextUtils.isEmpty(textMoveStr)){
                    moveSegments=null;
                }else {
                    String[] allBox = textMoveStr.split(",");
                    moveSegments = new float[allBox.length][4];
                    for (int i=0;i<allBox.length;i++) {
                        String[] split = allBox[i].split("_");
                        float[]box=new float[4];
                        for (int j=0;j<split.length;j++){
                            box[j]=Float.parseFloat(split[j]);
                        }
                        moveSegments[i]=box;
                    }
                }
                dirty = true;

            }
        }else if("mirrorType".equals(param)){
			if(mirrorType != Integer.parseInt(value)){
				mirrorType = Integer.parseInt(value);
				dirty = true;
			}
		}else if("isBold".equals(param)){
			// parseBoolean gives true only for "true" in any letter case; any other text,
			// including null, gives false.
			if(bold != Boolean.parseBoolean(value)){
				bold = Boolean.parseBoolean(value);
				dirty = true;
			}
		}else if("isShadow".equals(param)){
			if(shadow != Boolean.parseBoolean(value)){
				shadow = Boolean.parseBoolean(value);
				dirty = true;
			}
		}else if("isSkew".equals(param)){
			if(skew != Boolean.parseBoolean(value)){
				skew = Boolean.parseBoolean(value);
				dirty = true;
			}
		}
		else if("textAlpha".equals(param)){
			if(alpha2 != Integer.parseInt(value)){
				alpha2 = Integer.parseInt(value);
				dirty = true;
			}
		}
		else if("textAlign".equals(param)){
			if(textAlign != Integer.parseInt(value)){
				textAlign = Integer.parseInt(value);
				dirty = true;
			}
		}
    }
}
