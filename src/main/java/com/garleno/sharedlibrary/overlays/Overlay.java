/*
 * Holds one overlay row's display state (name, description, icon, expanded flag and progress
 * values) and mirrors it onto views bound to it. Each bind method stores a view and at once pushes
 * the saved state into it. Each setter updates the saved state and also the bound view when there
 * is one. Because of this, state set before binding, such as in a subclass constructor, still
 * shows once a recycled row binds its views. The base remove, removeFromMap and drawOnMap do
 * nothing, so a plain Overlay has no map presence until a subclass overrides them.
 */
package com.garleno.sharedlibrary.overlays;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.Map;

import java.util.ArrayList;

class Overlay {
    private String name;
    private String description;
    private Bitmap icon;
    private boolean expanded;
    private LinearLayout buttonRow;
    private ProgressBar progressBar;
    private ImageView iconImageView;
    private TextView textView;

    /**
     * By default the progress bar is hidden, determinate and at 0 of 100, until setProgress
     * changes it.
     */
    private boolean visibleProgressBar = false;
    private int progress = 0;
    private int maxProgress = 100;
    private boolean indeterminate = false;

    /**
     * This stays null in the base class. Subclasses assign the list of points, so callers must
     * handle null for a plain Overlay.
     */
    public ArrayList<LatLng> latLngsOnPerimeter = null;

    Overlay(String name) {
        this.name = name;
        this.icon = null;
        this.expanded = false;
    }

    public String getName() {
        return name;
    }

    void remove() {}

    /**
     * Passing null unbinds the bar, and no view is touched.
     */
    void bindProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;

        if(this.progressBar != null) {
            // The max is set before the progress, so a value above the old max is not clamped. For
            // example, 150 of 200 would otherwise be cut to 100 when the old max is 100.
            this.progressBar.setMax(maxProgress);
            this.progressBar.setProgress(progress);

            if (visibleProgressBar) {
                this.progressBar.setVisibility(View.VISIBLE);
            } else {
                this.progressBar.setVisibility(View.GONE);
            }

            this.progressBar.setIndeterminate(indeterminate);
        }
    }

    /**
     * The values are kept even with no bar bound, so a later bindProgressBar still shows them.
     */
    void setProgress(boolean visible, int progress, int max, boolean indeterminate) {
        this.visibleProgressBar = visible;
        this.progress = progress;
        this.maxProgress = max;
        this.indeterminate = indeterminate;

        if(this.progressBar != null) {
            this.progressBar.setMax(maxProgress);
            this.progressBar.setProgress(progress);

            if (visible) {
                this.progressBar.setVisibility(View.VISIBLE);
            } else {
                this.progressBar.setVisibility(View.GONE);
            }

            this.progressBar.setIndeterminate(indeterminate);
        }
    }

    void bindDescriptionTextView(TextView textView) {
        this.textView = textView;

        if(this.textView != null) {
            this.textView.setText(description);
        }
    }

    void setDescription(String description) {
        this.description = description;

        if(textView != null) {
            textView.setText(description);
        }
    }

    /**
     * With no icon set, the row shows the generic file_icon drawable instead.
     */
    void bindIconImageView(ImageView iconImageView) {
        this.iconImageView = iconImageView;

        if(icon != null) {
            iconImageView.setImageBitmap(icon);
        } else {
            iconImageView.setImageResource(R.drawable.file_icon);
        }
    }

    void setIcon(Bitmap icon) {
        this.icon = icon;

        if(this.iconImageView != null) {
            if (this.icon != null) {
                this.iconImageView.setImageBitmap(icon);
            } else {
                this.iconImageView.setImageResource(R.drawable.file_icon);
            }
        }
    }

    /**
     * GONE takes the button row out of the layout entirely, so a collapsed row uses no space for
     * it.
     */
    void bindButtonRow(LinearLayout buttonRow) {
        this.buttonRow = buttonRow;
        if(this.buttonRow != null) {
            if (expanded) {
                buttonRow.setVisibility(View.VISIBLE);
            } else {
                buttonRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The flag is kept even without a bound row, so the next bindButtonRow applies it.
     */
    void expand() {
        expanded = true;
        if(buttonRow != null) {
            buttonRow.setVisibility(View.VISIBLE);
        }
    }

    void minimize() {
        expanded = false;
        if(buttonRow != null) {
            buttonRow.setVisibility(View.GONE);
        }
    }

    boolean isExpanded() {
        return expanded;
    }

    void removeFromMap() {}

    void drawOnMap(Map map) {}
}
