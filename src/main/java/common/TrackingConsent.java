package common;

import android.app.Activity;

public class TrackingConsent {
    public TrackingConsent(Activity activity) {
    }

    public void request() {
    }
}
