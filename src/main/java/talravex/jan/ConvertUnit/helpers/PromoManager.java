/*
 * Decides when to show a promotional dialog, fetches its content from a remote endpoint and
 * records the user's answer in SecurePreferences. checkPromo checks network availability, a call
 * counter, and either a download flag or a 14-day reminder. It then runs PromoFetchTask in the
 * background, which posts JSON and parses the reply into a PromoConfig. The callback shows the
 * dialog two seconds later on the main thread, where ImageLoadTask fills in the icon. Both dialog
 * buttons reset the counter, store the current time and set the download flag, and these values
 * control the next attempt.
 */
package talravex.jan.ConvertUnit.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.securepreferences.SecurePreferences;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import talravex.jan.ConvertUnit.R;
import talravex.jan.ConvertUnit.model.ApiCall;
import talravex.jan.ConvertUnit.model.PromoConfig;
import talravex.jan.ConvertUnit.model.PromoText;
import talravex.jan.ConvertUnit.views.CircleImageView;

public class PromoManager {

    /**
     * Built lazily by getHttpClient and reused for every promo request.
     */
    private static OkHttpClient httpClient = null;

    static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            // Connect, write and read each time out after 15 seconds, so a stalled endpoint makes
            // doInBackground fall into its catch block and return null.
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }

        return httpClient;
    }

    /**
     * The counter is incremented at the end of every call, whether or not a fetch was started.
     */
    public static void checkPromo(final Activity activity, final SecurePreferences preferences) {

        if (NetworkUtils.isNetworkAvailable(activity)) {

            // The counter holds the number of earlier calls, so on a fresh install the first call
            // sees 0, the second sees 1, and the third sees 2 and may fetch.
            if (getPromoCounter(preferences) >= 2) {
                // Before any dialog has been answered the flag is false and a fetch happens; after
                // an answer the flag is true, so a new fetch also needs 14 days since the stored
                // time.
                if (!isDownloadFlagSet(preferences) || isReminderDue(preferences)) {
                    try {
                        PromoFetchTask promoFetchTask = new PromoFetchTask(activity, new PromoCallback() {
                            @Override
                            public void onResult(PromoConfig promoConfig) {
                                if (promoConfig != null && promoConfig.hasPromoTexts()) {
                                    // The callback runs from onPostExecute on the main thread, so
                                    // this Handler posts back to it; the TimerTask serves only as
                                    // a Runnable, and showPromoDialog runs 2000 ms later.
                                    new Handler().postDelayed(new TimerTask() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Any exception from building or showing the dialog
                                                // is printed and otherwise ignored.
                                                showPromoDialog(activity, preferences, promoConfig);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 2000);
                                }
                            }
                        });
                        promoFetchTask.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // Runs even when offline or when no fetch happened, so the counter keeps rising between
        // dialogs.
        incrementPromoCounter(preferences);
    }

    static void openUrl(Context context, String url) {
        startViewIntent(context, url);
    }

    /**
     * Nothing is shown unless findPromoText returns a PromoText for the device language; without
     * one no dialog is created and no preference changes.
     */
    private static void showPromoDialog(final Activity activity, final SecurePreferences preferences, final PromoConfig promoConfig) {
        if (activity != null && promoConfig != null && promoConfig.hasPromoTexts()) {

            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_promo, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);

            FrameLayout ltHeader = view.findViewById(R.id.ltHeader);
            CircleImageView imgApp = view.findViewById(R.id.imgApp);
            TextView txtTitle = view.findViewById(R.id.txtTitle);
            TextView txtDesc = view.findViewById(R.id.txtDesc);
            TextView txtOk = view.findViewById(R.id.txtOk);
            TextView txtCancel = view.findViewById(R.id.txtCancel);

            // Color.parseColor throws on a malformed string, so the color is applied to the header
            // and download button only when isColorValid accepts it.
            if (promoConfig.isColorValid()) {
                ltHeader.setBackgroundColor(Color.parseColor(promoConfig.getColor()));
                txtOk.setTextColor(Color.parseColor(promoConfig.getColor()));
            }

            PromoText promoText = promoConfig.findPromoText(Locale.getDefault().getLanguage());

            if (promoText != null) {
                // The icon downloads in the background and appears once it has loaded; the dialog
                // does not wait for it.
                ImageLoadTask imageLoader = new ImageLoadTask(imgApp);
                imageLoader.execute(promoText.getIconUrl());

                txtTitle.setText(promoText.getTitle());
                // The description is rendered from HTML markup, while the title and button labels
                // are set as plain text.
                txtDesc.setText(Html.fromHtml(promoText.getDescription()));

                txtCancel.setText(promoText.getBtnCancel());
                txtOk.setText(promoText.getBtnDownload());
                // Not cancelable, so back presses and outside touches do not close it; the dialog
                // closes through one of the two buttons and their preference updates.
                builder.setCancelable(false);


                final AlertDialog dialog = builder.create();
                dialog.show();

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel and download store the same state: counter back to 0, current
                        // time saved, download flag true. The next dialog then needs the counter
                        // to climb back to 2 and 14 days to pass.
                        resetPromoCounter(preferences);
                        saveLastShownTime(preferences);
                        setDownloadFlag(preferences, true);
                        dialog.dismiss();
                    }
                });

                txtOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetPromoCounter(preferences);
                        saveLastShownTime(preferences);
                        setDownloadFlag(preferences, true);
                        // Only the download button opens the configured URL; startViewIntent skips
                        // an empty URL.
                        openUrl(activity, promoConfig.getUrl());
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Opens the value with ACTION_VIEW; an empty value returns without doing anything, and a
     * missing handler app is silently ignored.
     */
    private static void startViewIntent(Context context, String value) {
        try {
            if (TextUtils.isEmpty(value)) {
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open the link
        }
    }

    private static void setDownloadFlag(SecurePreferences preferences, boolean value) {
        SecurePreferences.Editor editor = preferences.edit();
        editor.putBoolean("PROMO_DOWNLOAD", value);
        editor.apply();
    }

    private static void saveLastShownTime(SecurePreferences preferences) {
        SecurePreferences.Editor editor = preferences.edit();
        // Stores the current time in epoch milliseconds under PROMO_DAYS, which isReminderDue
        // compares against.
        editor.putLong("PROMO_DAYS", new Date().getTime());
        editor.apply();
    }

    private static int getPromoCounter(SecurePreferences preferences) {
        return preferences.getInt("PROMO_COUNTER", 0);
    }

    private static boolean isDownloadFlagSet(SecurePreferences preferences) {
        return preferences.getBoolean("PROMO_DOWNLOAD", false);
    }

    private static void incrementPromoCounter(SecurePreferences preferences) {
        int counter = getPromoCounter(preferences);
        counter++;
        SecurePreferences.Editor editor = preferences.edit();
        editor.putInt("PROMO_COUNTER", counter);
        editor.apply();
    }

    /**
     * A stored time of 0 means no dialog has been answered yet, so the reminder counts as due.
     */
    private static boolean isReminderDue(SecurePreferences preferences) {
        long lastTimeShown = preferences.getLong("PROMO_DAYS", 0L);
        if (lastTimeShown == 0) {
            return true;
        }

        long newTime = new Date().getTime();
        // The interval is 14 × 24 × 3,600,000 = 1,209,600,000 ms, which fits in an int and is
        // compared against the long difference.
        return ((newTime - lastTimeShown) >= 14 * 24 * 3600000);
    }

    private static void resetPromoCounter(SecurePreferences preferences) {
        SecurePreferences.Editor editor = preferences.edit();
        editor.putInt("PROMO_COUNTER", 0);
        editor.apply();
    }

    /**
     * Posts the package name to the promo endpoint on a background thread and hands the parsed
     * PromoConfig, or null, to the callback on the main thread.
     */
    public static class PromoFetchTask extends AsyncTask<String, Void, PromoConfig> {

        private Context context;
        private PromoCallback callback;

        PromoFetchTask(Context context, PromoCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected PromoConfig doInBackground(String... params) {
            ApiCall apiCall;
            PromoConfig promoConfig = null;
            String adUrl;
            // Both the endpoint URL and the X-API-Key header value come from XorDecoder.decode.
            adUrl = XorDecoder.decode("");

            try {

                JSONObject body = new JSONObject();
                // The request body is a JSON object that carries only the app's package name.
                body.put("app_package", context.getPackageName());

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());

                Request.Builder request = new Request.Builder();
                request.url(adUrl);
                request.addHeader("Content-Type", "application/json");
                request.addHeader("X-API-Key", XorDecoder.decode(""));
                request.post(requestBody);

                Response response = getHttpClient().newCall(request.build()).execute();

                int statusCode = response.code();
                // The body is read before the status check, so the text is available for both
                // outcomes; the response is closed only afterwards.
                String responseText = response.body().string();
                // isSuccessful means a 2xx status; otherwise the ApiCall gets 402 along with the
                // status and body. A 2xx reply with a non-empty body gets 200 with the body, and
                // an empty one gets 401 without a body.
                if (response.isSuccessful()) {
                    apiCall = null;
                } else {
                    apiCall = new ApiCall(402, statusCode, responseText);
                }

                response.close();

                if (apiCall == null) {
                    if (!TextUtils.isEmpty(responseText)) {
                        apiCall = new ApiCall(200, statusCode, responseText);
                    } else {
                        apiCall = new ApiCall(401, statusCode);
                    }
                }

                // The body is parsed as JSON only when apiCall.isSuccess() holds; a parse failure
                // falls into the catch block and yields null.
                if (apiCall.isSuccess()) {
                    JSONObject jsObject = new JSONObject(apiCall.data);

                    // A PromoConfig is built only when both checked keys are present; otherwise
                    // promoConfig stays null and the method returns null.
                    if (jsObject.has("") && jsObject.has("texts")) {
                        promoConfig = new PromoConfig();
                        promoConfig.setId(jsObject.optInt(""));
                        promoConfig.setUrl(jsObject.optString("url"));
                        promoConfig.setColor(jsObject.optString("color"));

                        JSONArray textsArray = jsObject.optJSONArray("texts");
                        // If "texts" is not an array, optJSONArray returns null and the config
                        // gets no promo texts.
                        if (textsArray != null) {
                            // Array order is kept, so promoTexts[i] holds the i-th element;
                            // missing fields become empty strings or 0 through the opt getters.
                            PromoText[] promoTexts = new PromoText[textsArray.length()];
                            for (int i = 0; i < textsArray.length(); i++) {
                                JSONObject textObject = textsArray.getJSONObject(i);

                                PromoText promoText = new PromoText();
                                promoText.setLanguage(textObject.optString("language"));
                                promoText.setDefault(textObject.optInt("is_default"));
                                promoText.setIconUrl(textObject.optString("icon_url"));

                                promoText.setTitle(textObject.optString("title"));
                                promoText.setDescription(textObject.optString("description"));

                                promoText.setBtnCancel(textObject.optString("btn_cancel"));
                                promoText.setBtnDownload(textObject.optString("btn_download"));

                                promoTexts[i] = promoText;
                            }

                            promoConfig.setPromoTexts(promoTexts);
                        }
                    }

                    if (promoConfig != null) {
                        return promoConfig;
                    }
                }


            } catch (Exception e) {
                // ignore
            }

            return null;
        }

        @Override
        protected void onPostExecute(PromoConfig promoConfig) {
            // Configs without promo texts are reported as null, so the callback receives either
            // null or a config that has texts.
            if (promoConfig == null || !promoConfig.hasPromoTexts()) {
                callback.onResult(null);
            } else {
                callback.onResult(promoConfig);
            }
        }
    }

    /**
     * Downloads a single image URL on a background thread and sets the decoded bitmap on the given
     * view.
     */
    private static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        CircleImageView imageView;

        ImageLoadTask(CircleImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first argument is used.
            String urlDisplay = urls[0];
            Bitmap result = null;

            try {
                URL url = new URL(urlDisplay);
                try (InputStream stream = url.openStream()) {
                    result = BitmapFactory.decodeStream(stream);
                }
            } catch (Exception e) {
                // On a bad URL, a network error or data that cannot be decoded, the result stays
                // null, and onPostExecute then sets a null bitmap.
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }

    /**
     * Receives the fetch result on the main thread; null means there is nothing to show.
     */
    public interface PromoCallback {
        void onResult(PromoConfig promoConfig);
    }
}
