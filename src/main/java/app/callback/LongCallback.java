/*
 * Callback type that reports progress as a single long value.
 */
package app.callback;

public interface LongCallback {
  void onProgress(long progress);
}
