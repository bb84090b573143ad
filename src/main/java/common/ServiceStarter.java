package common;

import android.content.Context;

public class ServiceStarter {
    public static void start(Context context) {
    }
}
