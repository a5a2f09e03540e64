/*
 * Hides a rectangular region of the input video, and that region can move over time. bindSource
 * stores sizes, times and a keyframe string in a Mosaic holder, parsing the string into rows of
 * start, end, x and y. Each render picks the row for the current time, turns the top-down
 * rectangle into bottom-up pixel corners for the shader, and draws. The shader keeps only pixels
 * inside the rectangle, discarding everything else. It fills each column by blending linearly
 * between the video row at the rectangle's top edge and the row one mosaic height below it.
 */
package hl.productor.fxlib.effects;

import android.text.TextUtils;

import com.obsavel.videoeditor.tool.Mosaic;

import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class MosaicWatermarkFilter extends FxLayer {
	ShaderProgram shader = null;
	QuadMesh mesh = null;
	/**
	 * Shared state between bindSource, which writes it, and render, which reads it and also
	 * overwrites mosaicTopleftX/Y from the chosen keyframe.
	 */
	private Mosaic params = new Mosaic();
	
	public MosaicWatermarkFilter() {
		mesh = new QuadMesh(2,2);
		String fragmentShader = "uniform vec2 size;\n" +
			"uniform vec2 view_size;\n" +
		    "uniform vec2 matermark_topleft;\n" +
		    "uniform vec2 matermark_topright;\n" +
		    "uniform vec2 matermark_bottomleft;\n" +
		    "void main(){\n" +
		    "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
		    "vec4 originColor = texture2D(hl_images[0], uv);\n" +
		    "gl_FragColor = originColor;\n" +
		    "vec2 pixel;\n" +
		    "pixel.x = hlf_texcoord.x*view_size.x;\n" +
		    "pixel.y = hlf_texcoord.y*view_size.y;\n" +
		    "if(pixel.x >= matermark_topleft.x && pixel.x <= matermark_topright.x && pixel.y >= matermark_bottomleft.y && pixel.y <= matermark_topleft.y){\n" +
		    "vec2 top_texcood;\n" +
		    "top_texcood.x = hlf_texcoord.x;\n" +
		    "top_texcood.y = matermark_topleft.y/view_size.y;\n" +
		    "vec4 top_value =  texture2D(hl_images[0], top_texcood);\n" +
		    "vec2 bottom_texcood;\n" +
		    "bottom_texcood.x = hlf_texcoord.x;\n" +
		    "bottom_texcood.y = matermark_topleft.y/view_size.y - size.y/view_size.y;\n" +
		    "vec4 bottom_value =  texture2D(hl_images[0], bottom_texcood);\n" +
		    "vec4 value= bottom_value + (pixel.y - matermark_bottomleft.y)*(top_value - bottom_value)/size.y;\n" +
		    "gl_FragColor = value;\n" +
		    "}\n" +
		    "else{discard;}\n" +
		    "}\n";
		shader = new ShaderProgram("", fragmentShader
		);
		new FxFrame();
		new FxFrame();
	}
	
	/**
	 * 根据时间获取transform[][]里面正确的数据
	 */
	private float[] findMoveEntry(float time){
		// Rows are {start, end, x, y}. A time before the first start clamps to the first row, and
		// a time at or past the last end clamps to the last row. A null or empty table gives null,
		// so render keeps the previous position.
		float[][] mosaicMoveArr = params.mosaicMoveArr;
		if(mosaicMoveArr == null){
			return null;
		}
		final int length = mosaicMoveArr.length;
		if(length<= 0){
			return null;
		}
		if(time <= mosaicMoveArr[0][0]){
			return mosaicMoveArr[0];
		}
		float basetime = mosaicMoveArr[0][0];
		if(time >= mosaicMoveArr[length - 1][1]){
			return mosaicMoveArr[length - 1] ;
		}
		// Past the two clamps, time is above the first start, so this returns the first row whose
		// end is greater than time. For example, with rows ending at 2 and 5, time 3 picks the
		// second row.
		for(float[] transform:mosaicMoveArr){
			if(time >= basetime && time < transform[1]){
				return transform;
			}
		}
		return null;
	}
	
	/**
	 * Each key is matched ignoring case, and its value is parsed as a float. Numeric fields are
	 * written only when the parsed value differs, and keys that match nothing are ignored.
	 */
	@Override
	public void bindSource(String params, String value) {
		if(params.equalsIgnoreCase("mosaicWidth")){
			if(this.params.mosaicWidth!= Float.parseFloat(value))this.params.mosaicWidth = Float.parseFloat(value);
		}else if(params.equalsIgnoreCase("mosaicHeight")){
			if(this.params.mosaicHeight!= Float.parseFloat(value))this.params.mosaicHeight = Float.parseFloat(value);
		}else if(params.equalsIgnoreCase("mosaicOriginWidth")){
			if(this.params.mosaicOriginWidth!= Float.parseFloat(value))this.params.mosaicOriginWidth = Float.parseFloat(value);
		}else if(params.equalsIgnoreCase("mosaicOriginHeight")){
			if(this.params.mosaicOriginHeight!= Float.parseFloat(value))this.params.mosaicOriginHeight = Float.parseFloat(value);
		}else if(params.equalsIgnoreCase("mosaicTopleftX")){
			if(this.params.mosaicTopleftX!= Float.parseFloat(value))this.params.mosaicTopleftX = Float.parseFloat(value);
		}else if(params.equalsIgnoreCase("mosaicTopleftY")){
			if(this.params.mosaicTopleftY!= Float.parseFloat(value))this.params.mosaicTopleftY = Float.parseFloat(value);
		}else if(params.equalsIgnoreCase("viewWidth")){
			if(this.params.viewWidth!= Float.parseFloat(value))this.params.viewWidth = Float.parseFloat(value);
		}else if(params.equalsIgnoreCase("viewHeight")){
			if(this.params.viewHeight!= Float.parseFloat(value))this.params.viewHeight = Float.parseFloat(value);
		}else if(params.equalsIgnoreCase("startTime")){
			if(this.params.getStartTime()!= Float.parseFloat(value))this.params.setStartTime(Float.parseFloat(value));
		}else if(params.equalsIgnoreCase("endTime")){
			if(this.params.getEndTime()!= Float.parseFloat(value))this.params.setEndTime(Float.parseFloat(value));
		}else if(params.equalsIgnoreCase("mosaicMoveStr")){
			// The move string is reparsed only when it changes, and an empty string clears the
			// table.
			if(this.params.mosaicMoveStr == null || !this.params.mosaicMoveStr.equals(value)){
				this.params.mosaicMoveStr = value;
				if(TextUtils.isEmpty(this.params.mosaicMoveStr)){
					this.params.mosaicMoveArr = null;
				}
				else{
					//简单的解析格式：startTime_endTime_mosaicTopleftX_mosaicTopleftY,startTime_endTime_mosaicTopleftX_mosaicTopleftY
					String[] str = this.params.mosaicMoveStr.split(",");
					this.params.mosaicMoveArr = new float[str.length][4];
					for(int i = 0; i < str.length; i++){
						String[] s = str[i].split("_");
						float[] data = new float[4];
						// Missing fields stay 0. A fifth field would index past the 4-slot row,
						// and a non-numeric field makes parseFloat throw.
						for(int j = 0; j< s.length; j++){
							data[j] = Float.parseFloat(s[j]);
						}
						this.params.mosaicMoveArr[i] = data;
					}
				}
			}
		}
	}

	@Override
	protected void render(float renderTime) {
		shader.applyUniforms();
		shader.setDuration(time);
		
		// Keyframe times are absolute, so the clip's start time is added to the layer-relative
		// renderTime.
		float[] entry = findMoveEntry(params.getStartTime() + renderTime);
		if(entry != null){
			params.mosaicTopleftX = entry[2];
			params.mosaicTopleftY = entry[3];
		}
		
		// The Y axis is flipped into bottom-up pixels. With viewHeight 1000, top-left Y 100 and
		// height 50, the top edge is 900 and the bottom edge is 850. The shader then samples rows
		// 0.9 and 0.85, and a pixel at y 875 gets their average.
		shader.setUniformVec2("matermark_topleft", params.mosaicTopleftX, params.viewHeight - params.mosaicTopleftY);
		shader.setUniformVec2("matermark_topright", params.mosaicTopleftX + params.mosaicWidth, params.viewHeight - params.mosaicTopleftY);
		shader.setUniformVec2("matermark_bottomleft", params.mosaicTopleftX, params.viewHeight - params.mosaicTopleftY - params.mosaicHeight);
		
		shader.setUniformVec2("view_size", params.viewWidth, params.viewHeight);
		shader.setUniformVec2("size", params.mosaicWidth, params.mosaicHeight);

		shader.setTime(renderTime);
		shader.bindTexture(0, layers[0]); // input video
		mesh.draw();
		shader.unbind();
	}

}
