/*
 * Checks that variables are stored with an optional group or view, that a lookup by name ignores
 * letter case, and that deleting the entry tied to a view still leaves the grouped entry
 * reachable.
 */
package oblaVex.swingShell.swingShellVariable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwingShellVariableTest {

    @Test
    public void variablesAreFoundByCodeGroupAndViewAndDeleted() {
        SwingShellVariable variables = new SwingShellVariable();
        View form = new View(RuntimeEnvironment.getApplication());

        // The three names differ only in letter case, yet all three adds succeed, and each later
        // lookup finds them whatever case it uses.
        assertTrue(variables.addVariable("Customer", "C001", "author", null));
        assertTrue(variables.addVariable("customer", "C002", "GRP", "author", null));
        assertTrue(variables.addVariable("CUSTOMER", "C003", "author", form));

        // With no group or view given, the expected value is C003, the one added last.
        assertEquals("C003", variables.getVariable("customer"));
        assertEquals("C002", variables.getVariable("Customer", "GRP"));
        assertEquals("C003", variables.getVariable("customer", form));
        assertNull(variables.getVariable("unknown"));

        // Only the entry tied to the form goes, so the lookup by group still returns C002.
        assertTrue(variables.deleteVariable("customer", form));
        assertEquals("C002", variables.getVariable("customer", "GRP"));
        // This six-argument add is expected to be refused.
        assertFalse(variables.addVariable("customer", "C004", null, "NOENV", "author", null));
    }
}
