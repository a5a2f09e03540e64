package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gifdecoder.GifFrame;
import com.obsavel.videoeditor.gifmodel.GifCacheEntry;
import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;
import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.InputSource;

/**
 * Draws a sticker (a PNG, a resource picture or a GIF frame) as a blended quad,
 * placed by the sticker keys that bindSource receives.
 */
public class StickerFx extends FxLayer {
	/**
	 * Static: a single view size for every StickerFx, overwritten by each constructor and each
	 * setSize call.
	 */
	static int viewWidth;
	static int viewHeight;

	protected QuadMesh quad;
	ShaderProgram shader;
	FxFrame texture;
	Bitmap bitmap;
	/**
	 * The bitmap last sent to texture, so an unchanged picture is not uploaded again.
	 */
	Bitmap uploaded;
	GifCacheEntry gif;
	// decoded pictures by source, shared by every sticker this layer draws
	HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	HashMap<String, GifCacheEntry> gifCache = new HashMap<String, GifCacheEntry>();

	String path;
	int resId;
	boolean isGif;
	float rotation;
	float width;
	float height;
	float posX;
	float posY;
	float startTime;
	int mirrorType;
	int fadeShow;
	/**
	 * Rows of start, end, x and y parsed from stickerMoveStr; null when there is none.
	 */
	float[][] moveSegments;
	String moveStr;
	/**
	 * Set when the path, resource or type changes, so render reloads the source before it draws.
	 */
	boolean sourceDirty;

	public StickerFx(int w, int h) {
		setSize(w, h);
		quad = new QuadMesh(2.0f, 2.0f);
		// Vertex stage: hlv_position is scaled by half of size, rotated by rot radians and moved
		// to center, all in view pixels with y pointing down, then mapped to clip space. In a
		// 1280×720 view, (640, 360) lands at (0, 0) and (0, 0) at (-1, 1). When fade is set, the
		// fragment stage fades in over the first 0.5 and out over the last 0.5 of duration; at
		// time 0.25 the alpha is halved.
		shader = new ShaderProgram(
				"uniform vec2 view;\n"
				+ "uniform vec2 center;\n"
				+ "uniform vec2 size;\n"
				+ "uniform float rot;\n"
				+ "uniform vec2 mirror;\n"
				+ "void main(){\n"
				+ "vec2 p=hlv_position.xy*0.5*size;\n"
				+ "float cs=cos(rot);\n"
				+ "float si=sin(rot);\n"
				+ "p=vec2(p.x*cs-p.y*si,p.x*si+p.y*cs)+center;\n"
				+ "gl_Position=vec4(p.x/view.x*2.0-1.0,1.0-p.y/view.y*2.0,0.0,1.0);\n"
				+ "vec2 uv=hlv_texcoord;\n"
				+ "if(mirror.x>0.5)uv.x=1.0-uv.x;\n"
				+ "if(mirror.y>0.5)uv.y=1.0-uv.y;\n"
				+ "hlf_texcoord=uv;\n"
				+ "}\n",
				"uniform float fade;\n"
				+ "void main(){\n"
				+ "vec4 c=texture2D(hl_images[0],hlf_texcoord);\n"
				+ "float a=1.0;\n"
				+ "if(fade>0.5){a=min(1.0,min(time,duration-time)/0.5);}\n"
				+ "gl_FragColor=vec4(c.rgb,c.a*clamp(a,0.0,1.0));\n"
				+ "}\n");
		texture = new FxFrame();
	}

	public static void setSize(int w, int h) {
		viewWidth = w;
		viewHeight = h;
	}

	// Decodes every frame of a GIF; frames wider or taller than maxSide are scaled down.
	public static GifCacheEntry decodeGif(String path, int maxSide, int firstFrame) {
		GifDecoder decoder = null;
		try {
			decoder = new GifDecoder(new InputSource.FileSource(path));
			GifCacheEntry entry = new GifCacheEntry();
			// Shrinks only: an 800×400 GIF with maxSide 400 gets s 0.5 and 400×200 frames, while
			// smaller GIFs keep s 1.
			float s = Math.min(1.0f, (float) maxSide / Math.max(decoder.getWidth(), decoder.getHeight()));
			entry.width = Math.max(1, (int) (decoder.getWidth() * s));
			entry.height = Math.max(1, (int) (decoder.getHeight() * s));
			entry.frames = new ArrayList<GifFrame>();
			for (int i = 0; i < decoder.getNumberOfFrames(); i++) {
				// Each frame is decoded at full size, then scaled, and the full-size bitmap is
				// recycled.
				Bitmap frame = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
				decoder.seekToFrame(i, frame);
				if (s < 1.0f) {
					Bitmap scaled = Bitmap.createScaledBitmap(frame, entry.width, entry.height, true);
					frame.recycle();
					frame = scaled;
				}
				entry.frames.add(new GifFrame(frame, decoder.getFrameDuration(i)));
			}
			entry.duration = decoder.getDuration();
			// A loop count of 0 means the GIF repeats forever.
			entry.loopEnabled = decoder.getLoopCount() == 0;
			entry.frameIndex = firstFrame;
			entry.ready = entry.frames.size() > 0;
			return entry;
		} catch (Exception | UnsatisfiedLinkError e) {
			Logger.error("StickerFx", "decodeGif " + path + ": " + e);
			return null;
		} finally {
			if (decoder != null) {
				decoder.recycle();
			}
		}
	}

	void loadSource() {
		sourceDirty = false;
		gif = null;
		bitmap = null;
		if (isGif && !TextUtils.isEmpty(path)) {
			if (!gifCache.containsKey(path)) {
				// A failed decode stores null under the path, so it is not decoded again until
				// release clears the cache.
				gifCache.put(path, decodeGif(path, Math.max(viewWidth, viewHeight), 0));
			}
			gif = gifCache.get(path);
		} else if (resId > 0 || !TextUtils.isEmpty(path)) {
			// The res: prefix keeps resource keys apart from file paths; a resource id takes
			// priority over a path.
			String key = resId > 0 ? "res:" + resId : path;
			if (!bitmapCache.containsKey(key)) {
				bitmapCache.put(key, resId > 0
						? BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), resId)
						: BitmapFactory.decodeFile(path));
			}
			bitmap = bitmapCache.get(key);
		}
	}

	// the bitmap to show at time t (seconds from the sticker's start)
	Bitmap currentBitmap(float t) {
		if (gif == null || !gif.ready) {
			return bitmap;
		}
		int ms = (int) (t * 1000);
		if (gif.duration > 0) {
			// Looping GIFs wrap around, while a one-shot GIF past its end holds at duration-1, its
			// last frame. With delays 100, 100, 100 and t 0.45 s, looping gives 150 ms (frame 1)
			// and one-shot gives 299 ms (frame 2).
			ms = gif.loopEnabled || ms < gif.duration ? ms % gif.duration : gif.duration - 1;
		}
		for (int i = 0; i < gif.frames.size(); i++) {
			GifFrame f = gif.frames.get(i);
			if (ms < f.delay) {
				gif.frameIndex = i;
				return f.image;
			}
			ms -= f.delay;
		}
		// If the delays add up to less than ms, as when duration is 0, the last frame is shown.
		gif.frameIndex = gif.frames.size() - 1;
		return gif.frames.get(gif.frameIndex).image;
	}

	float[] findMoveSegment(float t) {
		if (moveSegments == null || moveSegments.length == 0) {
			return null;
		}
		for (float[] box : moveSegments) {
			// Rows are checked in order: the first whose end lies after t is used, otherwise the
			// last row, so the sticker holds its final position.
			if (t < box[1]) {
				return box;
			}
		}
		return moveSegments[moveSegments.length - 1];
	}

	@Override
	protected void render(float t) {
		if (sourceDirty) {
			loadSource();
		}
		Bitmap bmp = currentBitmap(t);
		if (bmp == null || bmp.isRecycled()) {
			return;
		}
		// uploaded is only set when the upload succeeds, so a failed upload is tried again on the
		// next frame.
		if (bmp != uploaded && texture.updateFromBitmap(bmp, false)) {
			uploaded = bmp;
		}
		float x = posX;
		float y = posY;
		// Move rows are in timeline time, so the layer's local t is shifted by startTime.
		float[] box = findMoveSegment(startTime + t);
		if (box != null) {
			x = box[2];
			y = box[3];
		}
		// Standard alpha-over blending for this quad only; it is switched off again after the
		// draw.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		shader.applyUniforms();
		// time, from FxLayer, is passed as the duration the fade is measured against.
		shader.setDuration(time);
		shader.setTime(t);
		shader.setUniformVec2("view", viewWidth, viewHeight);
		shader.setUniformVec2("center", x, y);
		shader.setUniformVec2("size", width, height);
		shader.setUniformFloat("rot", (float) Math.toRadians(rotation));
		// mirrorType 1 flips horizontally, 3 vertically and 2 both ways; any other value flips
		// neither way.
		shader.setUniformVec2("mirror", mirrorType == 1 || mirrorType == 2 ? 1 : 0, mirrorType == 2 || mirrorType == 3 ? 1 : 0);
		shader.setUniformFloat("fade", fadeShow);
		shader.bindTexture(0, texture);
		quad.draw();
		shader.unbind();
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	@Override
	public void bindSource(String name, String value) {
		if ("stickerPath".equals(name)) {
			// Only a real change marks the source dirty, so binding the same value on every frame
			// reloads nothing.
			if (!TextUtils.equals(path, value)) {
				path = value;
				sourceDirty = true;
			}
		} else if ("stickerResId".equals(name)) {
			// A value that is not a number throws NumberFormatException to the caller, and the
			// same holds for the other parsed keys.
			int id = Integer.parseInt(value);
			if (resId != id) {
				resId = id;
				sourceDirty = true;
			}
		} else if ("stickerType".equals(name)) {
			boolean g = "gif".equals(value);
			if (isGif != g) {
				isGif = g;
				sourceDirty = true;
			}
		} else if ("stickerRotation".equals(name)) {
			rotation = Float.parseFloat(value);
		} else if ("stickerWidth".equals(name)) {
			width = Float.parseFloat(value);
		} else if ("stickerHeight".equals(name)) {
			height = Float.parseFloat(value);
		} else if ("stickerPosX".equals(name)) {
			posX = Float.parseFloat(value);
		} else if ("stickerPosY".equals(name)) {
			posY = Float.parseFloat(value);
		} else if ("stickerStartTime".equals(name)) {
			startTime = Float.parseFloat(value);
		} else if ("mirrorType".equals(name)) {
			mirrorType = Integer.parseInt(value);
		} else if ("isFadeShow".equals(name)) {
			fadeShow = Integer.parseInt(value);
		} else if ("stickerMoveStr".equals(name)) {
			if (!TextUtils.equals(moveStr, value)) {
				moveStr = value;
				moveSegments = null;
				if (!TextUtils.isEmpty(value)) {
					// The format is start_end_x_y, with boxes separated by commas:
					// "0_2_100_200,2_4_300_200" gives two rows. Missing parts stay 0, and parts
					// past the fourth are ignored.
					String[] boxes = value.split(",");
					moveSegments = new float[boxes.length][4];
					for (int i = 0; i < boxes.length; i++) {
						String[] parts = boxes[i].split("_");
						for (int j = 0; j < parts.length && j < 4; j++) {
							moveSegments[i][j] = Float.parseFloat(parts[j]);
						}
					}
				}
			}
		}
	}

	public void release() {
		// Recycles every cached picture, so bitmaps handed out earlier must not be drawn
		// afterwards; clearing uploaded makes the next bitmap upload again.
		for (GifCacheEntry entry : gifCache.values()) {
			if (entry != null) {
				for (GifFrame f : entry.frames) {
					f.image.recycle();
				}
			}
		}
		for (Bitmap b : bitmapCache.values()) {
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		gifCache.clear();
		bitmapCache.clear();
		gif = null;
		bitmap = null;
		uploaded = null;
		path = null;
		resId = 0;
		System.gc();
	}
}
