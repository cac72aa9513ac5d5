package talravex.jan.ConvertUnit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.appcoins.billing.UnpaidWallet;
import com.appcoins.billing.WalletBilling;
import com.securepreferences.SecurePreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import talravex.jan.ConvertUnit.helpers.PreferencesHolder;

/** The device's part: a fresh preferences store, the wallet app, and starting screens. */
public final class Device {
    /**
     * Runs every AsyncTask; each fresh() replaces it.
     */
    private static PausedExecutorService background;

    /** A new device: no saved settings, background work run only by settle(). */
    public static Application fresh() throws Exception {
        // PreferencesHolder keeps the store in a static field; nulling it makes the next read open
        // a new store for this test.
        Field preferences = PreferencesHolder.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        background = new PausedExecutorService();
        // Tasks wait here until settle runs them, so tests decide when background work finishes.
        ShadowPausedAsyncTask.overrideExecutor(background);
        return RuntimeEnvironment.getApplication();
    }

    /** A wallet that opens its buy screen, so that a purchase flow stays open for the result a test plays. */
    public static class BuyScreenWallet extends UnpaidWallet {
        @Override
        public Bundle getBuyIntent(String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            // 0 is the OK code.
            answer.putInt(RESPONSE_CODE, 0);
            Intent buy = new Intent("com.appcoins.billing.BUY");
            answer.putParcelable(BUY_INTENT, PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, buy, PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    /** Installs the billing wallet stand-in as the device's wallet. */
    public static UnpaidWallet installWallet(Application app) {
        return installWallet(app, new UnpaidWallet());
    }

    public static UnpaidWallet installWallet(Application app, UnpaidWallet wallet) {
        // The client checks that the service resolves before binding, so the service is both
        // registered with the package manager and bound below.
        ComponentName component = new ComponentName(WalletBilling.WALLET_PACKAGE, "com.appcoins.billing.WalletService");
        ServiceInfo service = new ServiceInfo();
        service.packageName = component.getPackageName();
        service.name = component.getClassName();
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(WalletBilling.BIND_ACTION));
        Intent bind = new Intent(WalletBilling.BIND_ACTION).setPackage(WalletBilling.WALLET_PACKAGE);
        // Binding this intent hands back the given wallet as the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, wallet);
        return wallet;
    }

    /** Starts the manifest's launcher activity as the launcher would, and lets its start finish. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Application app) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest, so tests don't hard-code the launcher.
        Class<T> launcher = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(launcher, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the queued background work and the main thread's messages until both are idle. */
    public static void settle() {
        // Ten rounds let chains of work run out, such as a task whose main-thread callback queues
        // another task. A longer chain would stay queued.
        for (int i = 0; i < 10; i++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static SecurePreferences preferences() {
        return PreferencesHolder.getPreferences(RuntimeEnvironment.getApplication());
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list of the dialog shown last. */
    public static ListView dialogList() {
        return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
    }

    /** Row `position` of a list, as its adapter draws it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String rowText(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txtItem)).getText().toString();
    }

    /** Whether row `position` of the dialog's list is checked. */
    public static boolean checked(int position) {
        // A checked row draws its check at full opacity.
        return row(dialogList(), position).findViewById(R.id.imgCheck).getAlpha() == 1f;
    }

    public static void choose(int position) {
        ListView list = dialogList();
        // Passes no row view, so the click listener must not need it.
        list.performItemClick(null, position, position);
        settle();
    }
}
