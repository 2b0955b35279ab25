/*
 * A no-argument callback that a caller invokes to signal that some work has finished.
 */
package com.garnevan.camera;

public interface CompletionCallback {
    void onComplete();
}
