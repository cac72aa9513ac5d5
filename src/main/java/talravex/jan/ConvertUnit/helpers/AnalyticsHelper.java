/*
 * Sends Firebase Analytics events for app actions through one lazily created FirebaseAnalytics
 * instance held in a static field. Every log method gets that instance through getAnalytics, so
 * the Context passed in only matters on the first call. Only the category event carries a
 * parameter; the other events send an empty Bundle.
 */
package talravex.jan.ConvertUnit.helpers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.Normalizer;

public class AnalyticsHelper {
    /**
     * Null until the first getAnalytics call, then reused by every later call, because the field
     * is static.
     */
    public static FirebaseAnalytics analytics;
    public static FirebaseAnalytics getAnalytics(Context context) {
        if (analytics == null){
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }
    /**
     * Strings of up to 35 characters are kept as they are, and longer ones are cut to their first
     * 35, so a 40-character name becomes 35 characters; null or empty input is returned unchanged.
     */
    private static String truncate(String text){
        if (!TextUtils.isEmpty(text) && text.length() >= 36){
            return text.substring(0, 35);
        }
        return text;
    }
    public static void logLaunchCategory(final Context context, final String category) {
        // NFD splits an accented letter into its base letter and a combining mark, and the regex
        // then drops every non-ASCII character, so "Énergie" becomes "Energie" while letters with
        // no ASCII base vanish entirely; category must be non-null because trim is called on it.
        String cleanName = Normalizer.normalize(category.trim(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, truncate(cleanName));
        getAnalytics(context).logEvent("launch_category", bundle);
    }

    public static void logAppLaunch(final Context context) {
        Bundle bundle = new Bundle();
        getAnalytics(context).logEvent("app_launch", bundle);
    }

    public static void logChangeDecimal(final Context context) {
        Bundle bundle = new Bundle();
        getAnalytics(context).logEvent("change_decimal", bundle);
    }

    public static void logChangeLanguage(final Context context) {
        Bundle bundle = new Bundle();
        getAnalytics(context).logEvent("change_language", bundle);
    }

    public static void logInappDialog(final Context context) {
        Bundle bundle = new Bundle();
        getAnalytics(context).logEvent("inapp_dialog", bundle);
    }

    public static void logMyUnlockDialog(final Context context) {
        Bundle bundle = new Bundle();
        getAnalytics(context).logEvent("my_unlock_dialog", bundle);

    }

    public static void logLaunchCategoryDialog(final Context context){
        Bundle bundle = new Bundle();
        getAnalytics(context).logEvent("launch_category_dialog", bundle);
    }

    public static void logLaunchSettings(final Context context){
        Bundle bundle = new Bundle();
        getAnalytics(context).logEvent("launch_settings", bundle);
    }
}
