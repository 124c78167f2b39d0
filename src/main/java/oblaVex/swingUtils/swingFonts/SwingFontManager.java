package oblaVex.swingUtils.swingFonts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Class used to manage fonts easily
 *
 */

public class SwingFontManager {

    /**
     * The file extension for an OTF Font
     */
    private static final String FILE_EXT_OTF = "otf";

    /**
     * The file extension of a TTF Font
     */
    private static final String FILE_EXT_TTF = "ttf";

    /**
     * The List of fonts available in the assets folder
     */
    private static final List<String> ASSETS = new ArrayList<>();

    /**
     * The HashMap storing the fonts and their file names for faster usage
     */
    private static final HashMap<String, Typeface> FONTS = new HashMap<>();

    /**
     * Regular style to use as a Default, registered as Helvetica Regular
     */
    public static Typeface DEFAULT_REGULAR = Typeface.DEFAULT;

    /**
     * Bold Style to use as a Default, registered as Helvetica Bold
     */
    public static Typeface DEFAULT_BOLD = Typeface.DEFAULT_BOLD;

    /**
     * Initializes the Manager by giving it the registered {@link Typeface}
     * available in the application and corresponding to a specific file name
     *
     * @param context
     *            the context of the application fonts used by
     */
    public static void initFontManager(Context context) {
        // These entries hold the defaults as they are at init time. A later setDefaultFont does
        // not change what "Helvetica" resolves to. "Helvetica" and "Helvetica-Regular" are served
        // from here without any asset lookup.
        FONTS.put("Helvetica-Regular", DEFAULT_REGULAR);
        FONTS.put("Helvetica-Bold", DEFAULT_BOLD);

        // ASSETS is filled only here. Until this runs, every name not already cached resolves to
        // null. Calling it again appends duplicate names, which contains() ignores.
        createAssetList(context);
    }

    /**
     * Method used to create the assets list for handling only necessary
     * fonts
     *
     * @param context
     *            the context of the application fonts used by
     */
    private static void createAssetList(Context context) {
        try {
            final AssetManager manager = context.getAssets();
            // list() returns bare file names inside assets/fonts, such as "Roboto-Regular.ttf",
            // which isFontAvailable matches exactly. If it throws, the list stays empty and every
            // asset font resolves to null.
            ASSETS.addAll(Arrays.asList(manager.list("fonts")));
        } catch (IOException e) {
            Log.e("SwingMobile", "[SwingFontManager]{createAssetList}", e);
        }
    }

    /**
     * Method used to get a specific font according to a specific name
     *
     * @param fontName
     *            the font name associated to a font
     * @param context
     *            the context of the application use the fonts in
     * @return the font corresponding to the given name, or null if there is
     * none
     */
    public static Typeface getFont(String fontName, Context context) {

        if (fontName == null || fontName.isEmpty())
            return null;

        // A name without a style suffix defaults to the regular style.
        if (!fontName.contains("-")) {
            // For example, "Roboto" becomes "Roboto-Regular". A name with any hyphen is left as
            // given.
            fontName += "-Regular";
        }

        final Typeface font;
        // A name with no asset file is not cached, so the check runs again on every call and
        // returns null. A load that fails does cache null, so that name is not retried.
        if (!FONTS.containsKey(fontName)
                && isFontAvailable(fontName)) {
            font = loadFontFromAssets(fontName, context);
            FONTS.put(fontName, font);
        } else {
            font = FONTS.get(fontName);
        }

        return font;
    }

    /**
     * Method used to verify that the font is available within the assets folder.
     *
     * @param fontName
     *            the name associated to the font
     * @return true if there is a font with the given name.
     */
    private static boolean isFontAvailable(String fontName) {
        // Only an exact, case-sensitive match with a .ttf or .otf extension counts.
        return ASSETS.contains(fontName + "." + FILE_EXT_TTF)
                || ASSETS.contains(fontName + "." + FILE_EXT_OTF);
    }

    /**
     * Method used to load a font from assets according to the given fontName
     *
     * @param fontName
     *            the font name of the wanted font
     * @param context
     *            the context of the application using this font
     * @return a {@link Typeface} object
     */
    private static Typeface loadFontFromAssets(String fontName, Context context) {
        Typeface typeface = null;
        try {
            // When both extensions are present, the .ttf file is the one loaded.
            final String fileExtension = getFileExtension(fontName);
            typeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/" + fontName + "." + fileExtension);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return typeface;
    }

    /**
     * Method used to get a font file name according to a font name only
     *
     * @param fontName
     *            the name corresponding to a font
     * @return the complete font name with its file extension
     */
    public static String getFontNameWithExtension(String fontName) {
        if (fontName == null || fontName.isEmpty()) return "Roboto-Regular";
        if (!fontName.contains("-")) fontName += "-Regular";

        // For example, "Rubik" becomes "Rubik-Regular.otf", unless "Rubik-Regular.ttf" is listed.
        // OTF is returned even when neither file exists.
        return fontName + "." + getFileExtension(fontName);
    }

    /**
     * Method used to get the fileExtension to use according to a font name. By
     * default OTF.
     *
     * @param fontName
     *            the font name
     * @return the fileExtension to use
     */
    private static String getFileExtension(@Nonnull String fontName) {
        if (ASSETS.contains(fontName + "." + FILE_EXT_TTF)) {
            return FILE_EXT_TTF;
        }

        return FILE_EXT_OTF;
    }

    public static void setDefaultFont(Context context, String Defaultfont, String defaultBoldFont) {
        // getFont can return null for an empty or unknown name, or before init, so either default
        // may become null.
        SwingFontManager.DEFAULT_REGULAR = getFont(Defaultfont, context);
        SwingFontManager.DEFAULT_BOLD = getFont(defaultBoldFont, context);
    }
}
