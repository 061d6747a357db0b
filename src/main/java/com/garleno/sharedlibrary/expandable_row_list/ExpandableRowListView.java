/*
 * Builds a vertical list of rows through factory methods, each creating a Row subclass tied to
 * this list and keeping it in rows. A Row's constructor adds its own view to the list, so the
 * factories only record the row and return it typed for further setup.
 */
package com.garleno.sharedlibrary.expandable_row_list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleno.sharedlibrary.mission.Mission;

import java.util.ArrayList;

/** A list of rows, each a title and a description, that open to show their controls. */
public class ExpandableRowListView extends LinearLayout {
    public ArrayList<Row> rows = new ArrayList<>();

    public ExpandableRowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The view is already in the layout, because the Row constructor called addView on this list.
     */
    private <T extends Row> T add(T row) {
        rows.add(row);
        return row;
    }

    public Row addDisplayRow(String title) {
        return add(new Row(getContext(), this, Row.DISPLAY, title));
    }

    /** A row of text lines and buttons, open from the start when expanded is set. */
    public Row addTextArrayRow(String title, boolean expanded) {
        Row row = add(new Row(getContext(), this, Row.EXPANDABLE, title));
        // Opened after construction, so the row starts out showing its contents.
        if (expanded) row.expand();
        return row;
    }

    public SliderRow addSliderRow(String title, SliderRowCallbacks callbacks) {
        return add(new SliderRow(getContext(), this, title, callbacks));
    }

    public RadioButtonRow addRadioButtonRow(String title, ArrayList<String> options, RadioButtonRowCallbacks callbacks) {
        return add(new RadioButtonRow(getContext(), this, title, options, callbacks));
    }

    public CheckboxRow addCheckboxRow(String title, CheckboxRowCallbacks callbacks) {
        return add(new CheckboxRow(getContext(), this, title, callbacks));
    }

    public LinkRow addLinkRow(String title, LinkRowCallbacks callbacks) {
        return add(new LinkRow(getContext(), this, title, callbacks));
    }

    public MissionRow addMissionRow(Mission mission) {
        return add(new MissionRow(getContext(), this, mission));
    }

    /** Empty space below the rows; it is not one of the rows. */
    public TextView addSpacer() {
        TextView spacer = new TextView(getContext());
        // Added as a plain view, so removeAllRows clears it too even though rows never held it.
        addView(spacer);
        return spacer;
    }

    public void removeAllRows() {
        rows.clear();
        // Both are cleared so that rows matches the views shown.
        removeAllViews();
    }
}
