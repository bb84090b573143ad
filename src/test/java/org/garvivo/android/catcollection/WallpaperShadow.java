package org.garvivo.android.catcollection;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric 4.18.1's own WallpaperManager shadow, which cannot load on SDK 35 (it names
 * an SDK 36 class); registered in robolectric.properties. Keeps the last wallpaper resource set.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    static int wallpaper;

    @Implementation
    protected int setResource(int resId, int which) {
        // Only the resource is kept; which is ignored.
        wallpaper = resId;
        // A nonzero id, reported as success.
        return 1;
    }
}
