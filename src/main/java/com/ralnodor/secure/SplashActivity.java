/*
 * Startup screen that fetches the app's remote settings before opening HomeActivity. onCreate
 * records the device id, wires the retry button, calls HomeActivity.DeleteConfig, starts a NewReq
 * task and then calls splash. splash alternates between the primary and backup server on each
 * call, posts a JSON body holding the current time, and reads the reply: an optional update dialog
 * (myupdate), footer ad text and link, ad unit ids saved with Utils.setShared, and encrypted
 * config links decrypted with EasyAES and passed to HomeActivity.importConfig. When the device is
 * offline or the reply cannot be parsed, the retry button is shown, and pressing it runs splash
 * again.
 */
package com.ralnodor.secure;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.ralnodor.secure.Utils.EasyAES;
import com.ralnodor.secure.Utils.Utils;
import com.ralnodor.secure.asyncTask.NewReq;
import com.ralnodor.secure.asyncTask.Request;
import com.ralnodor.secure.interfaces.RequestListener;
import com.ralnodor.secure.ui.HomeActivity;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {


    /**
     * Set in onCreate and static so other classes can read it. Appending "" turns a null from the
     * settings provider into the text "null".
     */
    public static String AN_ID = "";
    /**
     * Filled from "adsbottom" and "adsbottom_link" in the server reply. Both stay empty when the
     * reply lacks those keys.
     */
    public static String FOOTER_ADS_TEXT = "";
    public static String FOOTER_ADS_LINK = "";
    AppCompatButton btn_retry;
    /**
     * Read and flipped by splash on every call, so successive attempts swap between Utils.server
     * and AngApplication.url2.
     */
    boolean checkU2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.setStatusBarColor(this.getResources().getColor(R.color.colorAccentTest));
        window.setNavigationBarColor(this.getResources().getColor(R.color.colorAccentTest));
        // ANDROID_ID is the per-device id from the system settings provider.
        AN_ID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID) + "";

        setContentView(R.layout.activity_splash);

        btn_retry = findViewById(R.id.btn_retry);
        // Each press is a new attempt, and because checkU2 flips on every call, repeated presses
        // alternate between the two servers.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splash();
            }
        });
        // Runs before the request is sent, so its effect stands even when the request then fails.
        HomeActivity.DeleteConfig();
        new NewReq().execute();
        splash();
    }

    /**
     * Writes the given id into the metadata bundle of the ApplicationInfo object returned here.
     * Nothing is written when the app has no metadata bundle, and errors are logged rather than
     * thrown.
     */
    private void googleid(String id) {
        try {
            ApplicationInfo app = getApplicationInfo();
            Bundle bundle = app.metaData;
            if (bundle != null) {
                bundle.putString("com.google.android.gms.ads.APPLICATION_ID", id);
                app.metaData = bundle;
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage() + "");
            e.printStackTrace();
        }
    }

    private void splash() {
        // Every other attempt uses the backup server, if one is set
        String url = Utils.server;
        // Example: on the first call checkU2 is false, so Utils.server is used and the flag
        // becomes true. On the second call the flag goes back to false and url2 is used if it is
        // longer than 10 characters; otherwise the primary URL is kept. The third call uses the
        // primary server again.
        if (checkU2) {
            checkU2 = false;
            if (AngApplication.url2.length() > 10) {
                url = AngApplication.url2;
            }
        } else {
            checkU2 = true;
            url = Utils.server;
        }

        // The button stays hidden while the request is in flight. It reappears when the device is
        // offline or the reply fails to parse.
        btn_retry.setVisibility(View.GONE);
        JSONObject json = new JSONObject();


        try {
            Date date = Calendar.getInstance().getTime();
            // The request body carries only the current time, in milliseconds since the epoch.
            json.put("date", date.getTime());
        } catch (Exception e) {
            Log.e("Exception", e.getMessage() + "");
        }

        // When the device is offline no request is made, and retry is offered at once.
        if (Utils.isNetworkAvailable(getApplicationContext())) {
            new Request(SplashActivity.this, new RequestListener() {
                @Override
                public void onEnd(String result) {


                    try {

                        // A reply that is not JSON, or that lacks a key read with a get call,
                        // throws JSONException, which is caught at the bottom and shows retry.
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject updateobj = jsonObject.getJSONObject("Update");
                        // When Update.status is true the update dialog is shown first; otherwise
                        // control goes to the normal start path below.
                        if (updateobj.getBoolean("status")) {
                            // Defaults to a forced update, so the update is soft only when the
                            // server sends "hard": false.
                            boolean hard = true;
                            try {
                                if (updateobj.has("hard")) {
                                    hard = updateobj.getBoolean("hard");
                                }
                                myupdate(updateobj.getString("title"), updateobj.getString("des"), updateobj.getString("url"), hard);
                                // A forced update, or a top-level status of false, stops here with
                                // only the dialog on screen. Its buttons then decide whether
                                // HomeActivity opens.
                                if (hard || !jsonObject.getBoolean("status"))
                                    return;
                                // On a soft update the settings are stored while the dialog stays
                                // open. HomeActivity is opened by the dialog's later button, not
                                // here.
                                if (jsonObject.has("adsbottom")) {
                                    try {
                                        FOOTER_ADS_TEXT = jsonObject.getString("adsbottom");
                                        if (jsonObject.has("adsbottom_link")) {
                                            FOOTER_ADS_LINK = jsonObject.getString("adsbottom_link");
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                JSONObject ad = jsonObject.getJSONObject("Admob");
                                // When ads are off, the placeholder strings "banner" and
                                // "interstitial" are stored under the same keys, so those keys
                                // exist in both cases.
                                if (ad.getBoolean("show_ads")) {
                                    googleid(ad.getString("admob_app_id"));
                                    Utils.setShared(SplashActivity.this, "banner", ad.getString("admob_banner_ad_unit_id"));
                                    Utils.setShared(SplashActivity.this, "interstitial", ad.getString("admob_interstitial_ad_unit_id"));

                                } else {
                                    Utils.setShared(SplashActivity.this, "banner", "banner");
                                    Utils.setShared(SplashActivity.this, "interstitial", "interstitial");
                                }

                                JSONArray jsonArray = jsonObject.getJSONArray("config");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each entry's "link" is decrypted with the shared key before
                                    // import. decryptString returns null when decryption fails,
                                    // and that value is passed on as it is.
                                    String data = EasyAES.decryptString(jsonArray.getJSONObject(i).getString("link"));
                                    HomeActivity.importConfig(data, "");
                                }
                            } catch (JSONException e) {
                                // A JSON error on the soft-update path shows retry while the
                                // update dialog stays up.
                                Log.e("Exception", e.getMessage() + "");
                                btn_retry.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // With no update pending, a true status stores the settings, imports
                            // the configs, then opens HomeActivity and closes the splash.
                            if (jsonObject.getBoolean("status")) {
                                if (jsonObject.has("adsbottom")) {
                                    try {
                                        FOOTER_ADS_TEXT = jsonObject.getString("adsbottom");
                                        if (jsonObject.has("adsbottom_link")) {
                                            FOOTER_ADS_LINK = jsonObject.getString("adsbottom_link");
                                        }
                                    } catch (Exception e) {
                                    }
                                }


                                JSONObject ad = jsonObject.getJSONObject("Admob");
                                if (ad.getBoolean("show_ads")) {

                                    googleid(ad.getString("admob_app_id"));
                                    Utils.setShared(SplashActivity.this, "banner", ad.getString("admob_banner_ad_unit_id"));
                                    Utils.setShared(SplashActivity.this, "interstitial", ad.getString("admob_interstitial_ad_unit_id"));

                                } else {
                                    Utils.setShared(SplashActivity.this, "banner", "banner");
                                    Utils.setShared(SplashActivity.this, "interstitial", "interstitial");
                                }

                                JSONArray jsonArray = jsonObject.getJSONArray("config");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String data = EasyAES.decryptString(jsonArray.getJSONObject(i).getString("link"));
                                    HomeActivity.importConfig(data, "");
                                }
                                // HomeActivity is started only after every config in the array has
                                // been passed to importConfig.
                                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("Exception", e.getMessage() + "");
                        btn_retry.setVisibility(View.VISIBLE);
                    }

                }
            }, json, url).execute();
        } else {
            btn_retry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows an update prompt that cannot be cancelled. The hard flag decides what the later button
     * does, and the now button opens url.
     */
    public void myupdate(String title, String des, String url, Boolean hard) {
        Dialog dialog = new Dialog(SplashActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);
        // Cannot be cancelled, so the back key and outside taps do not close it; only the two
        // buttons do.
        dialog.setCancelable(false);

        TextView tv_title = dialog.findViewById(R.id.textView14);
        TextView tv_des = dialog.findViewById(R.id.textView16);
        TextView btn_now = dialog.findViewById(R.id.btn_now);
        TextView btn_later = dialog.findViewById(R.id.btn_later);

        tv_title.setText(title);
        tv_des.setText(des);

        btn_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    // For a soft update, later continues to HomeActivity. For a hard update it
                    // only closes the splash, so home is never reached.
                    if (!hard) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } catch (Exception e) {
                    Log.e("Exception", e.getMessage() + "");
                    e.printStackTrace();
                }
            }
        });
        btn_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // Opens url in whichever app handles ACTION_VIEW and then closes the splash.
                    // If startActivity throws, the error is logged and the splash stays open with
                    // the dialog already dismissed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    finish();
                } catch (Exception e) {
                    Log.e("Exception", e.getMessage() + "");
                }
            }
        });
        dialog.setCancelable(false);
        // The transparent window background lets the layout's own background and shape show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // Runs after show(), widening the dialog to the screen width while its height wraps
            // the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

}
