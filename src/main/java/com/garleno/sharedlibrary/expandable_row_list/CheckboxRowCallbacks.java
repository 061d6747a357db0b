/*
 * Holds and updates the boolean behind a CheckboxRow.
 */
package com.garleno.sharedlibrary.expandable_row_list;

public interface CheckboxRowCallbacks {
    boolean getCurrentValue();

    void onCheckedChanged(boolean value);
}
