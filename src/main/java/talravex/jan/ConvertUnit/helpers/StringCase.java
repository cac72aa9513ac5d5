/*
 * Upper-cases the first character of a string with the default locale, so "meter" becomes "Meter";
 * null or empty input is returned as is.
 */
package talravex.jan.ConvertUnit.helpers;

import android.text.TextUtils;

public class StringCase {
    public static String capitalizeFirst(String text) {
        if (!TextUtils.isEmpty(text)) {
            return text.substring(0,1).toUpperCase() + text.substring(1);
        } else {
            return text;
        }
    }
}
