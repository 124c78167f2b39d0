package telroRo.swingGauge.classes;

/**
 * One range bound of the gauge: the value where a sector ends and the colour it is drawn in.
 * Color.TRANSPARENT keeps the colour of the previous sector. The values do not change once
 * created.
 */
public class SwingGaugeRangeData {

    private final float value;
    private final int color;

    public SwingGaugeRangeData(float value, int color) {
        this.value = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
