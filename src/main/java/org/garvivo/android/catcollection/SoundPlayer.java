/*
 * Loads five short sounds into one SoundPool when init runs, and plays each one on demand. init
 * must run before getInstance, which returns null until then.
 */
package org.garvivo.android.catcollection;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/** Plays the short sounds in res/raw on one SoundPool, loaded once at start. */
public class SoundPlayer {
    private static SoundPlayer instance;
    /**
     * At most two sounds play at once. The game usage attribute routes them to the media stream.
     */
    final SoundPool soundPool;
    private final int click;
    private final int lowVoice;
    private final int mediumVoice;
    private final int highVoice;
    private final int fullVoice;

    private SoundPlayer(Context context) {
        soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).build()).build();
        // load returns the id that play needs later. Loading is asynchronous, so a play request
        // sent before loading ends may be silent.
        click = soundPool.load(context, R.raw.click, 1);
        lowVoice = soundPool.load(context, R.raw.voice_low, 1);
        mediumVoice = soundPool.load(context, R.raw.voice_medium, 1);
        highVoice = soundPool.load(context, R.raw.voice_high, 1);
        fullVoice = soundPool.load(context, R.raw.voice_full, 1);
    }

    public static void init(Context context) {
        // The application context is used so the pool doesn't hold on to an activity.
        instance = new SoundPlayer(context.getApplicationContext());
    }

    public static SoundPlayer getInstance() {
        return instance;
    }

    private void play(int soundId) {
        // Left and right volume 1, priority 1, no loop (0), normal rate 1.
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }

    public void playClick() { play(click); }
    public void playLowVoice() { play(lowVoice); }
    public void playMediumVoice() { play(mediumVoice); }
    public void playHighVoice() { play(highVoice); }
    public void playFullVoice() { play(fullVoice); }
}
