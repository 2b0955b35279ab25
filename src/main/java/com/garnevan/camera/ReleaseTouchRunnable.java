/*
 * Clears touchActive when run; HideAnimationListener posts it 100 ms after the focus square is
 * hidden.
 */
package com.garnevan.camera;

class ReleaseTouchRunnable implements Runnable {
    final HideAnimationListener owner;

    ReleaseTouchRunnable(HideAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.touchActive = false;
    }
}
