/*
 * Loads the two Roboto typefaces from the app's assets and keeps each one in a static cache, so
 * each is created at most once per process. The Context is read only on the first request for a
 * given name.
 */
package talravex.jan.ConvertUnit.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontLoader {
    static Map<String, String> fontPaths = new HashMap<>();
    private static Map<String, Typeface> typefaceCache;

    static {
        typefaceCache = new HashMap<>();
        fontPaths.put("Medium", "fonts/Roboto-Medium.ttf");
        fontPaths.put("Regular", "fonts/Roboto-Regular.ttf");
    }

    public static Typeface getMediumFont(Context context) {
        return loadTypeface(context, "Medium");
    }

    private static Typeface loadTypeface(Context context, String typefaceName) {
        String fontPath = fontPaths.get(typefaceName);
        // The first request for a name creates the Typeface from its asset path; later calls
        // return the cached object.
        if (!typefaceCache.containsKey(typefaceName)) {
            typefaceCache.put(typefaceName, Typeface.createFromAsset(context.getAssets(), fontPath));
        }
        return typefaceCache.get(typefaceName);
    }

    public static Typeface getRegularFont(Context context) {
        return loadTypeface(context, "Regular");
    }
}
