/*
 * Names the channels a curve can drive; Curve starts at Unkown.
 */
package app.theme;

enum Property {
	PositionX, PositionY, PositionZ, RotationX, RotationY, RotationZ, RotationW, ScaleX, ScaleY, ScaleZ, SpritePosition, ColorR, ColorG, ColorB, ColorA, Unkown
};
