package app.theme.layer;

import app.theme.Color2;
import app.theme.Layer;

// A theme's additive material: colour.
public class FillLayer extends Layer {
	/**
	 * Null until assigned; no default colour is given here.
	 */
	public Color2 color;
}
