/*
 * Supplies and receives the value behind a SliderRow, as progress out of max.
 */
package com.garleno.sharedlibrary.expandable_row_list;

public interface SliderRowCallbacks {
    void onProgressChanged(int progress, int max);

    int getCurrentProgress();

    int getCurrentMax();
}
