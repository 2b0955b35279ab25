package com.garnevan.camera;

import java.io.File;

public interface OnFileSavedListener {

    /**
     * Runs on whichever thread ran the saver. The file is null when it could not be written.
     */
    void onFileSaved(File file);
}
