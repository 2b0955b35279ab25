/*
 * Wraps the parent shutter listener's performCapture in a Runnable, so it can be handed to code
 * that runs Runnables later.
 */
package com.garnevan.camera;

class DelayedCaptureTask implements Runnable {
    final ShutterClickListener parent;

    DelayedCaptureTask(ShutterClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.performCapture();
    }
}
