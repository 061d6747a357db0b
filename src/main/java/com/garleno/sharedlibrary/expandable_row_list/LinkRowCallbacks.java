/*
 * The action a LinkRow runs when its header is tapped.
 */
package com.garleno.sharedlibrary.expandable_row_list;

public abstract class LinkRowCallbacks {
    public abstract void onClick();
}
