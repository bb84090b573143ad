package org.garvivo.android.catcollection;

import android.media.AudioManager;

/** Sets the media volume, the stream that the main screen's sounds use. */
public class VolumeActivity extends SliderActivity {
    private AudioManager audio() {
        return getSystemService(AudioManager.class);
    }

    @Override
    int max() {
        return audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    int current() {
        return audio().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    void apply(int value) {
        // Flag 0 means no volume panel and no sound when the value changes.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }
}
