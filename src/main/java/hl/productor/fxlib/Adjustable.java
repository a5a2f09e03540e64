/*
 * Contract for effects that can be reset and tuned by an alpha value and a strength value.
 */
package hl.productor.fxlib;

public interface Adjustable {
	public void reset();
	public void setAlpha(float alpha);
	public void setStrength(float strength);
}
