/*
 * Holds the state of one control (value, image, frame, anchor, visibility, text options) and
 * pushes changes back to the control it belongs to. Most setters store the field and then call
 * swControl (updateValue, updateImage, updateFrame, updateDisplay), so setSwControl must run
 * before them or they throw NullPointerException. Tag, name, description, mask, length, inline and
 * password setters only store. The setInner variants store a value or image with no callback at
 * all.
 */
package telroRo;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

public class SwingControlProperties
{
    private SwingControlInterface swControl;
    private Bitmap image;
    private String value;
    /**
     * Derived, never set on its own: true only when value is non-null and non-empty, kept in step
     * by setValue and setInnerValue.
     */
    private boolean hasValue;
    private int x;
    private int y;
    private int width;
    private int height;
    private int anchor;
    private boolean visible = true;
    private boolean enabled = true;
    private Object tag;
    private String name;
    private String description;
    private String displayMask;
    private int maxTextLength;
    private boolean inlineEdition;
    private boolean password;
    private int noOrdre;
    private ViewGroup parentRef;

    public SwingControlInterface getSwControl()
    {
        return swControl;
    }

    public void setSwControl(SwingControlInterface swControl)
    {
        this.swControl = swControl;
    }

    public Bitmap getImage()
    {
        return image;
    }

    public void setImage(Bitmap image)
    {
        this.image = image;
        // Stored before the callback so any getImage call made during updateImage already sees the
        // new bitmap.
        swControl.updateImage();
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
        // An empty string gives false and "0" gives true.
        this.hasValue = (value != null) && (value.length() > 0);
        swControl.updateValue();
    }

    public boolean getHasValue()
    {
        return hasValue;
    }

    public boolean getVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        // GONE rather than INVISIBLE, so a hidden control gives up its layout space; the cast
        // throws ClassCastException unless swControl is an Android View.
        this.visible = visible;
        ((View)swControl).setVisibility(this.visible ? View.VISIBLE : View.GONE);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        swControl.updateDisplay();
    }

    public Object getTag()
    {
        return tag;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getX()
    {
        return x;
    }

    public void setX(int x)
    {
        this.x = x;
        // Each single-field setter notifies on every call, even with an unchanged value, so
        // setting x, y, width and height one by one triggers four updateFrame calls where setFrame
        // triggers at most one.
        swControl.updateFrame();
    }

    public int getY()
    {
        return y;
    }

    public void setY(int y)
    {
        this.y = y;
        swControl.updateFrame();
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(final int width)
    {
        this.width = width;
        swControl.updateFrame();
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(final int height)
    {
        this.height = height;
        swControl.updateFrame();
    }

    public void setFrame(int left, int top, int width, int height)
    {
        // Compared before the fields are overwritten so the control hears only of a real change;
        // setFrame(10, 20, 100, 40) called twice notifies once.
        boolean notify = (x != left) || (y != top) || (this.width != width) || (this.height != height);

        this.x = left;
        this.y = top;
        this.width = width;
        this.height = height;

        if (notify)
        {
            swControl.updateFrame();
        }
    }

    public int getAnchor()
    {
        return anchor;
    }

    public void setAnchor(int anchor)
    {
        this.anchor = anchor;
        swControl.updateDisplay();
    }

    public String getDisplayMask()
    {
        return displayMask;
    }

    public void setDisplayMask(String disMask)
    {
        this.displayMask = disMask;
    }

    public int getMaxTextLength()
    {
        return maxTextLength;
    }

    public void setMaxTextLength(int maxLength)
    {
        this.maxTextLength = maxLength;
    }

    public boolean isInlineEdition()
    {
        return inlineEdition;
    }

    public void setInlineEdition(boolean inline)
    {
        this.inlineEdition = inline;
    }

    public boolean isPassword()
    {
        return password;
    }

    public void setPassword(boolean password)
    {
        this.password = password;
    }

    /**
     * Unlike setImage, updateImage is not called, so the control is not told to redraw.
     */
    public void setInnerImage(Bitmap image)
    {
        this.image = image;
    }

    /**
     * Same hasValue rule as setValue, but updateValue is not called.
     */
    public void setInnerValue(String value)
    {
        this.value = value;
        this.hasValue = (value != null) && (value.length() > 0);
    }
}
