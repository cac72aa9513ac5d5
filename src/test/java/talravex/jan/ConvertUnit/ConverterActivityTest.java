/*
 * Drives the converter's launcher activity under Robolectric through the Device helpers. Each test
 * starts from a fresh device, may preset stored preferences, launches, then taps views and picks
 * rows in the latest dialog. It then checks the shown texts, the stored values, the started
 * intents and the activity's private interstitialAd field. Device's tap and choose run the queued
 * background and main-thread work after each action, so the assertions see finished conversions.
 * Results use a decimal comma and dot-grouped thousands.
 */
package talravex.jan.ConvertUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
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
import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import talravex.jan.ConvertUnit.views.CircleImageView;

@RunWith(RobolectricTestRunner.class)
public class ConverterActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears the cached preferences and pauses AsyncTask work, so each test starts with no
        // saved settings.
        app = Device.fresh();
    }

    private void preset(String key, int value) {
        // commit writes synchronously, so the value is stored before the activity launches and
        // reads it.
        preferences().edit().putInt(key, value).commit();
    }

    private void presetFlag(String key, boolean value) {
        preferences().edit().putBoolean(key, value).commit();
    }

    private String result(Activity converter) {
        return text(converter, R.id.textOutput);
    }

    /**
     * choose clicks a row of whichever dialog was shown last, so the input pick must finish before
     * the output picker opens.
     */
    private static void pickUnits(Activity converter, int input, int output) {
        tap(converter, R.id.ltInput);
        choose(input);
        tap(converter, R.id.ltOutput);
        choose(output);
    }

    private void assertConversions(Activity converter, int[][] units, String[] expected) {
        for (int i = 0; i < units.length; i++) {
            pickUnits(converter, units[i][0], units[i][1]);
            assertEquals("units " + units[i][0] + " -> " + units[i][1], expected[i], result(converter));
        }
    }

    private static Object interstitial(Activity converter) throws Exception {
        // getDeclaredField only finds fields declared by the launched class itself, not inherited
        // ones.
        Field ad = converter.getClass().getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        return ad.get(converter);
    }

    @Test
    public void startShowsTemperatureFromKelvinToCelsius() throws Exception {
        Activity converter = Device.launch(app);

        // With no saved category the screen opens on temperature, and 1 K − 273.15 gives -272,15
        // °C.
        assertEquals("Temperature", text(converter, R.id.txtTitle));
        assertEquals("1", text(converter, R.id.textInput));
        assertEquals("Kelvin (K)", text(converter, R.id.txtInput));
        assertEquals("Celsius (°C)", text(converter, R.id.txtOutput));
        assertEquals("-272,15", result(converter));
        assertEquals("en", preferences().getString("LANGUAGE_ID", ""));
        // The first FirebaseAnalytics log entry of the run must mention app_launch.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("app_launch"));
    }

    @Test
    public void keypadAndUnitPickersConvertLengths() throws Exception {
        // Category 1 is Length, which opens as metre to kilometre, so 1 m gives 0,001.
        preset("DEFAULT_POS", 1);
        Activity converter = Device.launch(app);
        assertEquals("Length", text(converter, R.id.txtTitle));
        assertEquals("0,001", result(converter));

        // the result's thousands are grouped by dots, apart from the decimal comma
        tap(converter, R.id.ltOutput);
        assertTrue(checked(1));
        choose(3);
        assertEquals("Millimetre (mm)", text(converter, R.id.txtOutput));
        assertEquals("1.000", result(converter));
        tap(converter, R.id.ltChange);
        assertEquals("1000", text(converter, R.id.textInput));
        assertEquals("1.000.000", result(converter));

        // input unit: the chosen one is checked, a choice renames the unit
        tap(converter, R.id.ltInput);
        assertTrue(checked(0));
        assertFalse(checked(8));
        choose(8);
        assertEquals("Inch (in)", text(converter, R.id.txtInput));
        tap(converter, R.id.ltOutput);
        assertTrue(checked(3));
        choose(7);
        assertEquals("Foot (ft)", text(converter, R.id.txtOutput));
        // 1000 in / 12 = 83,333 ft.
        assertEquals("83,333", result(converter));

        tap(converter, R.id.ltDelete);
        // Delete clears the input, which then shows "-".
        assertEquals("-", text(converter, R.id.textInput));
        tap(converter, R.id.ltOne);
        tap(converter, R.id.ltEight);
        // The input "18" in gives 18 / 12 = 1,5 ft.
        assertEquals("1,5", result(converter));
        tap(converter, R.id.ltComma);
        // The second comma is ignored, and then 18,6 / 12 = 1,55.
        tap(converter, R.id.ltComma);
        tap(converter, R.id.ltSix);
        assertEquals("18,6", text(converter, R.id.textInput));
        assertEquals("1,55", result(converter));
        tap(converter, R.id.ltRemove);
        assertEquals("18,", text(converter, R.id.textInput));
        tap(converter, R.id.ltPlusMinus);
        assertEquals("- 18,", text(converter, R.id.textInput));
        // The sign key puts "- " in front, giving -18 / 12 = -1,5.
        assertEquals("-1,5", result(converter));

        // swap: the result becomes the input, its sign in the sign key's form
        tap(converter, R.id.ltChange);
        assertEquals("- 1,5", text(converter, R.id.textInput));
        // The units stay inch to foot, so -1,5 / 12 = -0,125.
        assertEquals("-0,125", result(converter));
        tap(converter, R.id.ltPlusMinus);
        assertEquals("1,5", text(converter, R.id.textInput));
        assertEquals("0,125", result(converter));

        // A long press on remove clears the input, and the result shows "-" as well.
        converter.findViewById(R.id.ltRemove).performLongClick();
        assertEquals("-", text(converter, R.id.textInput));
        assertEquals("-", result(converter));
        tap(converter, R.id.ltExit);
        assertTrue(converter.isFinishing());
    }

    @Test
    public void temperatureConvertsBetweenAllFiveScales() throws Exception {
        Activity converter = Device.launch(app);
        tap(converter, R.id.ltDelete);
        tap(converter, R.id.ltOne);
        tap(converter, R.id.ltZero);
        tap(converter, R.id.ltZero);
        // 100 K − 273.15 = -173,15 °C.
        assertEquals("-173,15", result(converter));

        // Indices 0 and 1 are Kelvin and Celsius; the expected values fit Fahrenheit at 2, Réaumur
        // at 3 and Rankine at 4. For example, 100 °C = 80 Ré and (100 − 32) × 5/9 + 273.15 =
        // 310,928 K.
        int[][] units = {{0, 2}, {1, 2}, {1, 3}, {1, 4}, {2, 0}, {3, 1}, {4, 4}};
        String[] expected = {"-279,67", "212", "80", "671,67", "310,928", "125", "100"};
        assertConversions(converter, units, expected);
    }

    @Test
    public void numberSystemsConvertAndRejectWrongDigits() throws Exception {
        // Category 14 opens as binary to decimal, so 101 gives 5.
        preset("DEFAULT_POS", 14);
        Activity converter = Device.launch(app);
        assertEquals("Number systems", text(converter, R.id.txtTitle));
        tap(converter, R.id.ltDelete);
        tap(converter, R.id.ltOne);
        tap(converter, R.id.ltZero);
        tap(converter, R.id.ltOne);
        assertEquals("5", result(converter));

        // The values fit binary at 0, decimal at 1 and hexadecimal at 2. For example, hex 101 =
        // 256 + 1 = 257, and decimal 101 = binary 1100101.
        int[][] units = {{0, 2}, {1, 2}, {1, 0}, {2, 0}, {2, 1}, {2, 2}};
        String[] expected = {"5", "65", "1100101", "100000001", "257", "101"};
        assertConversions(converter, units, expected);

        // a digit that binary doesn't have
        pickUnits(converter, 0, 1);
        // The input becomes 1012, which binary rejects; changing only the output unit keeps the
        // error.
        tap(converter, R.id.ltTwo);
        assertEquals("Wrong input", result(converter));
        tap(converter, R.id.ltOutput);
        choose(2);
        assertEquals("Wrong input", result(converter));
    }

    @Test
    public void categoryPickerShowsTheAdFirstAndSavesTheChoice() throws Exception {
        Activity converter = Device.launch(app);
        Object ad = interstitial(converter);
        assertNotNull(ad);

        // the loaded ad is shown first; it opens the picker and is replaced once closed
        tap(converter, R.id.imgList);
        // Tapping while an ad is loaded must leave a different object in interstitialAd and a
        // picker dialog open.
        assertNotSame(ad, interstitial(converter));
        ListView list = dialogList();
        // 33 categories, in English collation order, with the current one checked.
        assertEquals(33, list.getAdapter().getCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 33; i++) {
            titles.add(Device.rowText(list, i));
        }
        List<String> sorted = new ArrayList<>(titles);
        sorted.sort(Collator.getInstance(Locale.ENGLISH));
        assertEquals(sorted, titles);
        int temperature = titles.indexOf("Temperature");
        assertTrue(checked(temperature));

        choose(titles.indexOf("Length"));
        // The choice is saved by category id, not by list row: Length is stored as 1 wherever it
        // sits in the sorted list.
        assertEquals(1, preferences().getInt("DEFAULT_POS", 0));
        assertEquals("Length", text(converter, R.id.txtTitle));
        assertEquals("Metre (m)", text(converter, R.id.txtInput));
        assertEquals("Kilometre (km)", text(converter, R.id.txtOutput));
        assertEquals("0,001", result(converter));

        // the next tap opens the picker without an ad
        ad = interstitial(converter);
        // Reset so the next assertion sees only a dialog opened by this tap.
        ShadowAlertDialog.reset();
        tap(converter, R.id.imgList);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // The same object means no ad was shown or replaced.
        assertEquals(ad, interstitial(converter));
    }

    @Test
    public void everyFifthStartShowsABannerWhoseButtonsWork() throws Exception {
        // 5th start: buy banner; its close icon dismisses it for good
        preset("DIALOG_UNLOCK_COUNTER", 4);
        Activity converter = Device.launch(app);
        assertEquals(View.VISIBLE, converter.findViewById(R.id.ltBottomBuy).getVisibility());
        assertEquals(View.GONE, converter.findViewById(R.id.ltBottomRate).getVisibility());
        tap(converter, R.id.imgCloseBuy);
        assertTrue(preferences().getBoolean("DIALOG_UNLOCK_BOOLEAN", false));

        // 10th start: buy dismissed, so the rate banner's 5th; rate opens the store page
        preset("DIALOG_UNLOCK_COUNTER", 9);
        // With buy dismissed, only the rate banner's own counter decides what shows.
        preset("DIALOG_RATE_COUNTER", 4);
        converter = Device.launch(app);
        assertEquals(View.GONE, converter.findViewById(R.id.ltBottomBuy).getVisibility());
        assertEquals(View.VISIBLE, converter.findViewById(R.id.ltBottomRate).getVisibility());
        tap(converter, R.id.ltBottomCntRate);
        Intent store = shadowOf(converter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=talravex.jan.ConvertUnit"));
        assertTrue(preferences().getBoolean("DIALOG_RATE_BOOLEAN", false));

        // buy opens Settings with the unlock dialog
        presetFlag("DIALOG_UNLOCK_BOOLEAN", false);
        preset("DIALOG_UNLOCK_COUNTER", 14);
        converter = Device.launch(app);
        tap(converter, R.id.ltBottomCntBuy);
        ShadowActivity.IntentForResult settings = shadowOf(converter).getNextStartedActivityForResult();
        // Settings is opened for a result with request code 60 and the unlock extra, and the buy
        // tap also marks the banner as handled.
        assertEquals(60, settings.requestCode);
        assertTrue(settings.intent.getBooleanExtra("INTENT_DISPLAY_UNLOCK", false));
        assertTrue(preferences().getBoolean("DIALOG_UNLOCK_BOOLEAN", false));
    }

    @Test
    public void inventoryDecidesTheUnlockState() throws Exception {
        // the stored state does not survive a wallet that owns nothing
        presetFlag("unlockedAppBool", true);
        // The wallet owns no purchases here.
        Device.installWallet(app);
        Device.launch(app);
        // An empty inventory overrides the stored unlocked flag.
        assertFalse(preferences().getBoolean("unlockedAppBool", true));

        // owned: unlocked, no buy banner, no ad before the picker
        Device.installWallet(app).addPurchase(app.getPackageName(), "unlock_app");
        Device.launch(app);
        assertTrue(preferences().getBoolean("unlockedAppBool", false));
        preset("DIALOG_UNLOCK_COUNTER", 4);
        Activity converter = Device.launch(app);
        assertEquals(View.GONE, converter.findViewById(R.id.ltBottomBuy).getVisibility());
        // An unlocked app gets no interstitial, and the picker opens at once.
        assertNull(interstitial(converter));
        tap(converter, R.id.imgList);
        assertEquals(33, dialogList().getAdapter().getCount());
    }

    @Test
    public void returnFromSettingsAppliesTheDecimals() throws Exception {
        Activity converter = Device.launch(app);
        tap(converter, R.id.imgSettings);
        Intent settings = shadowOf(converter).getNextStartedActivityForResult().intent;
        // Set while Settings is open, so only the result handler can apply it; even a canceled
        // result re-reads it, and 1 K shows as -272.
        preset("DECIMAL_ID", 0);
        shadowOf(converter).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("-272", result(converter));
    }

    @Test
    public void promoFetchFailsQuietly() throws Exception {
        preset("PROMO_COUNTER", 2);
        Activity converter = Device.launch(app);
        // The launch raises PROMO_COUNTER from 2 to 3, and no dialog may appear while the
        // conversion stays unaffected.
        assertEquals(3, preferences().getInt("PROMO_COUNTER", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("-272,15", result(converter));
        // The promo layout is inflated directly to check that its app icon uses the circular view.
        View promo = LayoutInflater.from(converter).inflate(R.layout.dialog_promo, null);
        assertTrue(promo.findViewById(R.id.imgApp) instanceof CircleImageView);
    }
}
