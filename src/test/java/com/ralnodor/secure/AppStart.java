/*
 * Runs the splash screen under Robolectric against a local PanelServer and prints the screen it
 * reaches. The settings come from the file named by the panel property, or stubs/panel.json. Main
 * and backup server both point at that panel, so any retry reaches it too. Once the splash
 * settles, the test reports one of three things: the update dialog if one opened, otherwise the
 * home screen with its configs and footer, otherwise whether the retry button is shown.
 */
package com.ralnodor.secure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnodor.secure.Utils.Utils;
import com.ralnodor.secure.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The start: `mvn test -Dtest=AppStart [-Dpanel=<file>]` runs the app against the panel stand-in and prints its screen.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PanelServer panel = new PanelServer(PanelServer.read(System.getProperty("panel", "stubs/panel.json")));
        Utils.server = panel.url();
        AngApplication.url2 = panel.url();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View retry = splash.findViewById(R.id.btn_retry);
        SplashActivityTest.waitForAnswer(splash);

        // A dialog is reported ahead of any started activity, since a soft update only starts home
        // after a button click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (dialog != null) {
            System.out.println("Update dialog: " + text(dialog.findViewById(R.id.textView14))
                    + " / " + text(dialog.findViewById(R.id.textView16))
                    + " [" + text(dialog.findViewById(R.id.btn_now)) + "] [" + text(dialog.findViewById(R.id.btn_later)) + "]");
        } else if (next != null) {
            // The intent the splash started is reused to build HomeActivity, which lists the
            // configs the splash put into the static list.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            ListView list = home.findViewById(R.id.list_configs);
            System.out.println("HomeActivity, " + list.getAdapter().getCount() + " configs:");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  " + list.getAdapter().getItem(i));
            }
            System.out.println("Footer: " + text(home.findViewById(R.id.tv_footer)) + " -> " + SplashActivity.FOOTER_ADS_LINK);
        } else {
            System.out.println("Splash, retry button " + (retry.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
        panel.stop();
    }

    /**
     * Casts without a check, so each view passed must be a TextView; a Button qualifies.
     */
    private static CharSequence text(View view) {
        return ((TextView) view).getText();
    }
}
