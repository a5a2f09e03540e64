/*
 * One timed element: applyTransforms builds its matrix, and compareTo orders items by ascending
 * time.
 */
package app.theme;

public class TimelineItem implements Comparable {
	
	public String name;
	public ElementType type;
	public int index = -1;
	public Stub data;
	public int groupId = -1;
	public Layer layer = null;
	public Matrix4 matrix = new Matrix4 ();
	public Vector3 position = new Vector3 ();
	public Color2 rotation = new Color2 ();
	public Vector3 scale = new Vector3 ();
	public float time = 0;
	public float speed = 1;
	public float weight = 1;
	
	public float delay = 0;
	public Curve[] curves = null;
	
	public boolean enabled = false;
	
	public void applyTransforms () {
		
		// This yields translate, then the quaternion rotation, then scale. scale starts at zero on
		// every axis, so set it first.
		matrix.setIdentity ();
		matrix.translate (position);
		matrix.setRotation(rotation);
		matrix.scale (scale);
		
	}
	
	@Override
	public int compareTo (Object object) {
		
		TimelineItem item = (TimelineItem)object;
		
		if (time > item.time) return 1;
		if (time < item.time) return -1;
		return 0;
		
	}
};
