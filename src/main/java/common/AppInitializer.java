package common;

import android.app.Activity;

public class AppInitializer {
    public void initialize(Activity activity) {
    }
}
