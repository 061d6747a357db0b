/*
 * Shows a slider in an expandable row. Each time the row opens, the slider is reloaded from the
 * callbacks' current max and progress. Moves made by the user go back through onProgressChanged
 * along with the max, so the callbacks can scale the value.
 */
package com.garleno.sharedlibrary.expandable_row_list;

import android.content.Context;
import android.widget.SeekBar;

/** A row whose slider sets a value; it shows the value the callbacks hold whenever it opens. */
public class SliderRow extends Row {
    final SeekBar seekBar;
    private final SliderRowCallbacks callbacks;

    public SliderRow(Context context, ExpandableRowListView list, String title, final SliderRowCallbacks callbacks) {
        super(context, list, EXPANDABLE, title);
        this.callbacks = callbacks;
        seekBar = new SeekBar(context);
        seekBar.setLayoutParams(expandWide);
        contents.addView(seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only the user's moves are reported, so the setProgress call in expand does not
                // echo back.
                if (fromUser) callbacks.onProgressChanged(progress, bar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    @Override
    public void expand() {
        // Max is set before progress because setProgress clamps to the max in force. With a new
        // max of 200 and progress 150, the other order would cut 150 down to the old max if that
        // was lower.
        seekBar.setMax(callbacks.getCurrentMax());
        seekBar.setProgress(callbacks.getCurrentProgress());
        super.expand();
    }
}
