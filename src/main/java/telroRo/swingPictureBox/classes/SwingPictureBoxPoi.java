package telroRo.swingPictureBox.classes;

import android.graphics.RectF;

/**
 * Point of interest of a picture box: a key, an optional image code ("" for none), an optional
 * background colour, and an area given by its centre and size in view pixels. The area is kept in
 * step with every setter.
 */
public class SwingPictureBoxPoi
{
    private final String key;
    private String codeImage;
    private Integer color;
    private int xCenter;
    private int yCenter;
    private int width;
    private int height;
    private final RectF area = new RectF();

    public SwingPictureBoxPoi(String key, String codeImage, Integer color, int xCenter, int yCenter, int width, int height)
    {
        this.key = key;
        this.codeImage = codeImage != null ? codeImage : "";
        this.color = color;
        this.xCenter = xCenter;
        this.yCenter = yCenter;
        this.width = width;
        this.height = height;
        updateArea();
    }

    private void updateArea()
    {
        area.set(xCenter - width / 2f, yCenter - height / 2f, xCenter + width / 2f, yCenter + height / 2f);
    }

    public String getKey()
    {
        return key;
    }

    public String getCodeImage()
    {
        return codeImage;
    }

    public void setCodeImage(String codeImage)
    {
        this.codeImage = codeImage != null ? codeImage : "";
    }

    public Integer getColor()
    {
        return color;
    }

    public void setColor(Integer color)
    {
        this.color = color;
    }

    public int getXCenter()
    {
        return xCenter;
    }

    public void setXCenter(int xCenter)
    {
        this.xCenter = xCenter;
        updateArea();
    }

    public int getYCenter()
    {
        return yCenter;
    }

    public void setYCenter(int yCenter)
    {
        this.yCenter = yCenter;
        updateArea();
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
        updateArea();
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
        updateArea();
    }

    /**
     * Area of the POI in view pixels.
     */
    public RectF getArea()
    {
        return area;
    }

    public boolean contains(float x, float y)
    {
        return area.contains(x, y);
    }
}
