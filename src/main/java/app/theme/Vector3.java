/*
 * A 3D float triple, zero by default.
 */
package app.theme;

public class Vector3 {
	
	public float x = 0;
	public float y = 0;
	public float z = 0;
	
	public Vector3 ()
	{
		
	}
	
	public Vector3 (float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}


	/**
	 * Reads only the first three elements, so v needs at least three.
	 */
	public Vector3(float[] v)
	{
		x=v[0];
		y=v[1];
		z=v[2];
	}
	
};
