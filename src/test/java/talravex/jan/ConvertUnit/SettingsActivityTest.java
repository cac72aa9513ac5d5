/*
 * Drives the settings screen as a user reaches it, by tapping the converter's settings icon or buy
 * banner and starting SettingsActivity with the intent the converter sent. Each test checks what a
 * choice writes to the shared preferences and what a later converter or settings start shows from
 * them. Wallet tests install the unpaid wallet or a buy-screen wallet, then feed results or
 * broadcasts and read the unlock flag. Every test starts from Device.fresh(), so preferences begin
 * at their defaults.
 */
package talravex.jan.ConvertUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talravex.jan.ConvertUnit.Device.checked;
import static talravex.jan.ConvertUnit.Device.choose;
import static talravex.jan.ConvertUnit.Device.dialogList;
import static talravex.jan.ConvertUnit.Device.preferences;
import static talravex.jan.ConvertUnit.Device.tap;
import static talravex.jan.ConvertUnit.Device.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appcoins.billing.UnpaidWallet;
import com.appcoins.billing.WalletBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import talravex.jan.ConvertUnit.activities.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.fresh();
    }

    @After
    public void tearDown() {
        // the converter's start sets the default locale from the saved language
        Locale.setDefault(Locale.US);
    }

    /** Opens Settings as the app does: from the converter's settings icon or its buy banner. */
    private Activity openSettings(int from) throws Exception {
        Activity converter = Device.launch(app);
        tap(converter, from);
        // Settings gets the exact intent the converter started for a result, extras included.
        Intent intent = shadowOf(converter).getNextStartedActivityForResult().intent;
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Work posted while the screen starts, such as billing setup, is settled before a test
        // taps anything.
        Device.settle();
        return settings;
    }

    private static boolean fullscreen(Activity activity) {
        // Tests only the fullscreen bit, since the window may carry other flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void openShowsTheChosenSettings() throws Exception {
        Activity settings = openSettings(R.id.imgSettings);
        // A fresh app shows English, 3 decimals and fullscreen off.
        assertEquals("English", text(settings, R.id.txtLanguage));
        assertEquals("3", text(settings, R.id.txtDecimal));
        ImageView check = settings.findViewById(R.id.checkFullscreen);
        assertEquals(R.drawable.icon_checkbox_no, shadowOf(check.getDrawable()).getCreatedFromResId());
        // The analytics class writes each event to the log under its tag as "event name params",
        // so the event name is found by a substring match.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("launch_settings")));
    }

    @Test
    public void fullscreenToggleAppliesAtTheNextStart() throws Exception {
        Activity settings = openSettings(R.id.imgSettings);
        // The screen was started before the toggle, so it is not fullscreen.
        assertFalse(fullscreen(settings));
        tap(settings, R.id.ltSettFullscreen);
        assertTrue(preferences().getBoolean("fullscreen", false));
        ImageView check = settings.findViewById(R.id.checkFullscreen);
        assertEquals(R.drawable.icon_checkbox_yes, shadowOf(check.getDrawable()).getCreatedFromResId());

        // Only screens started after the preference is written come up fullscreen.
        assertTrue(fullscreen(Device.launch(app)));
        assertTrue(fullscreen(openSettings(R.id.imgSettings)));
        // Tapping the same row again flips the stored value back to false, so the row toggles.
        tap(settings, R.id.ltSettFullscreen);
        assertFalse(preferences().getBoolean("fullscreen", true));
    }

    @Test
    public void languageChoiceIsUsedAtTheNextStart() throws Exception {
        Activity settings = openSettings(R.id.imgSettings);
        tap(settings, R.id.ltSettLanguage);
        ListView list = dialogList();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Deutsch", Device.rowText(list, 1));
        // The current language, English, is row 0 and is the checked one.
        assertTrue(checked(0));
        assertFalse(checked(1));
        ImageView english = Device.row(list, 0).findViewById(R.id.imgFlag);
        ImageView german = Device.row(list, 1).findViewById(R.id.imgFlag);
        assertEquals(R.drawable.flag_en, shadowOf(english.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.flag_de, shadowOf(german.getDrawable()).getCreatedFromResId());

        // Choosing saves "de", shows the restart toast and updates the label, but the open screen
        // is not rebuilt in German.
        choose(1);
        assertEquals("de", preferences().getString("LANGUAGE_ID", ""));
        assertEquals(app.getString(R.string.restart), ShadowToast.getTextOfLatestToast());
        assertEquals("Deutsch", text(settings, R.id.txtLanguage));

        Activity converter = Device.launch(app);
        // A new converter start reads the saved language and shows German text; tearDown then
        // restores the default locale.
        assertEquals("Temperatur", text(converter, R.id.txtTitle));
    }

    @Test
    public void decimalsChoiceLimitsTheResult() throws Exception {
        Activity settings = openSettings(R.id.imgSettings);
        tap(settings, R.id.ltSettDecimal);
        // Row index equals the decimal count: the default of 3 is row 3, so choosing row 1 stores
        // 1.
        assertTrue(checked(3));
        choose(1);
        assertEquals(1, preferences().getInt("DECIMAL_ID", 3));
        assertEquals("1", text(settings, R.id.txtDecimal));

        Activity converter = Device.launch(app);
        // With one decimal the converter's shown result has a single digit after the separator.
        assertEquals("-272,1", text(converter, R.id.textOutput));
    }

    @Test
    public void linksOpenTheirPages() throws Exception {
        Activity settings = openSettings(R.id.imgSettings);
        int[] rows = {R.id.ltSettRate, R.id.ltSettOtherApps, R.id.ltSettOtherGames, R.id.ltSettAuthor};
        // Pages pair with rows by index; each check looks only at how the data string ends.
        String[] pages = {"details?id=talravex.jan.ConvertUnit", "id=Example+Developer", "id=Example+Studio", "http://author.example/"};
        for (int i = 0; i < rows.length; i++) {
            tap(settings, rows[i]);
            Intent page = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // The data string is also the failure message, so a wrong page shows which one opened.
            assertTrue(page.getDataString(), page.getDataString().endsWith(pages[i]));
        }
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        Activity settings = openSettings(R.id.imgSettings);
        tap(settings, R.id.imgBack);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void unlockRunsThePurchaseFlow() throws Exception {
        Device.installWallet(app);
        Activity settings = openSettings(R.id.imgSettings);

        // unpaid: nothing changes
        tap(settings, R.id.ltSettUnlock);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing OK in the unlock dialog starts the purchase; the unpaid wallet cancels it, so
        // no flag is set and no toast shows.
        dialog.findViewById(R.id.btnOk).performClick();
        Device.settle();
        assertFalse(preferences().getBoolean("unlockedAppBool", false));
        assertNull(ShadowToast.getLatestToast());

        // the wallet returns a purchase
        Device.installWallet(app, new Device.BuyScreenWallet());
        settings = openSettings(R.id.imgSettings);
        tap(settings, R.id.ltSettUnlock);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
        Intent result = new Intent();
        result.putExtra(WalletBilling.RESPONSE_CODE, 0);
        result.putExtra(WalletBilling.INAPP_PURCHASE_DATA, "{\"productId\":\"unlock_app\",\"purchaseToken\":\"t\"}");
        // This relies on the screen having started the flow under request code 10001; the result
        // holds a valid unlock_app purchase.
        shadowOf(settings).callOnActivityResult(10001, Activity.RESULT_OK, result);
        assertTrue(preferences().getBoolean("unlockedAppBool", false));
        assertEquals(app.getString(R.string.unlock_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchasesUpdatedBroadcastQueriesAgain() throws Exception {
        UnpaidWallet wallet = Device.installWallet(app);
        openSettings(R.id.imgSettings);
        assertFalse(preferences().getBoolean("unlockedAppBool", false));

        // The wallet returns purchases only for a matching package name, so the app's own name is
        // used.
        wallet.addPurchase(app.getPackageName(), "unlock_app");
        app.sendBroadcast(new Intent("com.appcoins.billing.PURCHASES_UPDATED"));
        // After the broadcast the screen queries purchases again, and the settled query finds
        // unlock_app and sets the flag.
        Device.settle();
        assertTrue(preferences().getBoolean("unlockedAppBool", false));
    }

    @Test
    public void buyBannerOpensTheUnlockDialog() throws Exception {
        Device.installWallet(app);
        // The counter is written before the converter starts so its launch reads that value.
        preferences().edit().putInt("DIALOG_UNLOCK_COUNTER", 4).commit();
        // Clearing earlier dialogs makes sure the latest dialog checked below comes from this
        // opening.
        ShadowAlertDialog.reset();
        Activity settings = openSettings(R.id.ltBottomCntBuy);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Unlock the app once: no more ads and no more prompts.", ((TextView) dialog.findViewById(R.id.txtDesc)).getText().toString());
        // The banner path opens the dialog over settings and leaves the screen running.
        assertFalse(settings.isFinishing());
    }
}
