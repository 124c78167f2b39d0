package oblaVex.swingStudioPlayer.swingStudioPlayerTab;

/**
 * How a tab lays out its controls: autoscroll (the controls follow the tab width, the tab scrolls
 * vertically) or a fixed size given in pixels. A new instance is in autoscroll mode, which is what
 * a tab without configuration gets.
 */
public class SwingStudioPlayerTabDisplayMode {

    private boolean autoscroll;
    /**
     * Fixed size of the tab in pixels. Only meaningful when autoscroll is off.
     */
    private int width, height;

    public SwingStudioPlayerTabDisplayMode() {
        this.autoscroll = true;
        this.width = 0;
        this.height = 0;
    }

    public void setAutoscrollEnabled() {
        this.autoscroll = true;
    }

    /**
     * Switches to the fixed mode with the given size (pixels, already converted from dp).
     */
    public void setAutoscrollDisabled(int width, int height) {
        this.autoscroll = false;
        this.width = width;
        this.height = height;
    }

    public boolean isAutoscroll() {
        return autoscroll;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
