package app.theme.layer;

import app.theme.Color2;
import app.theme.Layer;

// A theme's matte material: matte texture id and colour.
public class MaskLayer extends Layer {
	/**
	 * Stays -1 until a matte texture id is assigned.
	 */
	public int index = -1;
	public Color2 color;
}
