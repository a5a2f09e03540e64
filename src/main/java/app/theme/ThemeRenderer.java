package app.theme;

import android.opengl.GLES20;

import java.io.File;

import app.theme.layer.AnimatedLayer;
import app.theme.layer.BaseLayer;
import app.theme.layer.FillLayer;
import app.theme.layer.MaskLayer;
import app.theme.layer.TintLayer;
import com.obsavel.videoeditor.tool.Logger;
import gl.shader.MaterialProgram;
import gl.shader.UnlitProgram;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;

/**
 * Plays a 3D theme, effect or subtitle file (the XML ThemeData parses): at each time the
 * screen's objects are placed by their curves and drawn with their materials. Layer 0 is the
 * clip or text picture (texture ids -1 and -100), layer 1 the free-crop picture (-101).
 */
public class ThemeRenderer extends FxLayer {
	static String TAG = "ThemeRenderer";
	static ModelSet programs;
	static UnlitProgram unlit;

	ThemeData data;
	String path;
	float aspect;
	int renderMode;
	int screenWidth = 1;
	int screenHeight = 1;
	float rotation;
	float offsetX;
	float offsetY;
	float scale = 1;
	boolean holdSubtitle;
	QuadMesh quad = new QuadMesh(2, 2);
	Texture mainTexture = new Texture();
	Texture extraTexture = new Texture();

	ThemeRenderer(String path, float aspect, int mode) {
		this.path = path;
		this.aspect = aspect;
		this.renderMode = mode;
	}

	public static ThemeRenderer create(String path, float aspect, int mode) {
		ThemeRenderer renderer = new ThemeRenderer(path, aspect, mode);
		return renderer.load() ? renderer : null;
	}

	public static ThemeRenderer create(String path, int mode) {
		return create(path, -1, mode);
	}

	// a material folder holds its effect file: the first .xml in it
	static String effectFile(String path) {
		File dir = new File(path);
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.getName().toLowerCase().endsWith(".xml")) {
						return f.getPath();
					}
				}
			}
		}
		return path;
	}

	boolean load() {
		ThemeData theme = new ThemeData();
		theme.screenAspect = aspect;
		if (!theme.load(effectFile(path), renderMode) || theme.screens == null) {
			Logger.warn(TAG, "cannot load " + path);
			return false;
		}
		data = theme;
		return true;
	}

	public float getAspect() {
		return aspect;
	}

	// the file keeps one screen per aspect: read it again for the new one
	public void setAspect(float aspect) {
		this.aspect = aspect;
		release();
		load();
	}

	public void setScreenSize(int width, int height) {
		screenWidth = Math.max(1, width);
		screenHeight = Math.max(1, height);
	}

	public void setRenderMode(int mode) {
		renderMode = mode;
	}

	public void setRotation(float degrees) {
		rotation = degrees;
	}

	// the centre, in screen pixels from the top left
	public void setOffset(float x, float y) {
		offsetX = x / screenWidth * 2 - 1;
		offsetY = 1 - y / screenHeight * 2;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	// true holds a subtitle at its shown state instead of playing its end
	public void setSubtitleEndTime(boolean hold) {
		holdSubtitle = hold;
	}

	public void release() {
		if (data != null && data.textures != null) {
			for (Texture t : data.textures) {
				t.release();
			}
		}
		data = null;
	}

	@Override
	protected void render(float t) {
		seekTo(t);
	}

	@Override
	public void bindSource(String name, String value) {
	}

	// the theme time for time t of a node of length this.time: the subtitle part stretches
	float themeTime(float t) {
		if (renderMode == 0 || data.subtitleEnd <= data.subtitleStart) {
			return data.playMode == 1 && data.duration > 0 ? t % data.duration : t;
		}
		float outro = data.duration - data.subtitleEnd;
		if (holdSubtitle) {
			return Math.min(t, data.subtitleEnd);
		}
		if (t < time - outro) {
			return Math.min(t, data.subtitleEnd);
		}
		return data.duration - (time - t);
	}

	public void seekTo(float t) {
		if (data == null || data.screens == null || data.screens.length == 0) {
			return;
		}
		if (programs == null) {
			programs = new ModelSet();
			unlit = new UnlitProgram();
		}
		data.link();
		if (layers[0] != null) {
			mainTexture.textureId = layers[0].getOutputTexture();
		}
		if (layers[1] != null) {
			extraTexture.textureId = layers[1].getOutputTexture();
		}
		float frame = themeTime(t) * data.frameRate;
		Scene scene = data.screens[0];
		Matrix4 camera = new Matrix4();
		if (scene.viewMatrix != null) {
			camera = scene.viewMatrix;
		}
		if (scene.projMatrix != null) {
			camera = Matrix4.multiply(camera, scene.projMatrix);
		}
		Matrix4 place = new Matrix4();
		place.translate(new Vector2(offsetX, offsetY));
		place.rotate(new Vector3(0, 0, 1), -rotation);
		if (scale > 0) {
			place.scale(new Vector2(scale, scale));
		}
		camera = Matrix4.multiply(place, camera);
		GLES20.glEnable(GLES20.GL_BLEND);
		for (TimelineItem item : scene.items) {
			if (item.groupId < 0 || data.materials == null || item.groupId >= data.materials.length) {
				continue;
			}
			drawItem(item, data.materials[item.groupId], frame, camera);
		}
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	void drawItem(TimelineItem item, Layer material, float frame, Matrix4 camera) {
		float[] color = {1, 1, 1, 1};
		float sprite = -1;
		if (item.curves != null) {
			for (Curve curve : item.curves) {
				float v = curve.interpolate(frame, 1);
				switch (curve.type) {
					case PositionX: item.position.x = v; break;
					case PositionY: item.position.y = v; break;
					case PositionZ: item.position.z = v; break;
					case RotationX: item.rotation.a = v; break;
					case RotationY: item.rotation.b = v; break;
					case RotationZ: item.rotation.c = v; break;
					case RotationW: item.rotation.d = v; break;
					case ScaleX: item.scale.x = v; break;
					case ScaleY: item.scale.y = v; break;
					case ScaleZ: item.scale.z = v; break;
					case SpritePosition: sprite = v; break;
					case ColorR: color[0] = v; break;
					case ColorG: color[1] = v; break;
					case ColorB: color[2] = v; break;
					case ColorA: color[3] = v; break;
					default: break;
				}
			}
			item.applyTransforms();
		}
		MaterialProgram program = unlit;
		Color2 tint = null;
		int maskId = -1;
		switch (material.blendMode) {
			case Texture:
				program = programs.extras;
				break;
			case BlendMultiply:
				program = programs.properties;
				GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
				break;
			case BlendAdditive:
				program = programs.curves;
				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
				break;
			case Color:
				program = programs.layers;
				break;
			case Matte:
				program = programs.matrices;
				break;
			default:
				break;
		}
		if (material.blendMode != RenderMode.BlendMultiply && material.blendMode != RenderMode.BlendAdditive) {
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}
		if (material instanceof AnimatedLayer) {
			tint = ((AnimatedLayer) material).color;
			maskId = ((AnimatedLayer) material).index;
		} else if (material instanceof TintLayer) {
			tint = ((TintLayer) material).tint;
		} else if (material instanceof FillLayer) {
			tint = ((FillLayer) material).color;
		} else if (material instanceof MaskLayer) {
			tint = ((MaskLayer) material).color;
			maskId = ((MaskLayer) material).index;
		} else if (material instanceof BaseLayer) {
			tint = ((BaseLayer) material).color;
		}
		material.texture = program;
		material.selectTexture(data.textures, mainTexture, mainTexture, extraTexture);
		material.prepare();
		if (sprite >= 0 && item.speed >= 1 && item.weight >= 1) {
			int columns = (int) item.speed;
			int index = (int) sprite;
			Matrix4 m = new Matrix4();
			m.translate(new Vector2((index % columns) / item.speed, (index / columns) / item.weight));
			m.scale(new Vector2(1 / item.speed, 1 / item.weight));
			program.setTexMatrix(Matrix4.multiply(material.matrix, m));
		}
		Texture mask = maskId >= 0 && data.textures != null && maskId < data.textures.length ? data.textures[maskId] : null;
		program.bindMaskTexture(mask);
		if (material instanceof AnimatedLayer) {
			Matrix4 m = new Matrix4();
			m.translate(((AnimatedLayer) material).position2);
			m.scale(((AnimatedLayer) material).scaleVector);
			program.setMaskMatrix(m);
		} else {
			program.setMaskMatrix(new Matrix4());
		}
		if (tint != null) {
			program.setColor(tint.a * color[0], tint.b * color[1], tint.c * color[2], tint.d * color[3]);
		} else {
			program.setColor(color[0], color[1], color[2], color[3]);
		}
		program.setMvpMatrix(Matrix4.multiply(camera, item.matrix));
		program.setTime(frame);
		quad.draw();
		program.unbind();
	}
}
