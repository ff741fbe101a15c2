/*
 * Checks that HomeActivity lists only the non-empty configs imported and that its footer shows
 * SplashActivity's text and opens its link. It also checks that the footer starts nothing once the
 * link is empty.
 */
package com.ralnodor.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnodor.secure.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static HomeActivity open() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void listsImportedConfigsAndFooterOpensTheLink() {
        // The config list is static and shared across tests, so it is emptied first; of the three
        // imports, the null and empty ones are dropped, leaving a count of 1.
        HomeActivity.DeleteConfig();
        HomeActivity.importConfig("vless://a@127.0.0.1:443", "");
        HomeActivity.importConfig(null, "");
        HomeActivity.importConfig("", "");
        SplashActivity.FOOTER_ADS_TEXT = "Visit example.com";
        SplashActivity.FOOTER_ADS_LINK = "https://example.com/";
        HomeActivity home = open();

        ListView list = home.findViewById(R.id.list_configs);
        assertEquals(1, list.getAdapter().getCount());
        TextView footer = home.findViewById(R.id.tv_footer);
        assertEquals("Visit example.com", footer.getText().toString());
        footer.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://example.com/", next.getDataString());

        // After the list is cleared and the link emptied, a new activity shows no configs, and a
        // footer click starts no activity.
        HomeActivity.DeleteConfig();
        SplashActivity.FOOTER_ADS_LINK = "";
        home = open();
        assertEquals(0, ((ListView) home.findViewById(R.id.list_configs)).getAdapter().getCount());
        home.findViewById(R.id.tv_footer).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
