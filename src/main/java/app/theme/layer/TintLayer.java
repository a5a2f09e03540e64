package app.theme.layer;

import app.theme.Color2;
import app.theme.Layer;

// A theme's multiply material: tint colour.
public class TintLayer extends Layer {
	/**
	 * Null until assigned; no default tint is given here.
	 */
	public Color2 tint;
}
