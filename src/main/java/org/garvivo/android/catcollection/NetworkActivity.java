/*
 * Shows whether the device is on Wi-Fi, mobile data or no connection, and opens the wireless
 * settings.
 */
package org.garvivo.android.catcollection;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

/** Shows the current connection and opens the system's network settings. */
public class NetworkActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        // getActiveNetworkInfo returns null when there is no active network; the check below falls
        // back to "none".
        NetworkInfo info = getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // Starts as "none", so no network, or one not yet connected, keeps this text.
        int state = R.string.network_none;
        if (info != null && info.isConnected()) {
            // Any connected type other than Wi-Fi, such as ethernet, is reported as mobile.
            state = info.getType() == ConnectivityManager.TYPE_WIFI ? R.string.network_wifi : R.string.network_mobile;
        }
        ((TextView) findViewById(R.id.TextStatus)).setText(state);
        ((TextView) findViewById(R.id.ButtonAction)).setText(R.string.network_settings);
        findViewById(R.id.ButtonAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // Opens the system wireless settings screen.
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
    }
}
