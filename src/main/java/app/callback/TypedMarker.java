/*
 * Empty generic interface that declares no methods and only tags implementing types.
 */
package app.callback;

public interface TypedMarker<T> {
}
