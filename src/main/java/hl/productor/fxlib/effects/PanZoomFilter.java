/*
 * Applies an animated pan and zoom to an input layer with a matrix in the vertex shader. The
 * static helpers plan that motion over a whole track. layoutKeyframes sorts the track's items by
 * start time and walks them in order. It builds fresh keyframes from the offset table with
 * buildKeyframe, carries them forward over each item's span with advanceKeyframe, and attaches
 * them to items as named links with writeKeyframe. Those link names are the keys bindSource later
 * reads into the start values and rates used by updateTransform. The static offsetScale is shared
 * state: buildKeyframe sets it before offsetsForCount reads it.
 */
package hl.productor.fxlib.effects;

import android.opengl.Matrix;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.FxNodeBase;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaPinList;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.VideoTrack;

public class PanZoomFilter extends FxLayer {
	QuadMesh mesh = new QuadMesh(2,2);
	/**
	 * Zoom rate magnitude in the offset table. buildKeyframe resets it to 0.16 divided by the
	 * duration it is given.
	 */
	static private float offsetScale = 0.02f;
	
	/**
	 * z is shrunk by 0.001 before the matrix is applied, and texture coordinates are scaled by
	 * target_fix.
	 */
	String vertexShader = 
			"uniform mat4 matrix;\n" +
			"void main(){\n" +
			"vec4 pos=vec4(hlv_position.xyz,1);\n" +
			"pos.z*=0.001;\n" +
			"pos=matrix*pos;\n" +
			"float uvx=hlv_texcoord.x*target_fix.x;\n" +
			"float uvy=hlv_texcoord.y*target_fix.y;\n" +
			"gl_Position=pos;\n" + 
			"hlf_texcoord=vec2(uvx,uvy);\n" +
			"}\n";
	ShaderProgram shader = new ShaderProgram(vertexShader, "");
	
	float startX = 0;
	float startY = 0;
	float startZoom = 1.0f;
	float moveXRate = 0.01f;
	float moveYRate = 0.01f;
	float zoomRate = -0.01f;
	
	float[] transform = new float[16];
	
	/**
	 * Build a keyframe from the offset table entry selected by index; also sets the offset scale from newScale.
	 * 
	 * @param newScale
	 * @param index
	 * @param totalCount
	 * @return 6 floats: startX, startY, startZoom, moveX, moveY, zoomRate
	 */
	static public float[] buildKeyframe(float newScale, int index, int totalCount) {
		offsetScale = 0.16f / newScale;
		float[][] offsets = PanZoomFilter.offsetsForCount(totalCount);
		
		int keyframeIndex = index % offsets.length;
		float[] offset = offsets[keyframeIndex];
		
		float[] result = new float[6];
		result[0] = 0;
		result[1] = 0;
		// The start zoom is 1 plus duration times the sum of the absolute rates, so the zoom stays
		// at 1 or more across the span. With duration 4 and count 2, offsetScale is 0.04 and index
		// 0 gives start zoom 1.16 with rate +0.04. Index 1 gives start zoom 1.16 with rate -0.04,
		// ending at 1.0.
		result[2] = Math.abs(offset[0])*newScale + 1 + Math.abs(offset[1])*newScale + newScale*Math.abs(offset[2]); // startZoom
		result[3] = offset[0]; // moveXRate
		result[4] = offset[1]; // moveYRate
		result[5] = offset[2]; // zoomRate
		
		return result;
	}

	@Override
	protected void render(float renderTime) {
		// The animation parameter passed in is the layer's inherited alpha value, not renderTime.
		updateTransform(this.alpha);
		shader.applyUniforms();
		shader.bindTexture(0, layers[0]); // input video
		shader.setUniformMatrix("matrix", transform);
		mesh.draw();
		shader.unbind();
	}
	
	/**
	 * Positions and zoom move linearly from their starts by their rates.
	 */
	void updateTransform(float time) {
		Matrix.setIdentityM(transform, 0);
		float moveX = startX + moveXRate * time;
		float moveY = startY + moveYRate * time;
		float moveZ = startZoom + zoomRate * time;
		Matrix.translateM(transform, 0, moveX, moveY, 0);
		// Translating and then scaling the matrix means each vertex is scaled about the origin
		// first and then shifted.
		Matrix.scaleM(transform, 0, moveZ, moveZ, 1);
	}
	
	/**
	 * Moves the start values along their rates by offsetTime and copies the rates unchanged. For
	 * example, {0,0,1.16,0,0,0.04} advanced by 4 gives start zoom 1.32.
	 */
	static public float[] advanceKeyframe(float[] keyframeValues, float offsetTime) {
		float[] outputKeyframe = new float[6];
		outputKeyframe[0] = keyframeValues[0] + keyframeValues[3] * offsetTime;
		outputKeyframe[1] = keyframeValues[1] + keyframeValues[4] * offsetTime;
		outputKeyframe[2] = keyframeValues[2] + keyframeValues[5] * offsetTime;
		outputKeyframe[3] = keyframeValues[3];
		outputKeyframe[4] = keyframeValues[4];
		outputKeyframe[5] = keyframeValues[5];
		return outputKeyframe;
	}
	
	/**
	 * The link names match the keys bindSource reads, so the values written here come back as
	 * startX through zoomRate.
	 */
	static public void writeKeyframe(FxLayer fxnode, float[] keyframeValues, 
			FxNodeBase itemNode, int layer) {
		itemNode.addLink(fxnode, layer, "startX", String.valueOf(keyframeValues[0]));
		itemNode.addLink(fxnode, layer, "startY", String.valueOf(keyframeValues[1]));
		itemNode.addLink(fxnode, layer, "startZoom", String.valueOf(keyframeValues[2]));
		itemNode.addLink(fxnode, layer, "moveX", String.valueOf(keyframeValues[3]));
		itemNode.addLink(fxnode, layer, "moveY", String.valueOf(keyframeValues[4]));
		itemNode.addLink(fxnode, layer, "zoom", String.valueOf(keyframeValues[5]));
	}

	@Override
	public void bindSource(String params, String value) {
		// Keys are matched by reference, and unmatched keys leave the fields unchanged.
		if (params == "startX")
			startX = Float.parseFloat(value);
		else if (params == "startY")
			startY = Float.parseFloat(value);
		else if (params == "startZoom")
			startZoom = Float.parseFloat(value);
		else if (params == "moveX")
			moveXRate = Float.parseFloat(value);
		else if (params == "moveY")
			moveYRate = Float.parseFloat(value);
		else if (params == "zoom")
			zoomRate = Float.parseFloat(value);
	}
	
	/**
	 * Starts from the item's own span. If a following item exists and either this item or that one
	 * is active, its span is added. If this item is active, or the following one is not, a second
	 * following active item's span is added as well. For example, an active item of 2 s followed
	 * by items of 1 s and 3 s (the last active) totals 6 s.
	 */
	static float itemDuration(Vector<IndexedValue> items, VideoTrack track, int index) {
		int prevIndex = index+1 < items.size() ? index+1 : -1;
		int nextIndex = index+2 < items.size() ? index+2 : -1;
		FxNodeBase itemNode = track.getNode(items.get(index).index);
		boolean itemMoved = itemNode.isActive();
		float duration = itemNode.getEndTime() - itemNode.getStartTime();
		if (prevIndex < 0)
			return duration;
		
		FxNodeBase prevNode = track.getNode(items.get(prevIndex).index);
		if (itemMoved || prevNode.isActive()) {
			duration += prevNode.getEndTime() - prevNode.getStartTime();
			if (itemMoved || !prevNode.isActive()) {
				if (nextIndex >= 0) {
					FxNodeBase nextNode = track.getNode(items.get(nextIndex).index);
					if (nextNode.isActive()) {
						duration += nextNode.getEndTime() - nextNode.getStartTime();
					}
				}
			}
		}
		return duration;
	}
	
	/**
	 * Returns true in every case. totalKeyframes chooses the offset table, and keyframeIndex
	 * cycles through it.
	 */
	static public boolean layoutKeyframes(PanZoomFilter fxnode, VideoTrack track, 
			MediaPinList pins, int totalKeyframes) {
		int itemCount = track.getNodeCount();
		
		// sort the fxitems by start time
		Vector<IndexedValue> items = new Vector<IndexedValue>();
		for (int i=0; i<itemCount; ++i) {
			items.add(new IndexedValue(track.getNode(i).getStartTime(), i));
		}
		// Collections.sort is stable, so items with equal start times keep their track order.
		Collections.sort(items, new ValueComparator());
		
		float[] keyframeValues = {0,0,0,0,0,0};
		float prevDuration = 0;
		int keyframeIndex = 0;
		// Starting as true makes the first inactive item build a fresh keyframe rather than
		// advance the all-zero array.
		boolean previousWasStatic = true;
		for (int i=0; i<itemCount; ++i) {
			FxNodeBase itemNode = track.getNode(items.get(i).index);
			FxFrame targetFrame = itemNode.getParam(0);
			FxFrame sourceFrame = itemNode.getParam(1);
			MediaPin targetPin = pins.findPinByTexture(targetFrame);
			MediaPin sourcePin = pins.findPinByTexture(sourceFrame);
			// An active item gets an incoming keyframe on layer 1, advanced by the previous item's
			// span, and a freshly built outgoing keyframe on layer 11.
			if (itemNode.isActive()) {
				if (targetPin != null && targetPin.getType() == MediaType.Image)
					itemNode.setSpecialNode(0, fxnode);
				if (sourcePin != null && sourcePin.getType() == MediaType.Image)
					itemNode.setSpecialNode(1, fxnode);
				// build the incoming keyframe
				keyframeValues = advanceKeyframe(keyframeValues, prevDuration);
				writeKeyframe(fxnode, keyframeValues, itemNode, 1);
				// build an outgoing keyframe
				float duration = itemDuration(items, track, i);
				keyframeValues = buildKeyframe(duration, keyframeIndex, totalKeyframes);
				writeKeyframe(fxnode, keyframeValues, itemNode, 11);
				keyframeValues = keyframeValues.clone();
				// The span recorded here is what the next item advances by.
				prevDuration = itemNode.getEndTime() - itemNode.getStartTime();
				previousWasStatic = false;
				keyframeIndex++;
			} else {
				if (targetPin != null && targetPin.getType() == MediaType.Image)
					itemNode.setSpecialNode(0, fxnode);
				// After another inactive item a new keyframe is started. After an active item the
				// outgoing keyframe is continued, so the motion runs on without a jump.
				if (previousWasStatic) {
					// build an outgoing keyframe
					float duration = itemDuration(items, track, i);
					keyframeValues = buildKeyframe(duration, keyframeIndex, totalKeyframes);
					writeKeyframe(fxnode, keyframeValues, itemNode, 1);
					keyframeValues = keyframeValues.clone();
					keyframeIndex++;
				} else {
					// pick up the previous keyframe and advance it
					keyframeValues = advanceKeyframe(keyframeValues, prevDuration);
					writeKeyframe(fxnode, keyframeValues, itemNode, 1);
					keyframeValues = keyframeValues.clone();
				}
				prevDuration = itemNode.getEndTime() - itemNode.getStartTime();
				previousWasStatic = true;
			}
		}
		return true;
	}
	
	/**
	 * Pairs an item's start time with its index in the track, so the sorted order can be mapped
	 * back to nodes.
	 */
	static class IndexedValue {
		public float value;
		public int index;
		IndexedValue(float aValue, int anIndex) {
			value = aValue;
			index = anIndex;
		}
	}
	/**
	 * Orders items by start time, in ascending order.
	 */
	static class ValueComparator implements Comparator<IndexedValue> {
	    public int compare(IndexedValue o1, IndexedValue o2) {
	        return Float.valueOf(o1.value).compareTo(o2.value);
	    }
	}
	
	/**
	 * Each row is {moveX, moveY, zoom} rates. Counts 1 and 4 or more fall to the default table,
	 * which alternates zooming in and out. Count 0 gives no motion, and count 3 gives a single
	 * leftward pan.
	 */
	static public float[][] offsetsForCount(int count) {
		switch(count){
		case 0:
			return new float[][] {
					{0,   0, 0},
			}; 
		case 2:
			return new float[][] {
					{0,   0,  offsetScale},
					{0,   0, -offsetScale},
					{0,   0,  offsetScale},
					{0,   0, -offsetScale},
			}; 
		case 3:
			return new float[][] {
					{-0.06f, 0, 0},
			};
		default:
			return new float[][] {
					{0,   0,  offsetScale},
					{0,   0, -offsetScale},
					{0,   0,  offsetScale},
					{0,   0, -offsetScale},
			}; 
		}
	}
}
