package com.garnevan.camera;

/**
 * Build settings. Analytics events are sent only when DEBUG_MODE is false.
 */
public final class AppConfig {
    public static final boolean DEBUG_MODE = false;
}
