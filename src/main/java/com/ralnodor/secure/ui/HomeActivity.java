/*
 * Shows a list of config strings and a footer line that opens a link. Other code fills the static
 * list through importConfig and empties it with DeleteConfig, and onCreate binds that list to a
 * ListView. The footer reads SplashActivity's static FOOTER_ADS_TEXT and FOOTER_ADS_LINK, and the
 * link is checked at click time.
 */
package com.ralnodor.secure.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnodor.secure.R;
import com.ralnodor.secure.SplashActivity;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity {

    // The splash deletes and imports them again at each start
    private static final ArrayList<String> configs = new ArrayList<>();

    /**
     * Null and empty data are dropped; duplicates are kept, in call order.
     */
    public static void importConfig(String data, String subid) {
        if (data != null && !data.isEmpty()) {
            configs.add(data);
        }
    }

    public static void DeleteConfig() {
        configs.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        ListView list_configs = findViewById(R.id.list_configs);
        // The adapter wraps the static list itself, so later changes show only once the adapter is
        // notified or the activity is built again.
        list_configs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, configs));

        TextView tv_footer = findViewById(R.id.tv_footer);
        tv_footer.setText(SplashActivity.FOOTER_ADS_TEXT);
        tv_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SplashActivity.FOOTER_ADS_LINK.isEmpty()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SplashActivity.FOOTER_ADS_LINK)));
                }
            }
        });
    }
}
