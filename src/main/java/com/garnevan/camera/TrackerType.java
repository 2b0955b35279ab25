/*
 * Names three tracker kinds as constants with no fields or behavior.
 */
package com.garnevan.camera;

public enum TrackerType {
    APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
}
