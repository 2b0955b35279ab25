/*
 * A final class that declares no fields or methods, so it carries no values.
 */
package com.garnevan.camera;

public final class Constants {
}
