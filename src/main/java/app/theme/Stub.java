/*
 * Empty class; TimelineItem uses it as the type of its data field.
 */
package app.theme;

public class Stub {

}
