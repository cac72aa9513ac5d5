/*
 * Opens this app's Play Store page; any failure to start it, such as no app to handle the link, is
 * printed and dropped.
 */
package talravex.jan.ConvertUnit.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class RateAppHelper {
    public static void rateApp(Activity activity) {
        // this app's store page
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
