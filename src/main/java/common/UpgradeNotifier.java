/*
 * Builds the one-button message dialog from a layout and sets the upgrade text on it. Its only
 * button closes the dialog.
 */
package common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.garvivo.android.catcollection.R;

/** Tells the user that the app was upgraded, on a one-button dialog. */
public class UpgradeNotifier {
    public static void showNotice(Activity activity) {
        // Inflated with no parent because the dialog, not a view tree, holds it as its content.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_message_1button, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setCustomView(view);
        ((TextView) view.findViewById(R.id.TextMessage)).setText(R.string.upgrade_message);
        view.findViewById(R.id.ButtonPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is final, so the click listener can close the dialog that holds its
                // own button.
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
