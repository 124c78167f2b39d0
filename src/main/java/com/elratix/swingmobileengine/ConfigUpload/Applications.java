/*
 * JSON response body for the config server; Gson omits fields left null, so message and list
 * appear only when set.
 */
package com.elratix.swingmobileengine.ConfigUpload;

import java.util.ArrayList;

public class Applications
{
    public Applications()
    {
    }

    public boolean success = false;
    public String message = null;
    public ArrayList<ApplicationItem> applicationItems = null;
}
