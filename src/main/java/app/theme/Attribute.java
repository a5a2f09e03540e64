/*
 * Holds a text label paired with a float weight, starting empty and zero.
 */
package app.theme;

public class Attribute {
	public String label = "";
	public float weight = 0;
};
