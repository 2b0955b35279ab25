package com.garnevan.camera;

import java.io.File;

public interface OnFileSavedListener {

    /**
     * Runs on whichever thread ran the saver. The file may not exist.
     */
    void onFileSaved(File file);
}
