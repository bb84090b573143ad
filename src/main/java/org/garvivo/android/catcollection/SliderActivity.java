/*
 * Base for screens with one slider bound to a system value. The subclass gives the range, the
 * current value and how to write it, and each slider move writes the value and shows it.
 */
package org.garvivo.android.catcollection;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

/** A screen with one slider that sets a system value and shows it; the brightness and volume screens. */
abstract class SliderActivity extends BaseActivity {
    abstract int max();

    abstract int current();

    abstract void apply(int value);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);
        final TextView valueView = findViewById(R.id.TextValue);
        SeekBar seekBar = findViewById(R.id.SeekValue);
        // The maximum is set before the progress because SeekBar clamps progress to its maximum,
        // which defaults to 100. Brightness 200 would otherwise show as 100.
        seekBar.setMax(max());
        // This runs before the listener is attached, so opening the screen doesn't write the value
        // back.
        seekBar.setProgress(current());
        valueView.setText(String.valueOf(current()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so any progress change after this point writes the system
                // value.
                apply(progress);
                valueView.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
