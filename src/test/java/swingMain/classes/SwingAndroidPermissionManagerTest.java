/*
 * Starts the app the way the launcher does and checks the location permission request the main
 * activity makes at start. The first start must ask for fine and coarse location together, with
 * request code 410. After both permissions are granted on the application, a second start must ask
 * for nothing.
 */
package swingMain.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.elratix.swingmobile.SwingMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import swingMain.formsv4.SwingMobileMainActivity_v4;

@RunWith(RobolectricTestRunner.class)
public class SwingAndroidPermissionManagerTest {

    /**
     * Runs the launcher, takes the intent it started, and builds the main activity from that
     * intent so its startup sees what the launcher set. Idling the main looper lets posted startup
     * work, such as the permission request, run before the shadow is read.
     */
    private SwingMobileMainActivity_v4 startApp() {
        SwingMobile launcher = Robolectric.buildActivity(SwingMobile.class).setup().get();
        Intent main = shadowOf(launcher).getNextStartedActivity();
        SwingMobileMainActivity_v4 activity = Robolectric.buildActivity(SwingMobileMainActivity_v4.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startAsksForTheLocationUntilItIsGranted() {
        ShadowActivity.PermissionsRequest request = shadowOf(startApp()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                request.requestedPermissions);
        assertEquals(410, request.requestCode);

        // Permissions are granted on the shared application, so the next activity started in this
        // test sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A fresh activity finds both permissions granted and makes no request, so the last
        // requested permission is null.
        assertNull(shadowOf(startApp()).getLastRequestedPermission());
    }
}
