/*
 * Lists a layer's blend modes; Layer starts at Default.
 */
package app.theme;

enum RenderMode {
	Default, Texture, BlendMultiply, BlendAdditive, Color, Matte
};
