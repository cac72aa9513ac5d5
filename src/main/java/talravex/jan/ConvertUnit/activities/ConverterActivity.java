/*
 * Runs a one-screen unit converter: a keypad edits a text input, and every edit recomputes the
 * result for the chosen category and pair of units. UnitLoadTask builds the category data off the
 * main thread. Its completion on the UI thread sets the default input and loads the saved
 * category's units, and only then starts the prompt banners, promo check, interstitial ad and
 * billing query. Shared state sits in the activity fields (category id, input and output unit
 * indices, unit list) and in SecurePreferences, which keeps the chosen category, dismissed
 * banners, decimal digits, language and purchase flag. Temperature and number-system categories
 * have their own formulas; all other categories scale through per-unit constants.
 */
package talravex.jan.ConvertUnit.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.securepreferences.SecurePreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import talravex.jan.ConvertUnit.R;
import talravex.jan.ConvertUnit.adapter.UnitEntryAdapter;
import talravex.jan.ConvertUnit.adapter.UnitModelAdapter;
import talravex.jan.ConvertUnit.comparator.UnitNameComparator;
import talravex.jan.ConvertUnit.billing.BillingClient;
import talravex.jan.ConvertUnit.billing.BillingResult;
import talravex.jan.ConvertUnit.billing.Inventory;
import talravex.jan.ConvertUnit.billing.Purchase;
import talravex.jan.ConvertUnit.model.UnitCategory;
import talravex.jan.ConvertUnit.model.UnitModel;
import talravex.jan.ConvertUnit.helpers.AnalyticsHelper;
import talravex.jan.ConvertUnit.helpers.AnimationHelper;
import talravex.jan.ConvertUnit.helpers.NetworkUtils;
import talravex.jan.ConvertUnit.helpers.PreferencesHolder;
import talravex.jan.ConvertUnit.helpers.PromoManager;
import talravex.jan.ConvertUnit.helpers.RateAppHelper;
import talravex.jan.ConvertUnit.helpers.TaskHelper;
import talravex.jan.ConvertUnit.helpers.XorDecoder;

@SuppressWarnings("SpellCheckingInspection")
public class ConverterActivity extends Activity implements View.OnClickListener {

    // views
    private TextView titleText;
    /**
     * Shows the value being typed. The single character "-" is the empty placeholder, and a
     * leading "- " marks a negative number; appendDigit, the sign key and updateOutput all depend
     * on these two forms.
     */
    private TextView inputText;
    /**
     * Holds the converted value: "-" when there is none, or the wrong-input string when a
     * number-system conversion fails.
     */
    private TextView resultText;
    private TextView inputUnitText;
    private TextView resultUnitText;
    private FrameLayout zeroLayout;
    private FrameLayout oneLayout;
    private FrameLayout twoLayout;
    private FrameLayout threeLayout;
    private FrameLayout fourLayout;
    private FrameLayout fiveLayout;
    private FrameLayout sixLayout;
    private FrameLayout sevenLayout;
    private FrameLayout eightLayout;
    private FrameLayout nineLayout;
    private FrameLayout deleteLayout;
    private FrameLayout commaLayout;
    private FrameLayout plusMinusLayout;
    private FrameLayout removeLayout;
    private FrameLayout changeLayout;
    private FrameLayout exitLayout;
    private ImageView listImage;
    private ImageView settingsImage;

    private RelativeLayout inputLayout;
    private RelativeLayout outputLayout;
    /**
     * Bottom banners that showPromptIfDue fades in. Tapping a container acts and hides it, while a
     * close image only hides it; both persist a dismissed flag.
     */
    private LinearLayout bottomRateLayout;
    private LinearLayout bottomBuyLayout;
    private RelativeLayout bottomRateContainer;
    private RelativeLayout bottomBuyContainer;
    private ImageView closeRateImage;
    private ImageView closeBuyImage;

    // ad click counter
    private int adClickCount = 100;

    // models
    private ArrayList<UnitModel> units;
    /**
     * Kept sorted by title after loading, so a list index differs from a category id;
     * selectedCategoryIndex holds the index and categoryId holds the id.
     */
    private ArrayList<UnitCategory> categories;
    /**
     * Created only when the app was not unlocked at startup, and replaced by a new one each time
     * an ad closes.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set to null in onDestroy so that billing callbacks arriving later return early.
     */
    private BillingClient billingHelper;

    // format, preferences, task
    private DecimalFormat decimalFormat = new DecimalFormat();
    /**
     * Assigned in loadPreferences before any other method runs; every persisted setting is read
     * and written through it.
     */
    private SecurePreferences preferences;
    @SuppressWarnings("CanBeFinal")
    private AsyncTask<String, Void, String> loadTask;

    /**
     * Read once in loadPreferences. The inventory result writes only the preference, so
     * loadInterstitial sees a new purchase only on the next onCreate, while the list icon reads
     * the preference directly on each press.
     */
    private boolean unlockedApp;

    // input
    private int categoryId;
    /**
     * Index into the sorted categories list; reloadUnits(true) recomputes it from categoryId.
     */
    private int selectedCategoryIndex = 0;

    /**
     * Positions within units of the chosen input and output units. Both reset to 0 and 1 whenever
     * a category is loaded or picked, so every category needs at least two units.
     */
    private int inputUnitIndex;
    private int outputUnitIndex;

    /**
     * Builds the category list in doInBackground, then finishes setup in onPostExecute on the UI
     * thread, where views may be touched.
     */
    private class UnitLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            loadUnitData();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // defaults
            inputUnitIndex = 0;
            outputUnitIndex = 1;

            // default input
            inputText.setText("1");
            // reloadUnits needs the categories, so it runs here rather than in onCreate; true maps
            // the saved categoryId to its sorted index.
            reloadUnits(true);
            // Banners, promo, ads and billing start only after the first conversion is on screen.
            showPromptIfDue();
            initHelper();
            loadInterstitial();
            initBilling();
        }
    }

    /**
     * Pairs each category id i, from 0 to 32, with the i-th values array, names array and title.
     * The three sources must stay in the same order and hold at least 33 entries, because the loop
     * bound is fixed. After sorting, only the stored id links a category to its arrays, and
     * updateOutput tests ids 0 (temperature arrays) and 14 (numbers arrays) for its special
     * formulas.
     */
    private void loadUnitData() {

        // units (per group)
        int[] numberIds = {
                R.array.temperature_values, R.array.length_values, R.array.area_values, R.array.volume_values,
                R.array.mass_values, R.array.time_values, R.array.speed_values, R.array.acceleration_values,
                R.array.force_values, R.array.pressure_values, R.array.energy_values, R.array.power_values,
                R.array.angle_values, R.array.data_values, R.array.numbers_values, R.array.frequency_values,
                R.array.density_values, R.array.torque_values, R.array.current_values, R.array.voltage_values,
                R.array.resistance_values, R.array.charge_values, R.array.capacitance_values,
                R.array.inductance_values, R.array.flux_values, R.array.flux_density_values,
                R.array.illuminance_values, R.array.radioactivity_values, R.array.dose_values,
                R.array.transfer_values, R.array.volume_flow_values, R.array.mass_flow_values,
                R.array.substance_values};
        int[] nameIds = {
                R.array.temperature_names, R.array.length_names, R.array.area_names, R.array.volume_names,
                R.array.mass_names, R.array.time_names, R.array.speed_names, R.array.acceleration_names,
                R.array.force_names, R.array.pressure_names, R.array.energy_names, R.array.power_names,
                R.array.angle_names, R.array.data_names, R.array.numbers_names, R.array.frequency_names,
                R.array.density_names, R.array.torque_names, R.array.current_names, R.array.voltage_names,
                R.array.resistance_names, R.array.charge_names, R.array.capacitance_names,
                R.array.inductance_names, R.array.flux_names, R.array.flux_density_names,
                R.array.illuminance_names, R.array.radioactivity_names, R.array.dose_names,
                R.array.transfer_names, R.array.volume_flow_names, R.array.mass_flow_names,
                R.array.substance_names};
        String[] titles = getResources().getStringArray(R.array.units_list_array);

        // load data
        categories = new ArrayList<>();
        for (int i = 0; i < 33; ++i) {
            categories.add(new UnitCategory(i, numberIds[i], nameIds[i], titles[i]));
        }
        // sort
        Collections.sort(categories, new UnitNameComparator());
    }

    /**
     * Writes whether an "unlock_app" purchase exists into the unlockedAppBool preference; a failed
     * query leaves the stored value as it was. The null check stops work once onDestroy has
     * released the client.
     */
    BillingClient.InventoryListener purchaseListener = new BillingClient.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

            // sanity check
            if (billingHelper == null) return;

            // failed
            if (result.isFailure()) {
                // billing error, keep the stored state
            } else {

                // status
                Purchase purchaseUnlock = inventory.getPurchase("unlock_app");
                SecurePreferences.Editor edit = preferences.edit();

                // A missing purchase writes false, so a stored true is cleared on the next
                // successful query.
                if (purchaseUnlock != null) {
                    edit.putBoolean("unlockedAppBool", true);
                } else {
                    edit.putBoolean("unlockedAppBool", false);
                }

                edit.apply();

            }

        }
    };

    /**
     * Must run before super.onCreate and setContentView: it assigns preferences, which every later
     * step reads, and applies the fullscreen flag before the layout is set. The stored category id
     * defaults to 0.
     */
    private void loadPreferences() {
        preferences = PreferencesHolder.getPreferences(this);
        unlockedApp = preferences.getBoolean("unlockedAppBool", false);
        categoryId = preferences.getInt("DEFAULT_POS", 0);

        // settings
        boolean fullscreen = preferences.getBoolean("fullscreen", false);
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * Set default device language
     */
    private void setDefaultLanguage() {


        // Runs on the first launch only. It marks the check as done, then stores the device
        // language as LANGUAGE_ID if that language appears in the language_id array (compared
        // case-insensitively); otherwise nothing is stored. The flag is saved before matching, so
        // the check is not repeated even when no language matches.
        if (preferences.getBoolean("LANGUAGE_CHECK_FIRST_TIME", true)) {

            //Start language initialisation and save boolean to check, that it was already executed
            SecurePreferences.Editor editor = preferences.edit();
            editor.putBoolean("LANGUAGE_CHECK_FIRST_TIME", false);
            editor.apply();

            String[] languageIDs = getApplicationContext().getResources().getStringArray(R.array.language_id);
            Locale currentDefaultLocale = Locale.getDefault();

            for (String languageID : languageIDs) {

                if (currentDefaultLocale.getLanguage().equalsIgnoreCase(languageID)) {

                    SecurePreferences.Editor editorDefaultLang = preferences.edit();
                    editorDefaultLang.putString("LANGUAGE_ID", languageID);
                    editorDefaultLang.apply();
                    break;

                }

            }

        }

    }

    /**
     * Looks up every view from activity_unitconverter, so it must follow setContentView. The two
     * banner texts are HTML string resources rendered with Html.fromHtml.
     */
    private void bindViews() {

        // views
        titleText = findViewById(R.id.txtTitle);
        listImage = findViewById(R.id.imgList);
        settingsImage = findViewById(R.id.imgSettings);

        inputText = findViewById(R.id.textInput);
        resultText = findViewById(R.id.textOutput);
        inputUnitText = findViewById(R.id.txtInput);
        resultUnitText = findViewById(R.id.txtOutput);

        zeroLayout = findViewById(R.id.ltZero);
        oneLayout = findViewById(R.id.ltOne);
        twoLayout = findViewById(R.id.ltTwo);
        threeLayout = findViewById(R.id.ltThree);
        fourLayout = findViewById(R.id.ltFour);
        fiveLayout = findViewById(R.id.ltFive);
        sixLayout = findViewById(R.id.ltSix);
        sevenLayout = findViewById(R.id.ltSeven);
        eightLayout = findViewById(R.id.ltEight);
        nineLayout = findViewById(R.id.ltNine);
        deleteLayout = findViewById(R.id.ltDelete);
        commaLayout = findViewById(R.id.ltComma);
        plusMinusLayout = findViewById(R.id.ltPlusMinus);
        removeLayout = findViewById(R.id.ltRemove);
        changeLayout = findViewById(R.id.ltChange);
        exitLayout = findViewById(R.id.ltExit);

        inputLayout = findViewById(R.id.ltInput);
        outputLayout = findViewById(R.id.ltOutput);
        bottomRateLayout = findViewById(R.id.ltBottomRate);
        bottomBuyLayout = findViewById(R.id.ltBottomBuy);
        bottomRateContainer = findViewById(R.id.ltBottomCntRate);
        bottomBuyContainer = findViewById(R.id.ltBottomCntBuy);
        TextView txtBottomRate = findViewById(R.id.txtBottomRate);
        TextView txtBottomBuy = findViewById(R.id.txtBottomBuy);
        closeRateImage = findViewById(R.id.imgCloseRate);
        closeBuyImage = findViewById(R.id.imgCloseBuy);

        // bottom helper
        txtBottomRate.setText(Html.fromHtml(getApplicationContext().getResources().getString(R.string.bottom_rate)));
        txtBottomBuy.setText(Html.fromHtml(getApplicationContext().getResources().getString(R.string.bottom_buy)));

    }

    /**
     * All keypad keys, header icons, banner parts and both unit rows share this activity as their
     * listener; onClick tells them apart by view identity.
     */
    private void bindClickListeners() {

        // listeners
        zeroLayout.setOnClickListener(this);
        oneLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        threeLayout.setOnClickListener(this);
        fourLayout.setOnClickListener(this);
        fiveLayout.setOnClickListener(this);
        sixLayout.setOnClickListener(this);
        sevenLayout.setOnClickListener(this);
        eightLayout.setOnClickListener(this);
        nineLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        commaLayout.setOnClickListener(this);
        plusMinusLayout.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
        changeLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        listImage.setOnClickListener(this);
        settingsImage.setOnClickListener(this);

        bottomBuyContainer.setOnClickListener(this);
        bottomRateContainer.setOnClickListener(this);
        closeBuyImage.setOnClickListener(this);
        closeRateImage.setOnClickListener(this);

        inputLayout.setOnClickListener(this);
        outputLayout.setOnClickListener(this);

        // clear
        removeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on remove or delete resets both fields to the placeholder.
                // Returning false leaves the event unconsumed, so the click handler can also run
                // on release.
                inputText.setText("-");
                resultText.setText("-");
                return false;
            }
        });

        deleteLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                inputText.setText("-");
                resultText.setText("-");
                return false;
            }
        });
    }

    /**
     * Results use a comma as decimal separator and a dot as grouping separator in groups of three,
     * with at most DECIMAL_ID fraction digits (3 by default). Where grouping is in use with 3
     * digits, 1234.5678 is shown as "1.234,568". The swap key strips these dots before reusing a
     * result as input.
     */
    private void configureFormat() {

        // set format
        decimalFormat.setGroupingSize(3);
        decimalFormat.setMaximumFractionDigits(preferences.getInt("DECIMAL_ID", 3));

        // coma = decimal separator, dot = grouping separator
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);

    }

    /**
     * Sets the process default locale and updates the base context's resources from LANGUAGE_ID.
     * It must run before setContentView so that inflated strings use that language.
     */
    private void applyLocale() {

        // preferences
        String languageToLoad = preferences.getString("LANGUAGE_ID", "");
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Called once per completed load from onPostExecute, after preferences exist.
     */
    private void initHelper() {

        // init promo helper
        PromoManager.checkPromo(this, preferences);

    }

    /**
     * Creates the billing client and, once setup succeeds, queries owned items with
     * purchaseListener. A failed setup, a client released in onDestroy, or a BillingException from
     * the query each end the check silently, leaving the stored purchase flag unchanged.
     */
    private void initBilling() {

        // billing
        billingHelper = new BillingClient(this, XorDecoder.decode(""));
        billingHelper.enableDebugLogging(false);

        // billing check
        billingHelper.startSetup(new BillingClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {

                // success or failure
                if (!result.isSuccess()) return;

                // disposed
                if (billingHelper == null) return;

                try {
                    // query purchases
                    billingHelper.queryInventoryAsync(purchaseListener);
                } catch (BillingClient.BillingException ignored) {
                }
            }
        });

    }


    /**
     * Runs once per completed load and increments the unlock counter each time. On every fifth
     * count the buy banner fades in, provided it was never dismissed and the app is not unlocked.
     * Otherwise the rate counter is incremented, and every fifth rate count shows the rate banner
     * unless that banner was dismissed. Example: with neither banner dismissed, loads one to four
     * raise the rate counter to 4, load five shows the buy banner, and load six brings the rate
     * counter to 5 and shows the rate banner.
     */
    public void showPromptIfDue() {

        // show unlock or rate
        int unlockCounter = preferences.getInt("DIALOG_UNLOCK_COUNTER", 0);

        // check popup
        unlockCounter++;
        SecurePreferences.Editor edit = preferences.edit();
        edit.putInt("DIALOG_UNLOCK_COUNTER", unlockCounter);
        edit.apply();

        if (unlockCounter % 5 == 0 && (preferences.getBoolean("DIALOG_UNLOCK_BOOLEAN", false) == false) && (preferences.getBoolean("unlockedAppBool", false) == false)) { // every 5 times
            AnimationHelper.fadeIn(bottomBuyLayout);
        } else {

            // show rate
            int rateCounter = preferences.getInt("DIALOG_RATE_COUNTER", 0);

            // check popup
            rateCounter++;
            SecurePreferences.Editor edit2 = preferences.edit();
            edit2.putInt("DIALOG_RATE_COUNTER", rateCounter);
            edit2.apply();

            if (rateCounter % 5 == 0 && (preferences.getBoolean("DIALOG_RATE_BOOLEAN", false) == false)) { // every 5 times
                AnimationHelper.fadeIn(bottomRateLayout);
            }

        }
    }

    /**
     * Acts only when the app was not unlocked as read at startup. Loading starts at once. The
     * listener requests a fresh ad whenever one closes, and opens the category picker as soon as
     * an ad opens, so the picker is waiting when the ad is dismissed.
     */
    protected void loadInterstitial() {

        if (!unlockedApp) {

            // interstitial ad new
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId("");
            AdRequest requestNew = new AdRequest.Builder().build();
            interstitialAd.loadAd(requestNew);

            // interstitial listener
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    // reload ad
                    loadInterstitial();

                }

                // show category picker
                @Override
                public void onAdOpened() {
                    showCategoryPicker();
                }

            });

        }

    }

    /**
     * Single entry point for the category dialog, used by the list icon and by the ad listener.
     */
    private void showCategoryPicker() {

        buildCategoryDialog();

    }

    /**
     * The order matters. Preferences load first because the language, locale and fullscreen
     * settings come from them and must apply before the layout is inflated. Views must be bound
     * before the listeners are attached and before the load task starts, since its onPostExecute
     * writes to those views.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // preferences
        loadPreferences();

        // language (from settings)
        setDefaultLanguage();
        applyLocale();

        // super
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unitconverter);

        // views, listeners, defaults
        bindViews();
        bindClickListeners();
        configureFormat();

        // load data
        loadTask = new UnitLoadTask().execute();

        // log
        AnalyticsHelper.logAppLaunch(getApplicationContext());

    }

    /**
     * Passes the pending load to TaskHelper for cancelling and releases billing. Errors from
     * dispose are ignored, and the field is set to null so the billing callbacks, which check for
     * null, do nothing afterwards.
     */
    @Override
    public void onDestroy() {

        // cancel task
        TaskHelper.cancelTask(loadTask);

        // billing
        try {
            if (billingHelper != null) billingHelper.dispose();
        } catch (Exception ignored) {
        }

        // destroy
        billingHelper = null;

        // super
        super.onDestroy();

    }

    /**
     * On request code 60, the decimal-digits preference is read again into decimalFormat and the
     * result recomputed, so a changed setting shows at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // default
        super.onActivityResult(requestCode, resultCode, intent);

        // check result
        if (requestCode == 60) {

            // change format
            decimalFormat.setMaximumFractionDigits(preferences.getInt("DECIMAL_ID", 3));
            updateOutput();

        }

    }

    // popup
    private void openSettings(boolean openPurchase) {
        // Passes openPurchase through to SettingsActivity: the buy banner passes true and the
        // settings icon passes false.
        SettingsActivity.start(this, openPurchase);
    }

    /**
     * Turns a number into the display form the rest of the code expects: it trims, removes spaces,
     * makes every dot a comma and turns every "-" into "- ". Example: "-12.5" becomes "- 12,5",
     * which updateOutput turns back into "-12.5" by mapping commas to dots and dropping spaces.
     * Null or empty input is returned unchanged.
     */
    private String formatNumber(String inputTextFormatting) {

        if (!TextUtils.isEmpty(inputTextFormatting)) {
            inputTextFormatting = inputTextFormatting.trim();
            inputTextFormatting = inputTextFormatting.replaceAll(" ", "");
            inputTextFormatting = inputTextFormatting.replaceAll("\\.", ",");
            inputTextFormatting = inputTextFormatting.replaceAll("-", "- ");
        }
        return inputTextFormatting;
    }

    /**
     * Reload units
     */
    private void reloadUnits(boolean autoDetect) {

        // find category
        if (autoDetect) {
            // When autoDetect is true, this finds the sorted index whose category id equals
            // categoryId; if none matches, the previous selectedCategoryIndex stays. Both callers
            // pass true.
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId() == categoryId) selectedCategoryIndex = i;
            }
        }

        // units
        UnitCategory category = categories.get(selectedCategoryIndex);

        // create list
        String[] unitNames = getResources().getStringArray(category.getUnitNamesArrayId());
        // Names and constants are parallel arrays for one category. Each UnitModel keeps its array
        // index as its position, which the unit dialogs read back as the new index. inputUnitIndex
        // and outputUnitIndex must already be valid for this category.
        String[] unitConstants = getResources().getStringArray(category.getUnitValuesArrayId());
        units = new ArrayList<>();
        for (int i = 0; i < unitNames.length; i++) {

            // item
            units.add(new UnitModel(i, unitNames[i], unitConstants[i]));

        }

        // change
        titleText.setText(category.getTitle()); // set title
        inputUnitText.setText(units.get(inputUnitIndex).getName());
        resultUnitText.setText(units.get(outputUnitIndex).getName());

        // update
        updateOutput();

    }

    // calculate
    @SuppressWarnings("ConstantConditions")
    private void updateOutput() {

        // translated value
        String itemInputText = inputText.getText().toString();
        // Builds a parseable string from the display form by mapping commas to dots and dropping
        // spaces, so "- 1,5" becomes "-1.5". The number-system branch reads the raw text instead,
        // while temperature and the other categories parse this string. Any parse failure outside
        // the number-system branches falls through to the catch, which shows "-".
        itemInputText = itemInputText.replace(",", ".");
        itemInputText = itemInputText.replace(" ", "");

        try {
            // Number systems (0 = binary, 1 = decimal, 2 = hexadecimal)
            if (categoryId == 14) {


                // convert
                if (inputUnitIndex == 0 && outputUnitIndex == 0 || inputUnitIndex == 1 && outputUnitIndex == 1 || inputUnitIndex == 2 && outputUnitIndex == 2) {

                    // The same base on both sides just copies the input through formatNumber.
                    resultText.setText(formatNumber(inputText.getText().toString()));

                } else {

                    if (inputUnitIndex == 0 && outputUnitIndex == 1) {
                        try {
                            // Each base pair parses the raw text in the source base into an int
                            // and prints it in the target base. For example, binary "1010" gives
                            // "10", decimal "255" gives hex "ff", and hex "FF" gives "255". Text
                            // that does not parse in the source base, including values beyond int
                            // range, shows the wrong-input string.
                            String result = Integer.toString(Integer.parseInt(inputText.getText().toString(), 2));
                            resultText.setText(formatNumber(result));
                        } catch (Exception ex) {
                            resultText.setText(R.string.converter_wrong_input);
                        }
                    } else if (inputUnitIndex == 0 && outputUnitIndex == 2) {
                        try {
                            long inputTextNumber = Long.parseLong(inputText.getText().toString());
                            while (inputTextNumber > 0) {
                                long remainder = inputTextNumber % 10;
                                inputTextNumber = inputTextNumber / 10;
                                if (remainder != 0 && remainder != 1) {
                                    resultText.setText(R.string.converter_wrong_input);
                                }
                            }
                            String value = Integer.toHexString(Integer.parseInt(inputText.getText().toString(), 2));
                            resultText.setText(formatNumber(value.toUpperCase()));
                        } catch (Exception ex) {
                            resultText.setText(R.string.converter_wrong_input);
                        }
                    } else if (inputUnitIndex == 1 && outputUnitIndex == 0) {
                        try {
                            // Decimal to binary is the only pair whose output is not passed
                            // through formatNumber.
                            resultText.setText(Integer.toBinaryString(Integer.parseInt(inputText.getText().toString())));
                        } catch (Exception ex) {
                            resultText.setText(R.string.converter_wrong_input);
                        }
                    } else if (inputUnitIndex == 1 && outputUnitIndex == 2) {
                        try {
                            String value = Integer.toHexString(Integer.parseInt(inputText.getText().toString()));
                            resultText.setText(formatNumber(value));
                        } catch (Exception ex) {
                            resultText.setText(R.string.converter_wrong_input);
                        }
                    } else if (inputUnitIndex == 2 && outputUnitIndex == 0) {
                        try {
                            String value = Integer.toBinaryString(Integer.parseInt(inputText.getText().toString(), 16));
                            resultText.setText(formatNumber(value));
                        } catch (Exception ex) {
                            resultText.setText(R.string.converter_wrong_input);
                        }
                    } else if (inputUnitIndex == 2 && outputUnitIndex == 1) {
                        try {
                            String value = Integer.parseInt(inputText.getText().toString(), 16) + "";
                            resultText.setText(formatNumber(value));
                        } catch (Exception ex) {
                            resultText.setText(R.string.converter_wrong_input);
                        }
                    }
                }

            } else if (categoryId == 0) {

                // double
                double inputValue = Double.parseDouble(itemInputText);

                // temperature (C[°]=K[K]-273,15)
                if (inputUnitIndex == 0 && outputUnitIndex == 0 || inputUnitIndex == 1 && outputUnitIndex == 1 || inputUnitIndex == 2 && outputUnitIndex == 2 || inputUnitIndex == 3 && outputUnitIndex == 3 || inputUnitIndex == 4 && outputUnitIndex == 4) {

                    // same
                    resultText.setText(formatNumber(inputText.getText().toString()));

                } else {

                    // convert to kelvin
                    double valueInKelvin = convertTemperature(inputValue, inputUnitIndex);

                    // convert to output
                    if (outputUnitIndex == 1 || outputUnitIndex == 2 || outputUnitIndex == 3 || outputUnitIndex == 4) {

                        // convert to degree centigrade n*C = k - 273.15
                        if (outputUnitIndex == 1) {
                            // All temperature conversions go through kelvin. Example: 100 at index
                            // 1 becomes 373.15 K, which gives 100 at index 1, 212 at index 2, 80
                            // at index 3 and 671.67 at index 4.
                            double outputInCentigrade = valueInKelvin - 273.15;
                            resultText.setText(decimalFormat.format(outputInCentigrade));
                        }

                        // convert to degrees Fahrenheit (dF = (9/5)*(k-273.15)+32 = 1,8k-459,67
                        if (outputUnitIndex == 2) {
                            double outputInFahrenheit = 1.8 * valueInKelvin - 459.67;
                            resultText.setText(decimalFormat.format(outputInFahrenheit));
                        }

                        // convert to degrees Reaumur dRe = 0,8*(k-273.15) = 0,8k-218,52
                        if (outputUnitIndex == 3) {
                            double outputInReaumur = 0.8 * valueInKelvin - 218.52;
                            resultText.setText(decimalFormat.format(outputInReaumur));
                        }

                        // convert to degrees Rankine dR = 1,8k
                        if (outputUnitIndex == 4) {
                            double outputInRankine = 1.8 * valueInKelvin;
                            resultText.setText(decimalFormat.format(outputInRankine));
                        }

                    } else if (outputUnitIndex == 0) {
                        // Index 0 is kelvin itself, so the intermediate value is shown directly.
                        resultText.setText(decimalFormat.format(valueInKelvin));
                    }

                }

            } else {

                // units like weight, distance, ...

                // inputValue (=factor 1)
                // unitValue (= unit 1)
                // multiplicatorValue (= unit 2)

                // output = (inputValue / unitValue * multiplicatorValue)
                String unitValueString = units.get(inputUnitIndex).getConstant();
                String multiplicatorValueString = units.get(outputUnitIndex).getConstant();
                // The input is divided by its own unit's constant and multiplied by the target
                // unit's constant. Example: input 2 with constants "1" and "1000" gives 2000,
                // shown as "2.000".
                double value = (Double.parseDouble(itemInputText) / Double.parseDouble(unitValueString) * Double.parseDouble(multiplicatorValueString));

                // update text
                resultText.setText(decimalFormat.format(value));

            }

        } catch (Exception ex) {
            // input that doesn't parse (a lone "- ") has no result
            resultText.setText("-");
        }

    }


    // temperature to kelvin
    private double convertTemperature(double value, int position) {
        // Maps a temperature at the given unit index to kelvin. Index 1 adds 273.15; index 2
        // applies (value - 32) * 5/9 + 273.15; index 3 applies value * 1.25 + 273.15; index 4
        // divides by 1.8. Index 0, or any other index, returns the value unchanged. Example: 212
        // at index 2 gives 180 * 5/9 + 273.15 = 373.15.
        if (position == 1 || position == 2 || position == 3 || position == 4) {
            if (position == 1) {
                value = value + 273.15;
            } else if (position == 2) {
                value = (value - 32) * (0.5555555555555556) + 273.15;
            } else if (position == 3) {
                value = (value * (1.25) + 273.15);
            } else if (position == 4) {
                value = (value / (1.8));
            }
        }
        return value;
    }


    // digits
    private void appendDigit(String text) {

        // get text
        String currentInput = inputText.getText().toString();

        // change value
        if (currentInput.length() == 1 && currentInput.contains("-")) {
            // Replaces the lone "-" placeholder instead of appending to it, so typing 5 after a
            // clear gives "5", not "-5". A negative input starting with "- " is longer than one
            // character and keeps its sign.
            inputText.setText(text);
        } else {
            inputText.setText(inputText.getText().toString() + text);
        }

        // read text
        updateOutput();

    }

    // listener
    @Override
    public void onClick(View v) {

        // click
        if (v.equals(listImage)) {

            // When the app is not unlocked, each press increments adClickCount. If no ad object
            // exists yet, one is requested when the network is up and the picker shows; an ad
            // still loading also just shows the picker. A loaded ad shows only when the count is
            // above 1, and the count then resets to 0. Since the count starts at 100, the first
            // press with a loaded ad shows it; after that, at most every second press shows one (0
            // to 1 shows the picker, 1 to 2 shows the ad).
            if (preferences.getBoolean("unlockedAppBool", false) == false) {

                adClickCount++;

                if (interstitialAd == null) {

                    // start engine
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        loadInterstitial();
                    }

                    // no ad try to reload next time
                    showCategoryPicker();

                } else if (!interstitialAd.isLoaded() || adClickCount <= 1) {

                    // not yet ready, just show popup
                    showCategoryPicker();

                } else {

                    // show interstitial ad
                    adClickCount = 0;
                    interstitialAd.show();

                }

            } else {
                showCategoryPicker();
            }

        } else if (v.equals(settingsImage)) {

            openSettings(false);

        } else if (v.equals(zeroLayout)) {
            appendDigit("0");
        } else if (v.equals(oneLayout)) {
            appendDigit("1");
        } else if (v.equals(twoLayout)) {
            appendDigit("2");
        } else if (v.equals(threeLayout)) {
            appendDigit("3");
        } else if (v.equals(fourLayout)) {
            appendDigit("4");
        } else if (v.equals(fiveLayout)) {
            appendDigit("5");
        } else if (v.equals(sixLayout)) {
            appendDigit("6");
        } else if (v.equals(sevenLayout)) {
            appendDigit("7");
        } else if (v.equals(eightLayout)) {
            appendDigit("8");
        } else if (v.equals(nineLayout)) {
            appendDigit("9");
        } else if (v.equals(deleteLayout)) {
            // Delete resets both fields to the placeholder in one step.
            inputText.setText("-");
            resultText.setText("-");
        } else if (v.equals(commaLayout)) {

            // first check
            if (!inputText.getText().toString().contains(",") && !inputText.getText().toString().contains(".")) {
                appendDigit(",");
            }

        } else if (v.equals(plusMinusLayout)) {

            // toggle sign
            if (!inputText.getText().toString().contains("-")) {
                // The sign is the prefix "- ", the same form formatNumber produces. Removing it
                // strips only that prefix, so the lone "-" placeholder is left unchanged.
                inputText.setText("- " + inputText.getText().toString());
            } else {
                inputText.setText(inputText.getText().toString().replace("- ", ""));
            }

            // read text
            updateOutput();

        } else if (v.equals(removeLayout)) {

            // get current text
            String currentInput = inputText.getText().toString();
            int inputLength = currentInput.length();

            // remove
            if (inputLength > 0) {

                // once char start at 0
                if (inputLength == 1) {
                    // A single remaining character becomes the placeholder; otherwise the last
                    // character is dropped. Example: "- 5" becomes "- ", which fails to parse, so
                    // the result shows "-"; one more press turns "- " into "-", the placeholder.
                    inputText.setText("-");
                    resultText.setText("-");
                } else {
                    String toRemain = currentInput.substring(0, inputLength - 1);
                    inputText.setText(toRemain);
                }
            }

            // read text
            updateOutput();

        } else if (v.equals(changeLayout)) {

            // swap input and output (the input takes no grouping dots, and its sign as "- ")
            String input = inputText.getText().toString();
            // Example: input "1" with result "1.000" becomes input "1000", and the old input moves
            // to the result field, which updateOutput then recomputes for the unchanged unit pair.
            inputText.setText(formatNumber(resultText.getText().toString().replace(".", "")));
            resultText.setText(formatNumber(input));
            updateOutput();

        } else if (v.equals(exitLayout)) {

            // exit
            finish();

        } else if (v.equals(bottomBuyContainer)) {

            // Hides the buy banner and stores it as dismissed, so showPromptIfDue skips it while
            // the flag is set, then opens settings with openPurchase true.
            AnimationHelper.fadeOut(bottomBuyLayout);

            // save
            SecurePreferences.Editor edit = preferences.edit();
            edit.putBoolean("DIALOG_UNLOCK_BOOLEAN", true);
            edit.apply();

            // open settings
            openSettings(true);

        } else if (v.equals(bottomRateContainer)) {

            // Opens rating through RateAppHelper, then stores the rate banner as dismissed and
            // hides it.
            RateAppHelper.rateApp(this);

            // save
            SecurePreferences.Editor edit = preferences.edit();
            edit.putBoolean("DIALOG_RATE_BOOLEAN", true);
            edit.apply();

            AnimationHelper.fadeOut(bottomRateLayout);

        } else if (v.equals(closeBuyImage)) {

            // save
            SecurePreferences.Editor edit = preferences.edit();
            // The close icons only store the dismissed flag and hide their banner.
            edit.putBoolean("DIALOG_UNLOCK_BOOLEAN", true);
            edit.apply();

            AnimationHelper.fadeOut(bottomBuyLayout);

        } else if (v.equals(closeRateImage)) {

            // save
            SecurePreferences.Editor edit = preferences.edit();
            edit.putBoolean("DIALOG_RATE_BOOLEAN", true);
            edit.apply();

            AnimationHelper.fadeOut(bottomRateLayout);

        } else if (v.equals(inputLayout)) {

            // init dialog
            final View renderView = LayoutInflater.from(this).inflate(R.layout.dialog_list_custom, null);
            final AlertDialog.Builder renderBuilder = new AlertDialog.Builder(this);
            renderBuilder.setView(renderView);

            // bind view
            final TextView txtTitle = renderView.findViewById(R.id.txtTitle);
            final TextView btnCancel = renderView.findViewById(R.id.btnCancel);
            final ListView listView = renderView.findViewById(R.id.list);

            // build dialog
            renderBuilder.setCancelable(true);
            final AlertDialog dialog = renderBuilder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            // set values
            txtTitle.setText(getResources().getString(R.string.unit_choose_desc));

            // ui
            listView.setAdapter(new UnitModelAdapter(this, R.layout.item_dialog_radiogroup_list, units, inputUnitIndex));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // set unit
                    inputUnitIndex = units.get(position).getPosition();
                    inputUnitText.setText(units.get(inputUnitIndex).getName());

                    // read text
                    updateOutput();

                    // close
                    dialog.cancel();

                }
            });

            // click
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // close dialog
                    dialog.dismiss();

                }
            });

        } else if (v.equals(outputLayout)) {

            // init dialog
            final View renderView = LayoutInflater.from(this).inflate(R.layout.dialog_list_custom, null);
            final AlertDialog.Builder renderBuilder = new AlertDialog.Builder(this);
            renderBuilder.setView(renderView);

            // bind view
            final TextView txtTitle = renderView.findViewById(R.id.txtTitle);
            final TextView btnCancel = renderView.findViewById(R.id.btnCancel);
            final ListView listView = renderView.findViewById(R.id.list);

            // build dialog
            renderBuilder.setCancelable(true);
            final AlertDialog dialog = renderBuilder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            // set values
            txtTitle.setText(getResources().getString(R.string.unit_choose_desc));

            // ui
            listView.setAdapter(new UnitModelAdapter(this, R.layout.item_dialog_radiogroup_list, units, outputUnitIndex));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // set unit
                    outputUnitIndex = units.get(position).getPosition();
                    resultUnitText.setText(units.get(outputUnitIndex).getName());

                    // read text
                    updateOutput();

                    // close
                    dialog.cancel();

                }
            });

            // click
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // close dialog
                    dialog.dismiss();

                }
            });

        }

    }

    /**
     * Shows the categories in sorted order with the current categoryId marked, and logs each time
     * the dialog opens.
     */
    private void buildCategoryDialog() {

        // log
        AnalyticsHelper.logLaunchCategoryDialog(getApplicationContext());

        // init dialog
        final View renderView = LayoutInflater.from(this).inflate(R.layout.dialog_list_custom, null);
        final AlertDialog.Builder renderBuilder = new AlertDialog.Builder(this);
        renderBuilder.setView(renderView);

        // bind view
        final TextView txtTitle = renderView.findViewById(R.id.txtTitle);
        final TextView btnCancel = renderView.findViewById(R.id.btnCancel);
        final ListView listView = renderView.findViewById(R.id.list);

        // build dialog
        renderBuilder.setCancelable(true);
        final AlertDialog dialog = renderBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // set values
        txtTitle.setText(getResources().getString(R.string.data_choose_desc));

        // ui
        listView.setAdapter(new UnitEntryAdapter(this, R.layout.item_dialog_radiogroup_list, categories, categoryId));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // save category
                categoryId = categories.get(position).getId();
                inputUnitIndex = 0;
                outputUnitIndex = 1;

                // save
                SecurePreferences.Editor edit = preferences.edit();
                edit.putInt("DEFAULT_POS", categoryId);
                edit.apply();

                // default input
                inputText.setText("1");

                // set title
                reloadUnits(true);

                // log
                AnalyticsHelper.logLaunchCategory(getApplicationContext(), categories.get(selectedCategoryIndex).getTitle());

                // close
                dialog.cancel();

            }
        });

        // click
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close dialog
                dialog.dismiss();
            }
        });

    }

}
