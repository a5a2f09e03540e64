/*
 * A 3D point of three floats; sizeBytes is their 3 × 4 bytes.
 */
package hl.productor.fxlib;

public class Vertex3
{
	public static int sizeBytes = 12;
	
	public Vertex3(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public float x;
	public float y;
	public float z;
}
