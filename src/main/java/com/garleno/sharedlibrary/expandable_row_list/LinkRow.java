/*
 * Runs a callback on each tap of the row's header, in place of opening contents.
 */
package com.garleno.sharedlibrary.expandable_row_list;

import android.content.Context;

/** A row that acts, usually by opening another screen, when tapped. */
public class LinkRow extends Row {
    private final LinkRowCallbacks callbacks;

    public LinkRow(Context context, ExpandableRowListView list, String title, LinkRowCallbacks callbacks) {
        super(context, list, LINK, title);
        this.callbacks = callbacks;
    }

    @Override
    void onHeaderClick() {
        callbacks.onClick();
    }
}
