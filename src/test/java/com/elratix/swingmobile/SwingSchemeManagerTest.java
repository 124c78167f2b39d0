package com.elratix.swingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobileengine.SwingMobileAutoStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SwingSchemeManagerTest {

    @Test
    public void autostartLinkOpensTheAppWithProjectLoginAndVariables() {
        // Cleared first so the assertions see only what this link sets, not a value an earlier
        // test left in the shared static.
        SwingMobileApplication.autoStart = null;
        // The customer value is percent-encoded UTF-8, so the expected map holds it decoded as
        // "Céline".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "swingmobile://open?action=autostart&project=DEMO&login=ADMIN&password=Admin123&language=FR&customer=C%C3%A9line"));

        SwingSchemeManager schemeManager = Robolectric.buildActivity(SwingSchemeManager.class, link).setup().get();
        // The link reaches the application through its local broadcast.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(schemeManager.isFinishing());
        assertEquals(SwingMobile.class.getName(), shadowOf(schemeManager).getNextStartedActivity().getComponent().getClassName());
        SwingMobileAutoStart autoStart = SwingMobileApplication.autoStart;
        assertEquals("DEMO", autoStart.getProject());
        assertEquals("ADMIN", autoStart.getLogin());
        assertEquals("Admin123", autoStart.getPassword());
        assertEquals("FR", autoStart.getLanguage());
        assertEquals(Collections.singletonMap("customer", "Céline"), autoStart.getVariables());
        // Reset so later tests start with no auto-start pending.
        SwingMobileApplication.autoStart = null;
    }
}
