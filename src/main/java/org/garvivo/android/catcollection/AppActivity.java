/*
 * Lists every activity that has a launcher entry, by label, and launches the tapped one's package.
 * The label list is built in the same order as the query result, so a list position is also an
 * index into that result.
 */
package org.garvivo.android.catcollection;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import common.AppUtils;

/** Lists the installed apps with a launcher entry; tapping one launches it. */
public class AppActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        // Flags 0 returns every match for a main launcher intent. One app can appear more than
        // once if it has several launcher activities.
        final List<ResolveInfo> apps = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        // Kept index-aligned with apps; the click handler relies on that order.
        List<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo app : apps) {
            labels.add(app.loadLabel(pm));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playClickSound();
                // launchApp adds FLAG_ACTIVITY_NEW_TASK, which a start from the application
                // context needs. It does nothing when the package has no launch intent.
                AppUtils.launchApp(getApplicationContext(), apps.get(position).activityInfo.packageName);
            }
        });
        setContentView(list);
    }
}
