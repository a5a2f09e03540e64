/*
 * Something that builds or draws its GL content in render and reports through isReady whether that
 * content exists.
 */
package hl.productor.fxlib;

public interface Renderable {
	public boolean isReady();
	public void render();
}
