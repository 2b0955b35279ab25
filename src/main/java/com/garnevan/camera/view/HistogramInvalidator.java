/*
 * Runnable that redraws a HistogramView on whichever thread runs it.
 */
package com.garnevan.camera.view;

class HistogramInvalidator implements Runnable {
    final HistogramView view;

    HistogramInvalidator(HistogramView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
