/*
 * Receives progress updates as a float value from a running task.
 */
package ui.callbacks;

public interface ProgressCallback {
    void onProgress(float progress);
}
