/*
 * Holds one application's id and display label for the JSON application list.
 */
package com.elratix.swingmobileengine.ConfigUpload;

public class ApplicationItem
{
    public String id;
    public String label;

    public ApplicationItem(String id, String label)
    {
        this.id = id;
        this.label = label;
    }
}
