/*
 * Builds and caches MediaPin objects for clips, so that a clip whose source and layout match an
 * earlier pin reuses that pin. createPin first asks findMatchingPin. On a hit it rebinds the clip
 * and copies the layout fields. Otherwise it builds a pin with a fresh FxFrame renderer and
 * records it in both pins and pendingPins. Only pendingPins is searched for matches, while pins
 * backs the index and texture lookups.
 */
package hl.productor.fxlib;

import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayList;
import java.util.Vector;

public class MediaPinList {
	/**
	 * Every pin added through addPin, in order; getPin, getPinCount and findPinByTexture read this
	 * list.
	 */
	Vector<MediaPin> pins = new Vector<MediaPin>();
	/**
	 * Pins built by createPin; the only list findMatchingPin searches and the one getPins returns.
	 */
	ArrayList<MediaPin> pendingPins = new ArrayList<MediaPin>();
	public ArrayList<MediaPin> mediaPins = new ArrayList<MediaPin>();
	
	/**
	 * The returned count is one past the new pin's index.
	 */
	public int addPin(MediaPin pin) {
		pins.add(pin);
		return pins.size();
	}
	
	public ArrayList<MediaPin> getPins(){
		return pendingPins;
	}

	public MediaPin createPin(ClipEntity clip) {
		String path = clip.path;
		MediaType type = clip.type;
		MediaPin pin = null;
		boolean keepRotation = false;
		int cacheRotation = 0;
		
		pin = findMatchingPin(clip);
		
		Logger.info("MediaPin","createFromFile begin!!");
		// A reused pin keeps its existing renderer; only its clip and layout fields are refreshed.
		if(pin != null){
			pin.setClip(clip);
			copyEntityParams(pin,clip);
			return pin;
		}else{
			// For images, a cached copy replaces the clip path when that file exists. This is the
			// same substitution findMatchingPin makes before comparing paths.
			if(clip.type == MediaType.Image){
				String imgpath = clip.cacheImagePath;
				if(imgpath!=null && FileUtil.fileExists(imgpath)){
					path = clip.cacheImagePath;
				}
			}
		}

		keepRotation = clip.userChangeRotation;
		cacheRotation = clip.userRotation;
		
		pin = new MediaPin();
		pin.setSourcePath(path);
		pin.setType(type);
		pin.setClip(clip);
		
		pin.topLeftX = clip.topleftXLoc;
		pin.topLeftY = clip.topleftYLoc;
		pin.adjustWidth = clip.adjustWidth;
		pin.adjustHeight = clip.adjustHeight;
		pin.picWidth = clip.picWidth;
		pin.picHeight = clip.picHeight;
		pin.rotation = clip.rotationNew;
		pin.rotationOffset = clip.video_rotation;
		
		FxFrame texture = new FxFrame();
		pin.setRenderer(texture);
		// Rotation state is applied only to images, so userChangeRotation and userRotation have no
		// effect for other types.
		if(type == MediaType.Image){
			pin.setRotateState(keepRotation, cacheRotation);
		}
		this.addPin(pin);
		pendingPins.add(pin);
		return pin;
	}
	
	public int getPinCount() {
		return pins.size();
	}
	
	public MediaPin getPin(int idx) {
		return pins.get(idx);
	}
	
	public MediaPin findPinByTexture(FxFrame texture) {
		int count = pins.size();
		for(int i=0;i<count;++i) {
			MediaPin pin = pins.get(i);
			
			if(pin.getRenderer() == texture) {
				return pin;
			}
		}
		
		return null;
	}
	
	/**
	 * Linear scan of pendingPins. The first pin wins if its path matches case-insensitively, after
	 * the image cache substitution, and all eight layout fields are equal. Images need nothing
	 * more. Other types must also share trim start and end times, so two trims of one video file
	 * get separate pins. Returns null on no match or an empty list.
	 */
	public MediaPin findMatchingPin(ClipEntity clip){
		int count = pendingPins.size();
		for(int i=0;i<count;++i) {
			String sourcePath = clip.path;
			MediaPin pin = pendingPins.get(i);
			
			if(clip.type == MediaType.Image){
				String imgpath = clip.cacheImagePath;
				if(imgpath!=null && FileUtil.fileExists(imgpath)){
					sourcePath = clip.cacheImagePath;
				}
			}
			if(pin.sourcePath.equalsIgnoreCase(sourcePath) 
					&& pin.topLeftX == clip.topleftXLoc
					&& pin.topLeftY == clip.topleftYLoc
					&& pin.adjustWidth == clip.adjustWidth
					&& pin.adjustHeight == clip.adjustHeight
					&& pin.picWidth == clip.picWidth
					&& pin.picHeight == clip.picHeight
					&& pin.rotation == clip.rotationNew
					&& pin.rotationOffset == clip.video_rotation
			 ){
				if(clip.type == MediaType.Image){
					return pin;
				}else{
					ClipEntity tempClip = pin.clipEntity;
					if(tempClip.trimStartTime == clip.trimStartTime
							&& tempClip.trimEndTime == clip.trimEndTime){
						return pin;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Copies the same eight layout fields that createPin sets on a new pin and that
	 * findMatchingPin compares.
	 */
	public void copyEntityParams(MediaPin pin,ClipEntity layer){
		pin.topLeftX = layer.topleftXLoc;
		pin.topLeftY = layer.topleftYLoc;
		pin.adjustWidth = layer.adjustWidth;
		pin.adjustHeight = layer.adjustHeight;
		pin.picWidth = layer.picWidth;
		pin.picHeight = layer.picHeight;
		pin.rotation = layer.rotationNew;
		pin.rotationOffset = layer.video_rotation;
	}
}
