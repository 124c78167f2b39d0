package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's GPU under Robolectric, which has no native EGL: this class comes before
 * android-all's on the test class path and hands out no EGL instance, so
 * SwingDeviceInfo.OpenGLinitMaxTextureSizeSupported takes its own fallback (2048).
 */
public abstract class EGLContext {

    public static EGL getEGL() {
        return null;
    }

    public abstract GL getGL();
}
