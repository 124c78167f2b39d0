/*
 * Reflects over the library's R.string ids and checks each one against the resources of the
 * Robolectric application.
 */
package com.elratix.socketmobilelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The hand-written R of the scanner library keeps its numeric ids: each resolves to its own string. */
@RunWith(RobolectricTestRunner.class)
public class SocketMobileStringsTest {

    @Test
    public void fixedIdsResolveToTheirStrings() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Reflection reaches every public field, so an id added later is checked without editing
        // this test.
        for (Field field : R.string.class.getFields()) {
            // The ids are static fields, so no instance is passed.
            int id = field.getInt(null);
            assertEquals(field.getName(), resources.getResourceEntryName(id));
            // The field name serves as the failure message, naming the id whose string is empty.
            assertFalse(field.getName(), resources.getString(id).isEmpty());
        }
        assertEquals("Pair to scanner", resources.getString(R.string.pair_to_scanner));
    }
}
