/*
 * Offers a list of options as radio buttons in an expandable row. The callbacks own the choice: a
 * tap reports the option and its index, and updateDescription then reads back the option in force
 * to show it and check its button. updateOptions rebuilds the buttons, so the button order always
 * equals the options order.
 */
package com.garleno.sharedlibrary.expandable_row_list;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

/** A row choosing one of its options; the description shows the option in force. */
public class RadioButtonRow extends Row {
    final RadioGroup radioGroup;
    private ArrayList<String> options;
    private final RadioButtonRowCallbacks callbacks;

    public RadioButtonRow(Context context, ExpandableRowListView list, String title, ArrayList<String> options, RadioButtonRowCallbacks callbacks) {
        super(context, list, EXPANDABLE, title);
        this.callbacks = callbacks;
        radioGroup = new RadioGroup(context);
        radioGroup.setLayoutParams(expandWide);
        contents.addView(radioGroup);
        // Builds the buttons and shows the current option before the row is used.
        updateOptions(options);
    }

    public void updateOptions(ArrayList<String> newOptions) {
        options = newOptions;
        // The old buttons go away along with their listeners, so no listener is left holding an
        // index from an earlier list.
        radioGroup.removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            final int index = i;
            RadioButton button = new RadioButton(getContext());
            button.setText(options.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the option from the list at tap time; because each update rebuilds the
                    // buttons, the index matches.
                    callbacks.onSelect(index, options.get(index));
                    updateDescription();
                }
            });
            radioGroup.addView(button);
        }
        updateDescription();
    }

    /** Shows the option in force and checks its button. */
    public void updateDescription() {
        String current = getCurrentValue();
        setDescription(current);
        // indexOf matches by equals. The group holds only the option buttons, in list order, so
        // index is also the child position.
        int index = options.indexOf(current);
        if (index >= 0) {
            ((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
        } else {
            // An option not in the list, or null, leaves no button checked.
            radioGroup.clearCheck();
        }
    }

    public String getCurrentValue() {
        return callbacks.getCurrentValue(options);
    }
}
