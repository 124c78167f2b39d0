package com.esafirm.imagepicker.features;

/**
 * Whether a pick returns to the caller by itself. NONE: it never does; the picked images are
 * returned when the user confirms them.
 */
public enum ReturnMode {
    NONE
}
