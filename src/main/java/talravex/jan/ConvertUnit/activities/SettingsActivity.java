/*
 * Runs the settings screen: it shows fullscreen, language and decimal choices kept in one shared
 * SecurePreferences instance, opens outside pages, and drives an in-app unlock purchase. onCreate
 * works in a fixed order: the fullscreen flag is set before the layout, views are bound before
 * listeners and refreshUi, and the intent is read before billing setup, so a requested unlock
 * dialog can appear once setup succeeds. The inventory query, the purchase listener and
 * broadcast-driven re-queries all write the "unlockedAppBool" key, and onClick reads that key to
 * decide whether to offer the unlock dialog. Each dialog choice writes a preference and then calls
 * refreshUi, which reads the preferences back to update the labels.
 */
package talravex.jan.ConvertUnit.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.securepreferences.SecurePreferences;

import talravex.jan.ConvertUnit.R;
import talravex.jan.ConvertUnit.adapter.LanguageListAdapter;
import talravex.jan.ConvertUnit.adapter.StringRadioAdapter;
import talravex.jan.ConvertUnit.billing.BillingClient;
import talravex.jan.ConvertUnit.billing.BillingResult;
import talravex.jan.ConvertUnit.billing.CallbackReceiver;
import talravex.jan.ConvertUnit.billing.Inventory;
import talravex.jan.ConvertUnit.billing.Purchase;
import talravex.jan.ConvertUnit.helpers.AnalyticsHelper;
import talravex.jan.ConvertUnit.helpers.PreferencesHolder;
import talravex.jan.ConvertUnit.helpers.RateAppHelper;
import talravex.jan.ConvertUnit.helpers.XorDecoder;

/**
 * Implements OnClickListener so one onClick handles every settings row and the back button, and
 * ReceiverCallback so the purchase broadcast receiver can call onEvent.
 */
public class SettingsActivity extends Activity implements View.OnClickListener, CallbackReceiver.ReceiverCallback {

    // relative layouts
    private RelativeLayout layoutUnlock;
    private RelativeLayout layoutFullscreen;
    private RelativeLayout layoutLanguage;
    private RelativeLayout layoutRate;
    private RelativeLayout layoutOtherApps;
    private RelativeLayout layoutOtherGames;
    private RelativeLayout layoutAuthor;
    private RelativeLayout layoutDecimal;

    // imageviews
    private ImageView backButton;
    private ImageView checkFullscreen;

    // textviews
    private TextView languageText;
    private TextView decimalText;

    // preferences
    private SecurePreferences prefs;

    // iab sdk
    private BillingClient billingClient;
    /**
     * Stays null until billing setup succeeds, because it is created and registered only inside
     * the setup callback.
     */
    private CallbackReceiver purchaseReceiver;
    /**
     * Set only by readIntent and cleared just before the dialog is shown, so the unlock dialog
     * appears at most once per setup.
     */
    private boolean showUnlockOnStart;
    /**
     * Recorded only when the owned unlock_app purchase is auto-renewing.
     */
    private String purchasedSku;

    // arrays
    private String[] languageNames;
    private String[] languageIds;
    private String[] decimalNames;

    /**
     * Position in languageNames for the stored language id, recomputed on every refreshUi.
     */
    private int languageIndex;
    /**
     * Position in decimalNames, read from "DECIMAL_ID" in refreshUi and passed to the adapter so
     * the current row is marked.
     */
    private int decimalIndex;

    /**
     * Start activity and it will be able to receive onActivityResult callback.
     * 
     * @param from Activity that starts this one.
     * @param displayUnlock Whether the unlock dialog is shown once billing is set up.
     */
    public static void start(Activity from, boolean displayUnlock) {
        // start activity
        Intent intent = new Intent(from, SettingsActivity.class);
        // readIntent reads this extra key back when the activity is created.
        intent.putExtra("INTENT_DISPLAY_UNLOCK", displayUnlock);
        // Request code 60 is returned to the caller's onActivityResult when this activity
        // finishes.
        from.startActivityForResult(intent, 60);    
    }
    
    /**
     * Receives the owned purchases.
     */
    BillingClient.InventoryListener inventoryListener = new BillingClient.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // With no billing client the listener returns before touching preferences.
            if (billingClient == null)
                return;

            // failure?
            if (result.isFailure()) {
                // A failed query leaves the stored unlock flag as it was instead of resetting it.
                return;
            }
            
            // is app unlocked?
            Purchase unlockUpgrade = inventory.getPurchase("unlock_app");
            // purchasedSku is set only for an auto-renewing purchase, but the flag below is set
            // for any owned unlock_app purchase.
            if (unlockUpgrade != null && unlockUpgrade.isAutoRenewing())
                purchasedSku = "unlock_app";
            
            // The stored flag mirrors ownership on each successful query: a listed purchase writes
            // true, and a missing one writes false, so a query that no longer lists the purchase
            // locks the app again.
            if (unlockUpgrade != null)
            {
                // unlock app
                SecurePreferences.Editor ed = prefs.edit();
                ed.putBoolean("unlockedAppBool", true);
                ed.apply();   
            }
            else
            {
                // lock app
                SecurePreferences.Editor ed = prefs.edit();
                ed.putBoolean("unlockedAppBool", false);
                ed.apply();
            }
        }
    };

    /**
     * Purchase finished listener.
     */
    BillingClient.PurchaseFinishedListener purchaseListener = new BillingClient.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info) {
            // failure?
            if (result.isFailure()) {
               // A failed purchase leaves preferences untouched and shows no toast.
               return;
            }

            // unlock?
            if (info.getSku().equals("unlock_app")) {

                // unlock
                SecurePreferences.Editor prefsEditor = prefs.edit();
                // Only the unlock_app SKU writes true and then shows the success toast.
                prefsEditor.putBoolean("unlockedAppBool", true);
                prefsEditor.apply();

                // report unlocked
                showToast(R.string.unlock_success);
            }
            else
            {
                // lock app
                SecurePreferences.Editor ed = prefs.edit();
                // A finished purchase of any other SKU writes false.
                ed.putBoolean("unlockedAppBool", false);
                ed.apply(); 
            }
        }
    };

    /**
     * Start purchase flow.
     * 
     * @param itemId Product we want to purchase.
     */
    private void startPurchase(String itemId) {
        // The purchase flow reports to purchaseListener, and onActivityResult passes the returning
        // result to handleActivityResult. Exceptions from the analytics call or the launch are
        // caught and printed, so the activity keeps running and no purchase starts.
        if (billingClient != null)
            billingClient.endAsync();

        try {
            // start purchase
            AnalyticsHelper.logInappDialog(this);
            billingClient.launchPurchaseFlow(this, itemId, 10001, purchaseListener, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reuses the shared list dialog layout. The adapter marks decimalIndex, and tapping a row
     * stores that row's position under "DECIMAL_ID".
     */
    private void showDecimalDialog() {
        // create dialog
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_list_custom, null);
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
        dialogbuilder.setView(view);   
        
        // textviews
        final TextView textviewTitle = view.findViewById(R.id.txtTitle);
        final TextView cancel = view.findViewById(R.id.btnCancel);
        final ListView listView = view.findViewById(R.id.list);
        
        // Create dialog
        dialogbuilder.setCancelable(true);     
        final AlertDialog dialog = dialogbuilder.create();
        dialog.setCanceledOnTouchOutside(true);  
        // The dialog is shown before its title and list are filled; the views belong to the
        // inflated layout, so they can still be set afterwards.
        dialog.show();
        
        // show title
        textviewTitle.setText(getResources().getString(R.string.decimal_title));
        
        // load arrays to list
        StringRadioAdapter adapter = new StringRadioAdapter(this, R.layout.item_dialog_radiogroup_list, decimalNames, decimalIndex); // add adapter
        listView.setAdapter(adapter);
        
        // select decimal
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {       
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) { 
                // get position index
                decimalIndex = position;

                // save in prefs
                SecurePreferences.Editor ed = prefs.edit();
                // The list position is stored as is and refreshUi later uses it directly as an
                // index into decimalNames, so the array order must stay stable; for example,
                // tapping the third row stores 2.
                ed.putInt("DECIMAL_ID", position);
                ed.apply();   
                
                // refresh ui
                refreshUi();
                
                // logevent
                AnalyticsHelper.logChangeDecimal(SettingsActivity.this);
                
                // close dialog
                dialog.cancel();
            }
        }); 

        // Cancel
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without saving anything.
                dialog.dismiss();
            }
        });          
    }
    
    /**
     * Show about unlock dialog.
     */
    private void showUnlockDialog() {
        // logevent
        AnalyticsHelper.logMyUnlockDialog(this);
        
        // create dialog
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each opening is logged before the view is inflated. OK starts the unlock_app purchase
        // and then closes the dialog.
        View view = inflater.inflate(R.layout.dialog_unlock, null);
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
        dialogbuilder.setView(view);   
        
        // textviews
        final TextView textviewDesc = view.findViewById(R.id.txtDesc);
        final TextView ok = view.findViewById(R.id.btnOk);
        final TextView cancel = view.findViewById(R.id.btnCancel);
        
        // Create dialog
        dialogbuilder.setCancelable(true);     
        final AlertDialog dialog = dialogbuilder.create();
        dialog.setCanceledOnTouchOutside(true);  
        dialog.show();
        
        // set text
        textviewDesc.setText(Html.fromHtml(getResources().getString(R.string.buy_desc)));
        
        // OK
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start purchase
                startPurchase("unlock_app");
                
                // close dialog
                dialog.dismiss();
            }
        });
        
        // Cancel
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });          
    }
    
    /**
     * Unlike the decimal dialog, the adapter gets the stored language id string rather than an
     * index, and uses it to mark the current row.
     */
    private void showLanguageDialog() {    
        // create dialog
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_list_custom, null);
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
        dialogbuilder.setView(view);   
        
        // textviews
        final TextView textviewTitle = view.findViewById(R.id.txtTitle);
        final TextView cancel = view.findViewById(R.id.btnCancel);
        final ListView listView = view.findViewById(R.id.list);
        
        // Create dialog
        dialogbuilder.setCancelable(true);     
        final AlertDialog dialog = dialogbuilder.create();
        dialog.setCanceledOnTouchOutside(true);  
        dialog.show();
        
        // show title
        textviewTitle.setText(getResources().getString(R.string.language_title));
        
        // load arrays to list
        LanguageListAdapter languageAdapter = new LanguageListAdapter(this, R.layout.item_dialog_radiogroup_list, languageNames, languageIds, prefs.getString("LANGUAGE_ID", "")); // add adapter
        listView.setAdapter(languageAdapter); 
        
        // select language
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {       
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) { 
                // update preferences
                SecurePreferences.Editor prefsEditor = prefs.edit();
                // The id, not the position, is stored, and refreshUi maps it back to an index. The
                // choice is not applied to this screen's resources here, which is why the toast
                // below asks for a restart.
                prefsEditor.putString("LANGUAGE_ID", languageIds[position]);
                prefsEditor.apply(); 
                
                // notify user to restart the app
                showToast(R.string.restart);  
                
                // update ui
                refreshUi();
                    
                // logevent
                AnalyticsHelper.logChangeLanguage(SettingsActivity.this);
                
                // close dialog
                dialog.cancel();
            }
        }); 
        
        // Cancel
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });          
    }
    
    /**
     * Must run after setContentView, because findViewById searches the current content view;
     * before that every field would be null and setClickListeners would throw.
     */
    private void bindViews() {
        // Setting relative layout
        layoutUnlock = findViewById(R.id.ltSettUnlock); // unlock
        layoutFullscreen = findViewById(R.id.ltSettFullscreen); // fullscreen
        layoutLanguage = findViewById(R.id.ltSettLanguage); // language
        layoutRate = findViewById(R.id.ltSettRate); // rateapp
        layoutOtherApps = findViewById(R.id.ltSettOtherApps); // other apps
        layoutOtherGames = findViewById(R.id.ltSettOtherGames); // other games
        layoutAuthor = findViewById(R.id.ltSettAuthor); // about author
        layoutDecimal = findViewById(R.id.ltSettDecimal); // decimal

        // Setting textview
        languageText = findViewById(R.id.txtLanguage); // language
        decimalText = findViewById(R.id.txtDecimal); // decimal
        
        // Setting imageview
        backButton = findViewById(R.id.imgBack); // back
        checkFullscreen = findViewById(R.id.checkFullscreen); // setting check
    }
    
    private void applyFullscreen()
    {
        // prefs is first assigned here, and every later method depends on it, so this must run
        // before refreshUi or any click handler.
        prefs = PreferencesHolder.getPreferences(this);
        if(prefs.getBoolean("fullscreen", false))
        {
            // Runs before setContentView in onCreate. Toggling fullscreen later in onClick changes
            // only the preference and the checkbox, not this window flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        } 
    }
    
    /**
     * Setup is asynchronous. Only on success does the callback register the purchases-updated
     * receiver, show any pending unlock dialog and query owned items.
     */
    private void initBilling() {
        // create billing client
        String b64PublicKey = XorDecoder.decode("");
        this.billingClient = new BillingClient(this, b64PublicKey);
        // Billing debug logging is switched off.
        this.billingClient.enableDebugLogging(false);

        // setup billing client
        billingClient.startSetup(new BillingClient.SetupFinishedListener() {
            // setup finished. called when setup process is done.
            @Override
            public void onSetupFinished(BillingResult result) {
                // failure?
                if (!result.isSuccess())
                    return;

                // client destroyed?
                if (billingClient == null)
                    return;

                // receive purchases
                purchaseReceiver = new CallbackReceiver(SettingsActivity.this);
                // register receiver
                IntentFilter filter = new IntentFilter("com.appcoins.billing.PURCHASES_UPDATED");

                // register broadcast listener
                registerReceiver(purchaseReceiver, filter);
                
                // in-app 
                {
                    // must display unlock dialog on start?
                    if (showUnlockOnStart) {
                        // The flag is cleared before the dialog is shown, so another successful
                        // setup will not show it again.
                        showUnlockOnStart = false;
                        showUnlockDialog();
                    }

                    // Query errors are ignored, so the stored unlock flag keeps its previous
                    // value.
                    try {
                        // report inventory and inapps
                        billingClient.queryInventoryAsync(inventoryListener);
                    } catch (BillingClient.BillingException ignored) {
                    }
                }
            }
        });
    }

    private void readIntent() {
        // with extras
        Intent intent = getIntent();
        // Only a true extra sets the flag; a false or missing extra leaves it at its default of
        // false.
        if (intent.hasExtra("INTENT_DISPLAY_UNLOCK")) {
            boolean showDialog = intent.getBooleanExtra("INTENT_DISPLAY_UNLOCK", false);
            // show unlock dialog at start?
            if (showDialog) {
                showUnlockOnStart = showDialog;
            }
        }
    }
    
    private void loadArrays()
    {
        // languageNames and languageIds are parallel arrays: the same index gives a language's
        // label and its stored id, which refreshUi and the language adapter rely on.
        languageNames = getApplicationContext().getResources().getStringArray(R.array.language_names);
        languageIds = getApplicationContext().getResources().getStringArray(R.array.language_id);
        decimalNames = getApplicationContext().getResources().getStringArray(R.array.decimal_names);
    }
    
    private void setClickListeners() {
        // Set click listeners.
        layoutUnlock.setOnClickListener(this);
        layoutLanguage.setOnClickListener(this);
        layoutFullscreen.setOnClickListener(this);
        layoutRate.setOnClickListener(this);
        layoutOtherApps.setOnClickListener(this);
        layoutOtherGames.setOnClickListener(this);
        layoutAuthor.setOnClickListener(this);
        layoutDecimal.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
    
    /**
     * Reads fullscreen, language and decimal back from preferences and updates the checkbox and
     * both labels. It needs prefs, the views and the arrays to be loaded first.
     */
    private void refreshUi() {
        // fullscreen
        checkFullscreen.setImageResource(prefs.getBoolean("fullscreen", false) ? R.drawable.icon_checkbox_yes : R.drawable.icon_checkbox_no);
        // The checkbox is drawn fully opaque when fullscreen is on and at 0.6 alpha when it is
        // off.
        checkFullscreen.setAlpha(prefs.getBoolean("fullscreen", false) ? 1f : 0.6f);

        // language id
        languageIndex = 0; // set by default first language selected
        // An empty or unmatched id keeps index 0. Matching ignores case: with ids {"en","de"} and
        // a stored "DE", the loop stops at x = 1.
        String id = prefs.getString("LANGUAGE_ID", "");
        for(int x = 0; x < languageIds.length; x++)
        {
            // match
            if(languageIds[x].equalsIgnoreCase(id))
            {
                languageIndex = x;
                break;
            }
        }
        languageText.setText(languageNames[languageIndex]);
                
        // decimal
        decimalIndex = prefs.getInt("DECIMAL_ID", 3);
        // The stored value is used directly as an index, and the default of 3 requires
        // decimalNames to have at least four entries.
        decimalText.setText(decimalNames[decimalIndex]);
    }

    // called by the purchase receiver when purchases are updated
    @Override
    public void onEvent() {
        // get purchases and owned items
        try {
            // Re-queries owned items whenever the receiver reports updated purchases, so the
            // stored unlock flag follows changes made outside this screen; errors are ignored.
            billingClient.queryInventoryAsync(inventoryListener);
        } catch (BillingClient.BillingException ignored) {
        }
    }
    
    // toast
    public void showToast(int resourceId)
    {
        Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();   
    }

    // pass results to the billing client
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // purchase?
        if (billingClient == null)
            return;

        // check if result is purchase request.
        if (!billingClient.handleActivityResult(requestCode, resultCode, data)) {
            // Results that the billing client does not claim go to the default handling. With no
            // billing client, the early return above means super is not called at all.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }    

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, since every row shares this one listener.
        int id = v.getId();
        if (id == R.id.ltSettUnlock) // unlock app
        {
            // show dialog with option to unlock app
            if (!prefs.getBoolean("unlockedAppBool", false)) {
                // Once the app is unlocked, tapping this row does nothing.
                showUnlockDialog();
            }
        } 
        else if (id == R.id.ltSettFullscreen) // fullscreen
        {
            // update setting
            SecurePreferences.Editor ed = prefs.edit();
            // Toggles the stored value, so each tap flips it: false becomes true, then true
            // becomes false.
            ed.putBoolean("fullscreen", !prefs.getBoolean("fullscreen", false));
            ed.apply();   
                            
            // update ui
            refreshUi();
        } 
        else if (id == R.id.ltSettRate) // rateapp
        {
            // Opens the app rating page through RateAppHelper.
            RateAppHelper.rateApp(this);
        } 
        else if (id == R.id.ltSettOtherApps) // other apps
        {
            // intent
            try {
                // The catch keeps the screen alive when no installed app can handle the view
                // intent, because startActivity then throws.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } 
        else if (id == R.id.ltSettOtherGames) // other games
        {
            // intent
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } 
        else if (id == R.id.ltSettAuthor) // about author
        {
            // intent
            try {
                // Same pattern as the two rows above, but the URI is set with setData instead of
                // in the constructor.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://author.example/"));
                startActivity(browserIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } 
        else if (id == R.id.ltSettLanguage) // select language
        {
            // The language and decimal rows each open a list dialog whose selection writes a
            // preference and refreshes the labels.
            showLanguageDialog();
        }  
        else if (id == R.id.ltSettDecimal) // select decimal
        {
            showDecimalDialog();
        }     
        else if (id == R.id.imgBack) // close
        {
           // close this activity
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Billing setup is asynchronous, so refreshUi below runs before any inventory result
        // arrives; the labels it sets do not depend on the unlock flag.
        super.onCreate(savedInstanceState);
        
        // fullscreen
        applyFullscreen();

        // set content view on this activity
        setContentView(R.layout.activity_settings);

        // assigns xml layout views to member variables.
        bindViews();

        // set on click listener for all buttons
        setClickListeners();

        // read intent
        readIntent();
        
        // load arrays
        loadArrays();

        // create billing
        initBilling();
        
        // update ui
        refreshUi();

        // logevent
        AnalyticsHelper.logLaunchSettings(this);
    }
}
