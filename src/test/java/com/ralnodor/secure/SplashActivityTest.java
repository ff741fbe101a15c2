/*
 * Drives SplashActivity under Robolectric against a local PanelServer. It covers the normal start
 * that stores ad ids and imports configs before opening HomeActivity, hard and soft update
 * dialogs, failures that show the retry button, retries switching between backup and main server,
 * and NewReq's device id post. The splash talks over HTTP on background threads, so tests poll
 * with waitFor while draining the main looper. Server URLs and the data passed from splash to home
 * live in static fields, so each test sets them before launching.
 */
package com.ralnodor.secure;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnodor.secure.Utils.Utils;
import com.ralnodor.secure.asyncTask.NewReq;
import com.ralnodor.secure.ui.HomeActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Set by launch and stopped after each test by stopPanel.
     */
    private PanelServer panel;

    /**
     * Polls up to 150 times, 100 ms apart (about 15 s), idling the main looper each round so
     * posted callbacks such as onPostExecute run; on timeout it returns quietly and leaves the
     * assertions to fail.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Points Utils.server at a fresh panel and clears url2 so no backup is asked, then builds the
     * splash through create, start and resume and waits for its outcome.
     */
    private SplashActivity launch(JSONObject settings) throws Exception {
        panel = new PanelServer(settings);
        Utils.server = panel.url();
        AngApplication.url2 = "";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForAnswer(splash);
        return splash;
    }

    // Until the splash shows the update dialog, closes, or offers a retry
    static void waitForAnswer(SplashActivity splash) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null || splash.isFinishing()
                || splash.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);
    }

    /**
     * Copies the default settings with the update switched on; hard picks whether Later closes the
     * splash or goes on to home, as the two update tests expect.
     */
    private static JSONObject update(boolean hard) throws Exception {
        JSONObject settings = PanelServer.read("stubs/panel.json");
        settings.getJSONObject("Update").put("status", true).put("hard", hard);
        return settings;
    }

    @After
    public void stopPanel() {
        if (panel != null) panel.stop();
    }

    @Test
    public void launchStoresAdsAndImportsConfigsThenOpensHome() throws Exception {
        // Android hands the app its manifest's meta-data; Robolectric's application info lacks it
        Context app = RuntimeEnvironment.getApplication();
        // Copying the manifest's meta-data in lets the splash's rewrite of the ad application id
        // be read back from it.
        app.getApplicationInfo().metaData = app.getPackageManager()
                .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        assertEquals("placeholder", app.getApplicationInfo().metaData.getString("com.google.android.gms.ads.APPLICATION_ID"));
        SplashActivity splash = launch(PanelServer.read("stubs/panel.json"));

        // The banner and interstitial ids come from the panel's Admob settings and are read back
        // through Utils.getShared.
        assertEquals("ca-app-pub-0000000000000000/1111111111", Utils.getShared(splash, "banner"));
        assertEquals("ca-app-pub-0000000000000000/2222222222", Utils.getShared(splash, "interstitial"));
        assertEquals("ca-app-pub-0000000000000000~0000000000",
                splash.getApplicationInfo().metaData.getString("com.google.android.gms.ads.APPLICATION_ID"));
        assertEquals("Visit example.com", SplashActivity.FOOTER_ADS_TEXT);
        assertEquals("https://example.com/", SplashActivity.FOOTER_ADS_LINK);
        // Home must be the activity the splash started, and its list holds both panel configs in
        // order, back as plain links after PanelServer sent them encrypted.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(HomeActivity.class, next).setup().get().findViewById(R.id.list_configs);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("vless://00000000-0000-0000-0000-000000000002@127.0.0.1:8443#second", list.getAdapter().getItem(1));
    }

    @Test
    public void hardUpdateLaterClosesAndNowOpensTheUpdate() throws Exception {
        SplashActivity splash = launch(update(true));
        // textView14 and textView16 hold the update title and message taken from the panel
        // settings.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New version", ((TextView) dialog.findViewById(R.id.textView14)).getText().toString());
        assertEquals("Version 2 is out.", ((TextView) dialog.findViewById(R.id.textView16)).getText().toString());
        dialog.findViewById(R.id.btn_later).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The first panel is stopped here because launch replaces the field and stopPanel only
        // stops the last one.
        panel.stop();

        splash = launch(update(true));
        // Now opens the update link with ACTION_VIEW.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_now).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://example.com/update", next.getDataString());
    }

    @Test
    public void softUpdateImportsConfigsAndLaterOpensHome() throws Exception {
        JSONObject settings = update(false);
        // With show_ads off, the splash stores the literal strings "banner" and "interstitial"
        // instead of the panel's ad ids.
        settings.getJSONObject("Admob").put("show_ads", false);
        SplashActivity splash = launch(settings);
        // On a soft update, Later still leads to the configs being imported and home being opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_later).performClick();

        assertEquals("banner", Utils.getShared(splash, "banner"));
        assertEquals("interstitial", Utils.getShared(splash, "interstitial"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(HomeActivity.class, next).setup().get().findViewById(R.id.list_configs);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void failureShowsRetry() throws Exception {
        // A null server makes the post fail at once with "error", so the retry button must appear.
        Utils.server = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View retry = splash.findViewById(R.id.btn_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // A reply whose Update is a string, not an object, also ends on the retry button.
        splash = launch(new JSONObject().put("Update", "not an object"));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_retry).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the retry button is already visible right after setup, with no
        // wait for a request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_retry).getVisibility());
    }

    @Test
    public void retryAlternatesBetweenBackupAndServer() throws Exception {
        // These settings leave the splash offering a retry, so each click sends one more request.
        JSONObject quiet = new JSONObject().put("status", false).put("Update", new JSONObject().put("status", false));
        PanelServer backup = new PanelServer(quiet);
        SplashActivity splash = launch(quiet);
        // url2 is set only after launch, so the two launch requests reach the main panel; the
        // clicks then alternate, the first going to the backup and the second to the main panel.
        AngApplication.url2 = backup.url();
        View retry = splash.findViewById(R.id.btn_retry);
        waitFor(() -> panel.received.size() == 2);

        retry.performClick();
        waitFor(() -> backup.received.size() == 1);
        retry.performClick();
        waitFor(() -> panel.received.size() == 3);
        // The backup isn't tracked by stopPanel, so it is stopped by hand.
        backup.stop();
        assertEquals(3, panel.received.size());
        assertEquals(1, backup.received.size());
    }

    @Test
    public void newReqSendsTheDeviceId() throws Exception {
        panel = new PanelServer(new JSONObject());
        Utils.server = panel.url();
        // AN_ID is static, so the value set here is what NewReq reads when it runs.
        SplashActivity.AN_ID = "device-42";
        new NewReq().execute();
        waitFor(() -> !panel.received.isEmpty());
        assertEquals("device-42", new JSONObject(panel.received.get(0)).getString("id"));
    }
}
