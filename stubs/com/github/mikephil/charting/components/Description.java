// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. The description text of the chart; this stand-in has no text to show, so it
// draws nothing whether enabled or not.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
