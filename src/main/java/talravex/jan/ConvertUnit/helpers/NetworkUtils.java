/*
 * Reports whether the system currently has an active network that is connected.
 */
package talravex.jan.ConvertUnit.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context){

        boolean connected = false;

        // Any exception while querying the ConnectivityManager leaves the result false, so callers
        // get true only when an active, connected network was found.
        try {
            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isConnected();
        } catch (Exception e){
            // Ignore
        }
        return connected;
    }
}
