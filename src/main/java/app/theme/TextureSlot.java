/*
 * Records a slot's index, file path, GL texture id and Texture.
 */
package app.theme;

public class TextureSlot {
	
	public int index = -1;
	public String path = "";
	public int textureId = -1;
	public Texture texture;
	
};
