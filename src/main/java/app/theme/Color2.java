package app.theme;

/** four floats: a colour (r, g, b, a) or a rotation quaternion */
public class Color2 {
	
	public float a = 0;
	public float b = 0;
	public float c = 0;
	public float d = 0;
	
	public Color2 ()
	{
		
	}
	
	public Color2 (float a, float b, float c, float d)
	{
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
	}

	public Color2(float[] v)
	{
		a=v[0];
		b=v[1];
		c=v[2];
		d=v[3];
	}
}
