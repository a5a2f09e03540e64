/*
 * Holds one public int, value, which starts at zero.
 */
package app.theme;

public class Counter {
	public int value;
};
