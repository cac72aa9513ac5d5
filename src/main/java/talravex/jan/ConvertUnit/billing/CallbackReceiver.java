/*
 * Passes every received broadcast to one callback and ignores the intent's action and extras.
 */
package talravex.jan.ConvertUnit.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallbackReceiver extends BroadcastReceiver {

    public interface ReceiverCallback {
        void onEvent();
    }

    private final ReceiverCallback listener;

    public CallbackReceiver(ReceiverCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener the receiver does nothing.
        if (listener != null) {
            listener.onEvent();
        }
    }
}
