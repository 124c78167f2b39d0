/*
 * Orders items by time or by name, each descending or ascending.
 */
package com.esafirm.imagepicker.features;

public enum SortOrder {

    TIME_DESC,
    TIME_ASC,

    NAME_DESC,
    NAME_ASC
}
