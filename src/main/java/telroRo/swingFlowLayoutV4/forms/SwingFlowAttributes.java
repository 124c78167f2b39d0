/*
 * Holds per-view flow data for SwingFlowLayoutV4. The layout reads the weight to size a view as a
 * share of twelve parts and stores calculatedWidth on nested flow layouts.
 */
package telroRo.swingFlowLayoutV4.forms;

public class SwingFlowAttributes {
    private String name;
    private float weight;
    private float weightSum;
    private boolean isLast = false;
    /**
     * Stays 0 until a nested layout is sized, and its children then use it. For example, a
     * calculated width of 400 and a weight of 3 give 100.
     */
    private int calculatedWidth;

    public SwingFlowAttributes(String name, float weight, float weightSum) {
        this.name = name;
        this.weight = weight;
        this.weightSum = weightSum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCalculatedWidth() {
        return calculatedWidth;
    }

    public void setCalculatedWidth(int width) {
        this.calculatedWidth = width;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getWeightSum() {
        return weightSum;
    }

    public void setWeightSum(float weightSum) {
        this.weightSum = weightSum;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }
}
