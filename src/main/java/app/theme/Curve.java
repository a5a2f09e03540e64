package app.theme;

/**
 * One animated property sampled by time; type defaults to Unkown.
 */
public class Curve {
	public Property type = Property.Unkown;
	public float[] values = null;
	
	// Samples the curve linearly; past the end the last value is held.
	public float interpolate (float progress, float speed)
	{
		float position = progress * speed;
		
		int minIndex = (int)Math.floor (position);
		
		if (minIndex > values.length - 1) {
			return values[values.length - 1];
		}

		float percent = position - minIndex;
		// At the last index maxIndex clamps to itself.
		int maxIndex = Math.min (minIndex + 1, values.length - 1);
		
		float min = values[minIndex];
		float max = values[maxIndex];
		float value = min * (1.0f - percent) + max * percent;
		
		return value;
	}
};
