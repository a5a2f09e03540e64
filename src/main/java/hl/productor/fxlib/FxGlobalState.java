package hl.productor.fxlib;

import app.theme.Texture;

// Resets the GL state shared by all effects: deletes the theme textures still pending.
public class FxGlobalState {
	/**
	 * Theme textures go first, then GLEnvState's state.
	 */
	public static void reset() {
		Texture.deleteTextures();
		GLEnvState.release();
	}
}
