/*
 * Abstract base for a layered effect that holds up to eight FxFrame slots plus an alpha and a
 * time. update only forwards the time to the subclass's render.
 */
package hl.productor.fxlib;

public abstract class FxLayer 
{
	static protected int MAX_LAYERS = 8;
	
	protected FxFrame[] layers;
	protected float alpha;
	protected float time;
	
	public FxLayer()
	{
		alpha = 0;
		time = 0;
		layers = new FxFrame[MAX_LAYERS];
	}
	
	public void setLayer(int idx,FxFrame layer)
	{
		// Out-of-range indexes fall back to slot 0 and overwrite it, so setLayer(8, f) replaces
		// layers[0].
		if(idx < 0 || idx >=MAX_LAYERS)
		{
			idx = 0;
		}
		this.layers[idx] = layer;
	}
	
	public void setTime(float t)
	{
		time = t;
	}
	
	public void setAlpha(float a)
	{
		alpha = a;
	}
	
	public void update(float t)
	{
		render(t);
	}
	
	abstract protected void render(float t);
	abstract public void bindSource(String name,String type);
}
