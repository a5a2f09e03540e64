/*
 * A 2D float pair, zero by default; Layer uses it for offset and scale.
 */
package app.theme;

public class Vector2 {

	public float x = 0;
	public float y = 0;
	
	public Vector2 ()
	{
		
	}
	
	public Vector2 (float x, float y)
	{
		this.x = x;
		this.y = y;
	}
};
