/*
 * Pans and zooms the first input layer by moving the texture coordinates in the vertex shader; the
 * quad itself stays fixed. render sends scaleX/scaleY as texScale and transX/transY as texTrans,
 * together with time and duration. The fragment shader only samples unit 0 at the moved
 * coordinate.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class TextureTransformFilter extends FxLayer {

	QuadMesh quad = new QuadMesh(2.0F, 2.0F);
	ShaderProgram shader = new ShaderProgram();
	
	/**
	 * Nothing in this class changes these values, so texTrans is whatever other code has set;
	 * while it is zero, no pan or extra crop happens.
	 */
	float transX = 0;
	float transY = 0;
	
	float scaleX = 0;
	float scaleY = 0;

	public TextureTransformFilter() {
		// scaleOffsetFactor is the time uniform divided by the duration uniform. With texScale
		// 0.2, the uv span shrinks from 1 at factor 0 to 0.8 at factor 1, so the image zooms in;
		// halfway through, the span is 0.9. A negative texScale starts at 1 + texScale and returns
		// to 1. For a pan with texTrans.x of 0.2, the span first shrinks to 0.1..0.9. It is then
		// shifted by 0.1 − factor × 0.2, so the window slides from 0.2..1.0 to 0.0..0.8 and stays
		// inside the texture.
		final String vertSource = "" 
				+ "#version 100\n"
				+ "precision mediump float;\n"
				+ "attribute vec3 hlv_position;\n"
				+ "attribute vec2 hlv_texcoord;\n"
				+ "uniform mat4 projectionMat;\n"
				+ "uniform float time;\n"
				+ "uniform float duration;\n"
				+ "uniform vec2 target_fix;\n"
				+ "uniform vec2 hl_target_size;\n"
				+ "varying vec2 hlf_texcoord;\n"
				+ "\n//added uniform variables\n"
				+ "uniform vec2 texScale;\n"
				+ "uniform vec2 texRotate;\n"
				+ "uniform vec2 texTrans;\n"
				+ "\nvoid main(){\n"
				+ "\t\n"
				+ "\tvec4 pos = vec4(hlv_position, 1.0);\n"
				+ "\tpos.z *= 0.001;\n"
				+ "\tvec2 uv = hlv_texcoord * target_fix;\n"
				+ "\t\n"
				+ "\t//to scale\n"
				+ "\tfloat scaleOffsetFactor = time / duration;\n"
				+ "\t\n"
				+ "\t//缩放：\n"
				+ "\t//这里因为是使用等比例缩放，因此只判断了一个\n"
				+ "\tif(texScale.x > 0.0)\n"
				+ "\t\tuv = (uv - 0.5) * (1.0 + scaleOffsetFactor * (-texScale)) + 0.5;\n"
				+ "\telse if(texScale.x < 0.0)\n"
				+ "\t\tuv = (uv - 0.5) * (1.0 + (1.0 - scaleOffsetFactor) * (texScale)) + 0.5;\n"
				+ "\t\n"
				+ "\t//平移：需要先放大再平移，否则就出现黑边吧...\n"
				+ "\t//uv = (uv - 0.5) * (1.0 + texTrans) + 0.5 - texTrans / 2.0 + scaleOffsetFactor * texTrans;\n"
				+ "\tvec2 scaleForTrans = vec2(0.0, 0.0);\n"
				+ "\tif(texTrans.x != 0.0)\n"
				+ "\t\tscaleForTrans = vec2(texTrans.x, texTrans.x);\n"
				+ "\telse if(texTrans.y != 0.0)\n"
				+ "\t\tscaleForTrans = vec2(texTrans.y, texTrans.y);\n"
				+ "\t\n"
				+ "\t//步骤1:uv进行放大\n"
				+ "\tuv = (uv - 0.5) * (1.0 - abs(scaleForTrans)) + 0.5;\n"
				+ "\t//步骤2:uv进行平移\n"
				+ "\tuv = uv + texTrans / 2.0 + scaleOffsetFactor * (-texTrans);\n"
				+ "\t\n"
				+ "\tgl_Position = pos;\n"
				+ "\thlf_texcoord = uv;\n"
				+ "}\n";

		final String fragSource = "" 
				+ "#version 100\n"
				+ "precision mediump float;\n"
				+ "varying vec2 hlf_texcoord;\n"
				+ "uniform sampler2D hl_images[4];\n"
				+ "uniform float time;\n"
				+ "uniform float duration;\n"
				+ "uniform vec2 hl_target_size;\n"
				+ "uniform vec2 target_fix;\n"
				+ "\n//added uniform variables\n"
				+ "uniform vec2 texScale;\n"
				+ "uniform vec2 texRotate;\n"
				+ "uniform vec2 texTrans;\n"
				+ "\nvoid main(){\n"
				+ "\tvec2 uv = hlf_texcoord;\n"
				+ "\tgl_FragColor = texture2D(hl_images[0], uv);\n"
				+ "}\n";

		shader.setVertexSource(vertSource);
		shader.setFragmentSource(fragSource);
	}

	@Override
	public void bindSource(String layerName, String name) {
		
	}

	@Override
	protected void render(float pct) {
		shader.applyUniforms();

		shader.setDuration(time);
		shader.setTime(pct);
		
		shader.setUniformVec2("texScale", scaleX, scaleY);
		shader.setUniformVec2("texTrans", transX, transY);
		
		// the scale is applied for one frame only
		scaleX = 0;
		scaleY = 0;
		
		shader.bindTexture(0, layers[0]);
		
		quad.draw();
		shader.unbind();
	}

}
