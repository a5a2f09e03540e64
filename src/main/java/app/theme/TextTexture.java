/*
 * Caches the bitmap for a text item. updateText creates the holder on first use and replaces its
 * bitmap only when the bitmap is missing, recycled or came from another path. It always refreshes
 * the node and type.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obsavel.videoeditor.entity.TextMaterial;

import hl.productor.fxlib.FxNodeBase;

public class TextTexture {
	public Bitmap bitmap;
	public String textPath;
	public FxNodeBase texture;
	public int type;
	public Bitmap scaledBitmap;
	public boolean dirty;

	/**
	 * Callers must keep the returned object, since a null t yields a new one.
	 */
	public static TextTexture updateText(TextTexture t, TextMaterial text, FxNodeBase item){
		if (t == null) {
			t = new TextTexture();
		}
        
		// With a ratio of zero or below, the bitmap is left as it is.
		if (text.textWhRatio > 0.0f) {
			if (t.bitmap == null|| t.bitmap.isRecycled() 
				 || t.textPath == null || !t.textPath.equals(text.textPath)) {
				// Recycling frees the old pixels at once instead of waiting for collection.
				if (t.bitmap != null && !t.bitmap.isRecycled()) {
					t.bitmap.recycle();
					t.bitmap = null;
				}

				if (!TextUtils.isEmpty(text.textPath)) {
					t.bitmap = BitmapFactory.decodeFile(text.textPath);
					t.textPath = text.textPath;
					
				} else {
					// placeholder bitmap when there is no text image
					t.bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
					t.textPath = "";
				}
			}
		}
		t.texture = item;
		t.type = text.type;
		
		return t;
	}
}
