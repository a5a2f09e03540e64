package app.theme.layer;

import app.theme.Color2;
import app.theme.Layer;

// A theme's colour material.
public class BaseLayer extends Layer {
	public Color2 color;
}
