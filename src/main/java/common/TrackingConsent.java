package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

import org.garvivo.android.catcollection.R;

import app.reminder.Preferences;

/** Asks once whether ads may use tracking; every ad request carries the answer. */
public class TrackingConsent {
    /**
     * Equals the default that Preferences returns for the tracking key, so a fresh install counts
     * as not asked.
     */
    public static final int NOT_ASKED = 0;
    public static final int ALLOWED = 1;
    public static final int REFUSED = 2;
    private final Activity activity;

    public TrackingConsent(Activity activity) {
        this.activity = activity;
    }

    public void request() {
        // Any stored answer, allowed or refused, stops the dialog from appearing again.
        if (Preferences.getInstance().getTrackingConsent() != NOT_ASKED) {
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button stores ALLOWED; the negative button stores REFUSED.
                Preferences.getInstance().setTrackingConsent(which == DialogInterface.BUTTON_POSITIVE ? ALLOWED : REFUSED);
            }
        };
        // Not cancelable, so back presses and outside taps can't close the dialog without an
        // answer.
        new AlertDialog.Builder(activity).setMessage(R.string.tracking_message).setCancelable(false)
                .setPositiveButton(R.string.allow, answer).setNegativeButton(R.string.refuse, answer).show();
    }

    /** An ad request that is non-personalised unless tracking was allowed. */
    public static AdRequest adRequest() {
        // Ads are personalised only after an explicit allow; NOT_ASKED and REFUSED both give a
        // non-personalised request.
        return new AdRequest.Builder().setNonPersonalized(Preferences.getInstance().getTrackingConsent() != ALLOWED).build();
    }
}
