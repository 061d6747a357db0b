/*
 * Holds the choice behind a RadioButtonRow and learns of a new one when a button is tapped.
 */
package com.garleno.sharedlibrary.expandable_row_list;

import java.util.ArrayList;

public interface RadioButtonRowCallbacks {
    /** index and option are those of the list given; option is the same instance. */
    void onSelect(int index, String option);

    /** The option now in force, one of the instances given, or null. */
    String getCurrentValue(ArrayList<String> options);
}
