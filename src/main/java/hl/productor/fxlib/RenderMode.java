/*
 * Separates rendering for on-screen preview from rendering for output.
 */
package hl.productor.fxlib;

public enum RenderMode {
	Preview,
	Output
}
