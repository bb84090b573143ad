/*
 * Gates the app on agreeing to the policy. The link opens WebActivity with the policy URL and
 * title passed as the extra_url and extra_url_title extras, and the agree button stores the
 * agreement in Preferences before opening MainActivity.
 */
package org.garvivo.android.catcollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.garvivo.android.catcollection.BaseActivity;
import org.garvivo.android.catcollection.MainActivity;
import org.garvivo.android.catcollection.R;

import app.reminder.Preferences;

/** Shown until the policy is agreed; agreeing stores it and opens the main screen. */
public class PolicyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        findViewById(R.id.TextPolicyLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.putExtra("extra_url", getString(R.string.policy_url));
                intent.putExtra("extra_url_title", getString(R.string.policy_title));
                startActivity(intent);
            }
        });
        findViewById(R.id.ButtonAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // The flag is written before MainActivity starts, since MainActivity finishes and
                // reopens this screen while the flag is false.
                Preferences.getInstance().setPolicyAgreed(true);
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                // Finishing removes this screen from the back stack, so pressing back in
                // MainActivity does not return to the policy.
                finish();
            }
        });
    }
}
