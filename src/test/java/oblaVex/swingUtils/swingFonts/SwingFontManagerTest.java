package oblaVex.swingUtils.swingFonts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import telroRo.swingTreeView.forms.SwingTreeViewDropToRoot;

/**
 * The fonts the code names are in assets/fonts and load through SwingFontManager; an icon font
 * draws the glyph its view shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwingFontManagerTest {

    @Test
    public void namedFontsLoadFromAssets() {
        Context context = RuntimeEnvironment.getApplication();
        SwingFontManager.initFontManager(context);
        // The theme and form fonts, the icon fonts, and the families of the font picker.
        String[] names = {"OpenSans-Regular", "OpenSans-SemiBold", "OpenSans-Bold", "fa-solid-900", "fa-regular-400",
                "AnonymousPro", "ArchivoNarrow", "ComicNeue", "CormorantGaramond", "Montserrat", "PT_Serif", "Roboto", "Rubik"};
        for (String name : names) {
            assertNotNull(name, SwingFontManager.getFont(name, context));
        }
        assertNull(SwingFontManager.getFont("Unknown", context));

        // The tree view's drop zone shows its "to root" icon in the solid icon font.
        TextView icon = new SwingTreeViewDropToRoot(context).findViewById(R.id.treeview_to_root_icon);
        assertTrue(icon.getPaint().hasGlyph(icon.getText().toString()));
    }
}
