package swingMain.formsv4;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.Locale;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Checks on inflated layouts shared by the layout tests: the views a class looks up are there,
 * of the type it casts them to.
 */
public final class LayoutChecks {

    private LayoutChecks() {
    }

    /** Pairs of (view id, class): each id is found under root and is an instance of its class. */
    public static void assertViews(View root, Object... idsAndTypes) {
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            int id = (Integer) idsAndTypes[i];
            String name = root.getResources().getResourceEntryName(id);
            View view = root.findViewById(id);
            assertNotNull(name + " missing", view);
            assertTrue(name + " is a " + view.getClass().getName(), ((Class<?>) idsAndTypes[i + 1]).isInstance(view));
        }
    }

    /** The first view of the given class under root (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The design, the solution, the chosen language and the default fonts are kept in statics
     * that outlive a test: back to what the launcher and the device give.
     */
    public static void resetDesignAndLanguage() {
        SwingMobileApplication.weavy = false;
        SwingMobileApplication.setParameter("SOLUTION", "SWS4");
        SwingLanguage.getInstance().setCodeLanguage(Locale.getDefault().getLanguage().toUpperCase());
        SwingFontManager.DEFAULT_REGULAR = Typeface.DEFAULT;
        SwingFontManager.DEFAULT_BOLD = Typeface.DEFAULT_BOLD;
    }
}
