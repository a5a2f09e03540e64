/*
 * Mutable float 2D point that starts at the origin when built without arguments.
 */
package hl.productor.fxlib;

public class Point2f
{
	public static int poolSize = 8;
	
	public Point2f()
	{
		x = 0;
		y = 0;
	}
	
	public Point2f(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	
	public float x;
	public float y;
}
