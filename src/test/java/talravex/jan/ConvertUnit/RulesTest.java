/*
 * Checks the small rule-bearing classes of the app one by one: API call status, promo text lookup,
 * font loading, billing result messages and purchase JSON parsing. It ends by driving a
 * BillingClient through setup, inventory queries and purchase flows against no wallet, an unpaid
 * wallet and a wallet with a buy screen. The results and purchases lists gather what the listeners
 * report, so each index below counts callbacks in the order they arrived.
 */
package talravex.jan.ConvertUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.appcoins.billing.WalletBilling;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import talravex.jan.ConvertUnit.billing.BillingClient;
import talravex.jan.ConvertUnit.billing.BillingResult;
import talravex.jan.ConvertUnit.billing.Purchase;
import talravex.jan.ConvertUnit.helpers.FontLoader;
import talravex.jan.ConvertUnit.model.ApiCall;
import talravex.jan.ConvertUnit.model.PromoConfig;
import talravex.jan.ConvertUnit.model.PromoText;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void apiCallSucceedsOnlyOn2xx() {
        // Success depends on the second argument alone: 199 and 304 fail, 200 and 299 pass, and a
        // first argument of 402 does not change the outcome.
        assertFalse(new ApiCall(200, 199).isSuccess());
        assertTrue(new ApiCall(402, 200).isSuccess());
        assertTrue(new ApiCall(200, 299).isSuccess());
        assertFalse(new ApiCall(200, 304).isSuccess());
    }

    /**
     * Builds a text with only the two fields the lookup reads; a flag of 1 marks a default, 0 and
     * 2 do not count as one.
     */
    private static PromoText text(String language, int defaultFlag) {
        PromoText text = new PromoText();
        text.setLanguage(language);
        text.setDefault(defaultFlag);
        return text;
    }

    @Test
    public void promoTextPrefersTheLanguageThenTheDefault() {
        PromoText english = text("en", 1);
        PromoText german = text("de", 0);
        PromoText otherDefault = text("", 1);
        PromoConfig config = new PromoConfig();
        config.setPromoTexts(new PromoText[]{english, german, otherDefault});
        // An exact language match wins even when its flag is 0.
        assertSame(german, config.findPromoText("de"));
        // For "fr" two texts carry flag 1, and the one returned is the last in the array, the one
        // with an empty language, not english.
        assertSame(otherDefault, config.findPromoText("fr"));

        config.setPromoTexts(new PromoText[]{german, text("it", 2)});
        // With no matching language and no text flagged 1, the lookup gives null rather than any
        // text.
        assertNull(config.findPromoText("fr"));

        // The texts are still set here, yet this reports false until a URL is set, so it depends
        // on the URL.
        assertFalse(config.hasPromoTexts());
        config.setUrl("https://example.org/app");
        assertTrue(config.hasPromoTexts());
    }

    @Test
    public void fontLoaderLoadsBothFontsFromTheAppsAssets() {
        assertNotNull(FontLoader.getMediumFont(RuntimeEnvironment.getApplication()));
        assertNotNull(FontLoader.getRegularFont(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void billingResultSucceedsOnlyOnZeroAndDescribesItsCode() {
        // A blank message with code 0 is replaced by the code and its name, "0:OK".
        BillingResult ok = new BillingResult(BillingClient.RESPONSE_OK, " ");
        assertTrue(ok.isSuccess());
        assertEquals("0:OK", ok.getMessage());
        BillingResult canceled = new BillingResult(BillingClient.RESPONSE_USER_CANCELED, "Buy");
        assertTrue(canceled.isFailure());
        // A given message keeps its text and gets the code and name appended in parentheses.
        assertEquals("Buy (response: 1:User Canceled)", canceled.getMessage());
        // A code with no known name is described as Unknown, and a null message is handled like a
        // blank one.
        assertEquals("99:Unknown", new BillingResult(99, null).getMessage());
    }

    @Test
    public void purchaseReadsProductTokenAndRenewal() throws Exception {
        Purchase purchase = new Purchase("inapp", "{\"productId\":\"unlock_app\",\"purchaseToken\":\"p\",\"autoRenewing\":true}", "");
        assertEquals("unlock_app", purchase.getSku());
        assertEquals("p", purchase.getToken());
        assertTrue(purchase.isAutoRenewing());
        // When both keys are present, "token" is used before "purchaseToken"; with neither, the
        // token is an empty string.
        assertEquals("t", new Purchase("inapp", "{\"token\":\"t\",\"purchaseToken\":\"p\"}", "").getToken());
        assertEquals("", new Purchase("inapp", "{}", "").getToken());
        try {
            // Text that is not JSON makes the constructor throw, so no half-built purchase exists.
            new Purchase("inapp", "not json", "");
            fail();
        } catch (JSONException expected) {
        }
    }

    private final List<BillingResult> results = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();

    /**
     * The listener's result is read only after Device.settle(), so callers can index results at
     * once.
     */
    private BillingClient setUp(Activity activity) {
        BillingClient client = new BillingClient(activity, "");
        client.startSetup(new BillingClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                results.add(result);
            }
        });
        Device.settle();
        return client;
    }

    private void buy(BillingClient client, Activity activity) {
        // Request code 10001 is the one the handleActivityResult calls below pass; any other code
        // belongs to no open flow.
        client.launchPurchaseFlow(activity, "unlock_app", 10001, new BillingClient.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase info) {
                results.add(result);
                purchases.add(info);
            }
        }, "");
    }

    @Test
    public void billingClientFailsCleanly() throws Exception {
        Application app = Device.fresh();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // no wallet: setup, queries and buys fail without a crash
        BillingClient client = setUp(activity);
        // Without a wallet, setup still calls its listener, with a message ending in code 3.
        assertTrue(results.get(0).getMessage().endsWith("3:Billing Unavailable)"));
        try {
            client.queryInventoryAsync(null);
            fail();
        } catch (BillingClient.BillingException expected) {
            assertTrue(expected.getResult().isFailure());
        }
        buy(client, activity);
        // Index 1 because index 0 holds the setup result; the failed buy delivers a null purchase.
        assertTrue(results.get(1).isFailure());
        assertNull(purchases.get(0));

        // unpaid: the buy ends without a purchase and leaves no flow open
        Device.installWallet(app);
        results.clear();
        purchases.clear();
        client = setUp(activity);
        assertTrue(results.get(0).isSuccess());
        buy(client, activity);
        // The unpaid wallet's buy answer carries code 1, so the flow ends at once as a user
        // cancel.
        assertTrue(results.get(1).getMessage().endsWith("1:User Canceled)"));
        assertNull(purchases.get(0));
        // The flow already ended, so a later result for 10001 is refused.
        assertFalse(client.handleActivityResult(10001, Activity.RESULT_OK, new Intent()));

        // an open flow takes no result for another request, and none that holds no valid purchase
        Device.installWallet(app, new Device.BuyScreenWallet());
        results.clear();
        purchases.clear();
        client = setUp(activity);
        buy(client, activity);
        // Only the setup result is here: this buy stays open until an activity result arrives.
        assertEquals(1, results.size());
        Intent data = new Intent().putExtra(WalletBilling.RESPONSE_CODE, 0).putExtra(WalletBilling.INAPP_PURCHASE_DATA, "not json");
        // Request 42 is refused and calls no listener.
        assertFalse(client.handleActivityResult(42, Activity.RESULT_OK, data));
        assertEquals(1, results.size());
        // The right code is taken, but "not json" yields a failure and no purchase.
        assertTrue(client.handleActivityResult(10001, Activity.RESULT_OK, data));
        assertTrue(results.get(1).isFailure());
        assertNull(purchases.get(0));

        buy(client, activity);
        // Response code 0 with no purchase data still fails.
        assertTrue(client.handleActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra(WalletBilling.RESPONSE_CODE, 0)));
        assertTrue(results.get(2).isFailure());
        buy(client, activity);
        // A canceled result with null data is taken and reported as a user cancel.
        assertTrue(client.handleActivityResult(10001, Activity.RESULT_CANCELED, null));
        assertTrue(results.get(3).getMessage().endsWith("1:User Canceled)"));
    }
}
