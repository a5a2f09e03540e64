package app.theme.layer;

import app.theme.Layer;

// A theme's colour material.
public class BaseLayer extends Layer {
}
