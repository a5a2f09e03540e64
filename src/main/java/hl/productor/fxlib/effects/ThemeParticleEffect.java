/*
 * Renders a theme, held in an FxThemeEntity, as a particle layer with a picture drawn on top, on
 * top of the StickerFx base. setTheme must be called before render, because every render step
 * reads theme. Each render first calls theme.themeInit and, if there is a particle group, its
 * renderPrepare. It then turns on blending and face culling. Next it draws each particle with the
 * group's own shader, and after that the picture for the current cycle time with shader2. Finally
 * it turns both GL states off again.
 */
package hl.productor.fxlib.effects;

import android.opengl.GLES20;

import java.util.Vector;

import org.dradelor.videoeditor.database.FxParticleEntity;
import org.dradelor.videoeditor.database.FxParticleGroup;
import org.dradelor.videoeditor.database.FxPictureEntity;
import org.dradelor.videoeditor.database.FxThemeEntity;

import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.EaseUtils;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.ShaderProgram;

public class ThemeParticleEffect extends StickerFx {


	ShaderProgram shader2 = null;
	FxThemeEntity theme;

	public ThemeParticleEffect( int w,  int h) {
		super(w,h);
		// Flips v, then with gaussFuzzy set replaces alpha with the mean of the 8 neighbours 0.001
		// away, stretched as (a - 0.9) * 2 + 0.9 and clamped. A mean of 0.95 becomes 1.0 and 0.5
		// becomes 0.1, which tightens soft edges.
		shader2 = new ShaderProgram("", "// WaterMarkEffect;\nvarying float fadeAlpha;\nuniform int gaussFuzzy;\n \t\tfloat gauss_fuzzy(int Rank, sampler2D s1, vec2 tex, float dis_offset_x, float dis_offset_y){\n\t\t  float resultAlpha = 0.0;\n\n\t\t  for(int i = -1; i <= 1; i++){\n\t\t  \tfor(int j = -1; j <= 1; j++){\n\t\t  \t\tif(i==0&&j==0)continue;\n\t\t  \t\n\t\t  \t\tvec2 texOffset;\n\t\t  \t\ttexOffset.x = tex.x + float(i)*dis_offset_x;\n\t\t  \t\ttexOffset.y = tex.y + float(j)*dis_offset_y;\n\t\t  \t\t\n\t\t  \t\tresultAlpha += texture2D(s1, texOffset).w;\n\t\t  \t}\n\t\t  }\n\t\t  \n\t\t  float R2= float((2*1+1)*(2*1+1));\n\t\t  resultAlpha/=(R2 - 1.0);\n\t\t  float s=0.9;\n\t\t  resultAlpha=(resultAlpha-s)*2.0+s;\n\t\t  if(resultAlpha>1.0)resultAlpha=1.0;\n\t\t  if(resultAlpha<0.0)resultAlpha=0.0;\n\n\t\t  return resultAlpha;\n\t\t}\n\t\tvoid main(){\n\t\t\tvec2 uv = hlf_texcoord;\n\t\t\tuv.y = 1.0 - uv.y;\n\t\t\tvec4 c2 = texture2D(hl_images[0], uv);\n\t\t\t\n\t\t\tif(gaussFuzzy == 1){\n\t\t\t\tfloat alp = gauss_fuzzy(1, hl_images[0], uv, 0.001, 0.001);\n\t\t\t\tc2.w = alp;\n\t\t\t}\n\t\t\t\n\t\t\tgl_FragColor = c2;\n\t\t}\n");
		new FxFrame();
	}

	private void drawPicture(float position) {
		shader2.applyUniforms();
		// Wraps time into the theme's cycle so the picture sequence repeats; with a cycle of 3,
		// position 4.5 becomes 1.5.
		position = EaseUtils.floatModulo(position, theme.getCycleTime());

		Vector<FxPictureEntity> pictures = theme.getPictures();
		// latest picture whose start time has been reached
		FxPictureEntity picture = null;
		// Scans from the end and takes the highest index whose time has been reached; with times
		// 0, 1, 2 and position 1.5 this is index 1.
		for (int i = pictures.size() - 1; i >= 0; i--) {
			if (position >= pictures.get(i).getTime()) {
				Logger.info("","FRAME--localTime = "+position+", ---"+i );
				picture = pictures.get(i);
				break;
			}
		}
		shader2.bindTexture(0, picture.getFrame());
		shader2.setUniformInt("gaussFuzzy", 1);

		quad.draw();
		shader2.unbind();
	};
	protected void drawParticle(float position, FxParticleEntity drawable) {
		// Particle positions are stored in 0..1 and mapped to -1..1 for the shader, so 0.25
		// becomes -0.5.
		float ox = drawable.currentPositionX * 2.0f - 1.0f;
		float oy = drawable.currentPositionY * 2.0f - 1.0f;
		float size =drawable.scale;

		// Uniforms are applied first, and then each particle's size, origin, colour, speed, aspect
		// and timing are set before the quad is drawn.
		theme.getParticleGroup().getParticleShader().applyUniforms();

		theme.getParticleGroup().getParticleShader().setUniformVec2("particleSize",
				size, size);
		theme.getParticleGroup().getParticleShader().setUniformVec2("particleOriginPosition",
				ox, oy);
		theme.getParticleGroup().getParticleShader().setUniformVec3("particleColor",
				drawable.colorr, drawable.colorg, drawable.colorb);
		theme.getParticleGroup().getParticleShader().setUniformVec2("speedxy",
				drawable.speedx, drawable.speedy);
		theme.getParticleGroup().getParticleShader().setUniformFloat("aspect",FxRenderer.scaleRatio);
		theme.getParticleGroup().getParticleShader().setDuration(time);
		theme.getParticleGroup().getParticleShader().setTime(position);
		theme.getParticleGroup().getParticleShader().bindTexture(0, theme.getParticleGroup().getParticleFrame());
		theme.getParticleGroup().getParticleShader().setUniformFloat("randomDeltaTime", drawable.moveFactor);
		theme.getParticleGroup().getParticleShader().setUniformFloat("time", position);

		quad.draw();
		theme.getParticleGroup().getParticleShader().unbind();
	};

	@Override
	protected void render(float position) {

		releasePathGifs();
		releaseResGifs();

		// Blending stays on across the particle and picture draws, so the picture composites over
		// the particles that were drawn before it.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glEnable(GLES20.GL_CULL_FACE);

		// Particles are drawn only when the theme has a particle group.
		if (theme.getParticleGroup() != null) {
			findMoveKeyframe(position);
		}

		drawPicture(position);

		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glDisable(GLES20.GL_BLEND);

	}

	/**
	 * Draws every particle in the group in list order, each as its own quad draw.
	 */
	protected void findMoveKeyframe(float position) {
		for (FxParticleEntity drawable : theme.getParticleGroup()
				.getParticles()) {
			drawParticle(position, drawable);
		}
	}

	/**
	 * Calls renderPrepare on the particle group, or does nothing if there is none.
	 */
	private void releaseResGifs() {
		FxParticleGroup pa = theme.getParticleGroup();
		if(pa != null) {
			pa.renderPrepare();
		}
	}

	private void releasePathGifs() {
		theme.themeInit();
	}

	/**
	 * Required before the first render; render, drawPicture and drawParticle all dereference theme
	 * without checks.
	 */
	public void setTheme(FxThemeEntity theme) {
		this.theme = theme;
	}
	
	@Override
	public void bindSource(String source, String bindType) {
		super.bindSource(source, bindType);
	}
}
