package app.theme.layer;

import app.theme.Color2;
import app.theme.Vector2;
import app.theme.Layer;

// A theme's texture material: mask id, colour, mask offset and scale.
public class AnimatedLayer extends Layer {
	/**
	 * Stays -1 until a mask id is assigned.
	 */
	public int index = -1;
	public Color2 color;
	public Vector2 position2 = new Vector2();
	/**
	 * Starts at 1,1 so an unset layer keeps the mask's own size.
	 */
	public Vector2 scaleVector = new Vector2(1, 1);
}
