/*
 * Provides one lazily created SecurePreferences instance; the Context given on the first call
 * builds it, and later Contexts are ignored.
 */
package talravex.jan.ConvertUnit.helpers;

import android.content.Context;

import com.securepreferences.SecurePreferences;

public class PreferencesHolder {
    private static SecurePreferences preferences;

    public static SecurePreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = new SecurePreferences(context);
        }
        return preferences;
    }
}
