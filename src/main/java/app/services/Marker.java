/*
 * Declares an empty interface with no methods.
 */
package app.services;

public interface Marker {
}
