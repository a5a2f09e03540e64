/*
 * Groups timeline items with a playback speed and view and projection matrices.
 */
package app.theme;

public class Scene {
	
	public float speed = 1;
	public TimelineItem[] items = null;
	public Matrix4 viewMatrix = null;
	public Matrix4 projMatrix = null;

};
