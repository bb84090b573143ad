/*
 * Shows the app name and its installed version in one padded text view.
 */
package org.garvivo.android.catcollection;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/** The app's name and version. */
public class InfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        try {
            // The version comes from the app's own package info.
            text.setText(getString(R.string.info_version, getString(R.string.app_name),
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // When that lookup fails, only the app name is shown.
            text.setText(R.string.app_name);
        }
        setContentView(text);
    }
}
