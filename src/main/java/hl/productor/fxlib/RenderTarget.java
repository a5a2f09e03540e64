/*
 * Offscreen framebuffer with a colour texture, used to render into a texture. setSize or resize
 * choose the texture size and the scale factors, the ratio of the requested size to the texture
 * size. render creates the GL objects. applyViewport saves the viewport, sets its own viewport,
 * publishes scales to GLEnvState and binds the framebuffer. restoreFramebuffer rebinds
 * savedFramebuffer and the saved viewport, so applyViewport and restoreFramebuffer are used as a
 * pair.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.obsavel.videoeditor.tool.Logger;

public class RenderTarget implements Renderable {
	int textureWidth = 0;
	int textureHeight = 0;
	int width = 0;
	int height = 0;
	int framebufferId = -1;
	int renderbufferId = -1;
	int textureId = -1;
	float scaleX = 1.0f;
	float scaleY = 1.0f;
	/**
	 * Shared by all targets; restoreFramebuffer binds this id, and its default of 0 names the
	 * window-system framebuffer.
	 */
	public static int savedFramebuffer;
	int savedViewport[] = new int[4];
	FxFrame textureHolder = null;
	/**
	 * Set on each size change so that attachTexture reallocates texture storage once at the new
	 * size.
	 */
	boolean needsTexImage = false;
	int textureUnit = 0;

	/**
	 * Starts at 128 x 128 and registers itself with ShaderRegistry.
	 */
	public RenderTarget() {
		textureWidth = 128;
		textureHeight = 128;

		ShaderRegistry.register(this);
	}
	
	public RenderTarget(int sampler){
		this();
		setTextureUnit(sampler);
	}
	
	/**
	 * Binds this target's framebuffer and the given texture, reallocating storage only after a
	 * size change. With hardware encoding the storage is RGB bytes; otherwise it uses FxFrame's
	 * read format and type.
	 */
	public void attachTexture(int texId) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		
		if (needsTexImage) {
			if (FxConfig.video_hw_encode_enable) {
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, 
						GLES20.GL_RGB, textureWidth, textureHeight, 
						0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
			}
			else {
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, 
						FxFrame.read_format, textureWidth, textureHeight, 
						0, FxFrame.read_format, FxFrame.read_type, null);
			}
			needsTexImage = false;
			
		}
	}
	
	public void setTextureUnit(int s) {
		// Negative units are ignored and the previous unit is kept.
		if(s < 0) return;
		textureUnit = s;
	}
	
	public void resize(int w,int h) {
		if((width == w) && (height == h)) return;
		if (FxConfig.enableF) {
			width = w;
			height = h;
			Logger.info("RenderTarget", "resize:" + width + "x" + height);
			float closest_lw = 10000;
			float closest_lh = 10000;
			scaleX = 1.0f;
			scaleY = 1.0f;
			
			// pick the power of two closest to each dimension
			this.textureWidth = 1;

			// The loop keeps doubling while the signed distance stays below the last absolute
			// distance, then backs off one step, leaving the power of two nearest the width. That
			// can fall below the width: 90 gives 64, with scaleX 90/64 ≈ 1.41. 200 gives 256, with
			// scaleX 0.78.
			while (textureWidth - width < closest_lw) {
				closest_lw =  Math.abs(textureWidth - width);
				this.textureWidth *= 2;
			}
			this.textureWidth /= 2;

			this.textureHeight = 1;

			while (textureHeight - height < closest_lh) {
				closest_lh =  Math.abs(textureHeight - height);
				this.textureHeight *= 2;
			}
			this.textureHeight /= 2;

			// Above 256, a dimension gets at least 512: 300 first picks 256, is raised to 512, and
			// gets a scale of 300/512 ≈ 0.59.
			if (height > 256 && this.textureHeight < 512) {
				textureHeight = 512;
			}
			if (width > 256 && this.textureWidth < 512) {
				textureWidth = 512;
			}
			
			Logger.info("JNIMsg", "setSize2  adjust resize: frame_height = " + textureHeight + "frame_width =" + textureWidth);
			scaleX = (float) width/textureWidth;
			scaleY = (float) height/textureHeight;
			needsTexImage = true;
		}else{
			width = w;
			height = h;
			this.textureWidth = width;
			this.textureHeight = height;
			Logger.info("JNIMsg", "setSize2  adjust resize: frame_height = " + textureHeight + "frame_width =" + textureWidth);
			scaleX = (float) w/textureWidth;
			scaleY = (float) h/textureHeight;
			needsTexImage = true;
		}

	}
	
	/**
	 * Creates the FxFrame wrapper on first call from the current id and size, then returns that
	 * same wrapper on every later call.
	 */
	public FxFrame getTexture() {
		if(textureHolder == null) {
			textureHolder = new FxFrame();
			
			textureHolder.attachTexture(textureId, textureWidth, textureHeight);
		}
		
		return textureHolder;
	}
	
	public int getTextureHeight() {
		return this.textureHeight;
	}
	
	public int getTextureId() {
		return textureId;
	}
	
	public int getTextureWidth() {
		return textureWidth;
	}

	/**
	 * Rounds each dimension up to the next power of two, ignoring FxConfig.enableF. For example,
	 * 300 x 200 gives 512 x 256 with scales 0.586 and 0.781, and 0 stays at 1.
	 */
	public void setSize(int w, int h) {
		if((width == w) && (height == h)) return;
		
		width = w;
		height = h;

		this.textureWidth = 1;

		while (textureWidth < width) {
			this.textureWidth *= 2;
		}

		this.textureHeight = 1;

		while (textureHeight < height) {
			this.textureHeight *= 2;
		}

		needsTexImage = true;
		scaleX = (float) width/this.textureWidth;
		scaleY = (float) height/this.textureHeight;
	}

	/**
	 * Saves the current viewport for restoreFramebuffer, so a second call before the restore
	 * overwrites it. With useScale the viewport covers only the requested size inside the texture
	 * and GLEnvState gets this target's scales. Otherwise it covers the whole texture with a scale
	 * of 1.
	 */
	public void applyViewport(boolean useScale) {
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);

		if (useScale) {
			GLES20.glViewport(0, 0, width, height);
			GLEnvState.readViewport();
			GLEnvState.scaleX = scaleX;
			GLEnvState.scaleY = scaleY;
		}
		else {
			GLES20.glViewport(0, 0, textureWidth, textureHeight);
			GLEnvState.readViewport();
			GLEnvState.scaleX = 1.0f;
			GLEnvState.scaleY = 1.0f;
		}

		attachTexture(textureId);
	}

	/**
	 * The -1 defaults remain until render generates the names.
	 */
	public boolean isReady() {
		return ((textureId >= 0) && (framebufferId >= 0));
	}
	
	/**
	 * Each call generates new names. The texture is allocated as RGB bytes at w x h, with linear
	 * filtering and edge clamping, and attached as colour attachment 0.
	 */
	protected void createFramebuffer(int w, int h) {
		int[] result = new int[]{-1};
		GLES20.glGenFramebuffers(1, result, 0);
		framebufferId = result[0];
		
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
		
		result[0] = -1;
		GLES20.glGenRenderbuffers(1, result, 0);
		renderbufferId = result[0];
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER,renderbufferId);
		
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER,renderbufferId);
		
		int[] texIds = new int[1];
		GLES20.glGenTextures(1, texIds, 0);
		textureId = texIds[0];

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, 
				            GLES20.GL_RGB, w, h, 
				            0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);

		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
	             						GLES20.GL_COLOR_ATTACHMENT0,
	            						GLES20.GL_TEXTURE_2D,
	             						textureId, 0);
	}

	public void restoreFramebuffer() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFramebuffer);
		GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
		GLEnvState.readViewport();
	}

	/**
	 * Uses the texture size chosen by setSize or resize, so those must run first.
	 * restoreFramebuffer then also applies savedViewport, which is all zeros until applyViewport
	 * has run.
	 */
	public void render() {
		createFramebuffer(textureWidth, textureHeight);
		restoreFramebuffer();
	}
}
