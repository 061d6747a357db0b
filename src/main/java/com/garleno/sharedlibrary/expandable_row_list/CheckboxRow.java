/*
 * Shows a setting as a checkbox in a row's header. A tap on the header or on the box flips it and
 * reports the new value through the callbacks, which also hold the value in force.
 */
package com.garleno.sharedlibrary.expandable_row_list;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/** A row with a checkbox, which tapping the row toggles. */
public class CheckboxRow extends Row {
    final CheckBox checkBox;
    private final CheckboxRowCallbacks callbacks;

    public CheckboxRow(Context context, ExpandableRowListView list, String title, final CheckboxRowCallbacks callbacks) {
        // A LINK row, so header taps reach onHeaderClick instead of opening contents; the arrow is
        // hidden because nothing opens.
        super(context, list, LINK, title);
        this.callbacks = callbacks;
        hideArrow();
        checkBox = new CheckBox(context);
        // Set before the listener is attached, so building the row reports no change.
        checkBox.setChecked(callbacks.getCurrentValue());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                callbacks.onCheckedChanged(checked);
            }
        });
        header.addView(checkBox);
    }

    @Override
    void onHeaderClick() {
        // Toggling fires the change listener, so a header tap and a direct tap on the box both end
        // in onCheckedChanged.
        checkBox.toggle();
    }

    public boolean getCurrentValue() {
        return callbacks.getCurrentValue();
    }
}
