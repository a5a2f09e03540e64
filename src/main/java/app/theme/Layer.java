/*
 * Describes one textured layer. selectTexture resolves textureIndex to a concrete Texture and a
 * flip mode. prepare then builds the texture matrix from position and scale and pushes it, the
 * flip mode and the texture into the layer's MaterialProgram. Call selectTexture first: without
 * it, prepare still sets the matrix but binds no texture.
 */
package app.theme;

import gl.shader.MaterialProgram;

public class Layer {
	public RenderMode blendMode = RenderMode.Default;
	/**
	 * Picks the source in selectTexture: -1 is the photo, -100 the text, -101 the freecrop
	 * texture, and -999 keeps the current one. Any other value indexes the textures array.
	 */
	public int textureIndex = -999;
	public Vector2 position = new Vector2 ();
	public Vector2 scale = new Vector2 (1, 1);
	public Matrix4 matrix = new Matrix4();

	public MaterialProgram texture = null;
	public Texture activeTexture = null;
	/**
	 * Passed to setFlip. selectTexture sets 0 for the text and freecrop textures and 1 for array
	 * textures, and leaves it unchanged for the photo.
	 */
	public int loadMode=1;
	
	public Layer ()
	{
		
	}
	
	public void prepare ()
	{
		if (texture == null) return;
		
		Matrix4 matrix = this.matrix;

		// Resetting first stops transforms piling up across calls. translateM and scaleM
		// post-multiply, so scale acts on coordinates before the offset: position (0.5, 0) with
		// scale (2, 2) maps u = 1 to 2.5.
		matrix.setIdentity ();
		matrix.translate (this.position);
		matrix.scale (this.scale);
		
		texture.use ();
		
		texture.setTexMatrix (matrix);
		texture.setFlip(loadMode);
		
		if (this.activeTexture != null) {

			texture.bindMainTexture (this.activeTexture);

		}
	}
	
	public void selectTexture (Texture[] textures,Texture photoTexture,Texture textTexture,Texture freecrop_txt) {
		
		if (this.textureIndex == -1) {
			
			this.activeTexture = photoTexture;
			
		} else if (this.textureIndex == -100) {
			this.activeTexture = textTexture;
			loadMode=0;
			
		} else if(this.textureIndex ==-101){
			this.activeTexture = freecrop_txt;
			loadMode=0;
		}else if (this.textureIndex == -999) {
			// no texture assigned: keep the current one
		} else {
			loadMode=1;
			// The index must lie inside textures, or this throws ArrayIndexOutOfBoundsException.
			this.activeTexture = textures[this.textureIndex];
			
		}
		
	}
};
