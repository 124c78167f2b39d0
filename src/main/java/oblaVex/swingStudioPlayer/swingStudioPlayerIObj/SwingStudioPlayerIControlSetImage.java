package oblaVex.swingStudioPlayer.swingStudioPlayerIObj;

import android.graphics.Bitmap;

/**
 * Describes the image to give a control. The source tells how value is read ("sql", "theme",
 * "file", "direct", "base64" or ""); for "direct" the bitmap itself is passed in image. The size
 * mode stays null unless the script gives one.
 */
public class SwingStudioPlayerIControlSetImage {

    // *************************************
    // Proprietà
    // *************************************
    private String controlName;
    private String source;
    private String value;
    private String sizeMode;
    private Bitmap image;


    // *************************************
    // Getters di Proprietà
    // *************************************
    public String getControlName() {
        return controlName;
    }

    public String getSource() {
        return source;
    }

    public String getValue() {
        return value;
    }

    public String getSizeMode() {
        return sizeMode;
    }

    public Bitmap getImage() {
        return image;
    }


    // *************************************
    // Setters di Proprietà
    // *************************************
    public void setControlName(String value) {
        this.controlName = value;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSizeMode(String value) {
        this.sizeMode = value;
    }

    public void setImage(Bitmap value) {
        this.image = value;
    }
}
