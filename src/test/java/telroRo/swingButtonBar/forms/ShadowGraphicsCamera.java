package telroRo.swingButtonBar.forms;

import android.graphics.Camera;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stands in for the device's 3D camera, android.graphics.Camera: its methods are native, and
 * under Robolectric nothing answers them (getMatrix leaves the matrix as it was), so the button
 * bar (SwingButtonBarView) would draw all its items at one place. This one does what SwingButtonBarView
 * uses: save / restore, translate, the rotations about the three axes, getMatrix.
 *
 * As Camera is documented: the camera is at (0, 0, -8) inches (72 pixels to the inch) and looks at
 * the origin. Its 3D space has x to the right, y up and z away from the camera: a point (u, v) of
 * the canvas is (u, -v, 0) there. Each translation or rotation given applies to the points before
 * the ones given earlier (as on a Canvas: translate then rotate turns the point, then moves it), and
 * getMatrix gives the 2D projective matrix that takes a canvas point to where the camera sees the
 * moved point on the plane z = 0.
 */
@Implements(Camera.class)
public class ShadowGraphicsCamera {
    private static final float DISTANCE = 8 * 72;

    /** The transformation of the points, rows x, y, z of [rotation | translation]. */
    private float[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};
    private final Deque<float[]> saved = new ArrayDeque<>();

    @Implementation
    protected void save() {
        saved.push(m.clone());
    }

    @Implementation
    protected void restore() {
        m = saved.pop();
    }

    @Implementation
    protected void translate(float x, float y, float z) {
        for (int row = 0; row < 12; row += 4) {
            m[row + 3] += m[row] * x + m[row + 1] * y + m[row + 2] * z;
        }
    }

    @Implementation
    protected void rotateX(float degrees) {
        rotate(1, 2, degrees);
    }

    @Implementation
    protected void rotateY(float degrees) {
        rotate(0, 2, degrees);
    }

    @Implementation
    protected void rotateZ(float degrees) {
        rotate(0, 1, degrees);
    }

    /**
     * Turns the points by the angle from axis a toward axis b: a' = a cos - b sin, b' = a sin + b cos.
     * rotateY(30) takes the right side away from the camera, rotateX(30) the bottom towards it (as
     * a View's rotationY and rotationX do), rotateZ(30) turns counter-clockwise on the screen.
     */
    private void rotate(int a, int b, float degrees) {
        float cos = (float) Math.cos(Math.toRadians(degrees));
        float sin = (float) Math.sin(Math.toRadians(degrees));
        for (int row = 0; row < 12; row += 4) {
            float along = m[row + a];
            float across = m[row + b];
            m[row + a] = along * cos + across * sin;
            m[row + b] = across * cos - along * sin;
        }
    }

    /**
     * The moved point P of the canvas point (u, v) is seen on the plane z = 0 at
     * (Px, Py) * DISTANCE / (Pz + DISTANCE), the canvas point (Px, -Py) over (Pz + DISTANCE) / DISTANCE.
     */
    @Implementation
    protected void getMatrix(Matrix matrix) {
        matrix.setValues(new float[]{
                m[0], -m[1], m[3],
                -m[4], m[5], -m[7],
                m[8] / DISTANCE, -m[9] / DISTANCE, (m[11] + DISTANCE) / DISTANCE});
    }
}
