/*
 * Keeps the display state of one overlay in the list, which is its name, description, icon,
 * progress and whether its button row is open, together with a padded latitude/longitude bounding
 * box. The state lives in fields so it survives while no views are attached. Each bind method
 * takes a view, or null to detach, and at once paints the stored state into it. Each setter
 * updates its field and also any view currently bound. Subclasses supply perimeter points from
 * their constructors and give delete and draw their behavior, both of which do nothing here.
 */
package com.garleno.sharedlibrary.overlays;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.LatLngAverager;
import com.garleno.sharedlibrary.maps.MapAnnotation;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;

import java.util.ArrayList;

class OverlayRow extends MapAnnotation {
    private String name;
    private String description;
    /**
     * Views owned by whichever holder last bound this row; null while the row is off screen.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private ImageView iconImageView;
    private LinearLayout buttonRow;

    private boolean visibleProgressBar = false;
    private int progress = 0;
    private int maxProgress = 100;
    private boolean indeterminate = false;

    /**
     * Bounds start at opposite extremes so the first point replaces each of them; they are never
     * reset, so a second update call only widens the box from the first, padding included.
     */
    public double northLat = -1000000000;
    public double eastLng = -1000000000;
    public double southLat = 1000000000;
    public double westLng = 1000000000;

    private Bitmap icon = null;

    private boolean expanded = false;

    OverlayRow(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Runs two passes: the first feeds every longitude to the averager and the second passes each
     * longitude through rollAround before taking the min and max. All points must therefore be
     * added before any is rolled.
     */
    void updateNsewLatLngsFromPerimeter(ArrayList<LatLng> latLngsOnPerimeter) {
        LatLngAverager latLngAverager = new LatLngAverager();
        for (int ii = 0; ii < latLngsOnPerimeter.size(); ii++) {
            LatLng latLng = latLngsOnPerimeter.get(ii);
            latLngAverager.addLongitude(latLng);
        }
        for (int ii = 0; ii < latLngsOnPerimeter.size(); ii++) {
            LatLng latLng = latLngsOnPerimeter.get(ii);
            double lat = latLng.latitude;
            double lng = latLngAverager.rollAround(latLng.longitude);
            if (lat > northLat) {
                northLat = lat;
            }
            if (lat < southLat) {
                southLat = lat;
            }
            if (lng > eastLng) {
                eastLng = lng;
            }
            if (lng < westLng) {
                westLng = lng;
            }
        }
        // Each side is pushed outward by 5 divided by the LatLngToMeters length taken at the box's
        // middle latitude, with latitude and longitude using their own lengths.
        double latMeters = LatLngToMeters.latLength((northLat + southLat) / 2);
        double lngMeters = LatLngToMeters.lngLength((northLat + southLat) / 2);
        northLat += 5 / latMeters;
        southLat -= 5 / latMeters;
        eastLng += 5 / lngMeters;
        westLng -= 5 / lngMeters;
    }

    /**
     * Same as the list version, for a flat array of alternating latitude and longitude; e.g. {10,
     * 20, 11, 21} gives latitudes 10 and 11 and longitudes 20 and 21, and an odd final value is
     * skipped by the odd-index loop.
     */
    void updateNsewLatLngsFromPerimeter(double[] latLngsOnPerimeter) {
        LatLngAverager latLngAverager = new LatLngAverager();
        for (int ii = 1; ii < latLngsOnPerimeter.length; ii += 2) {
            double lng = latLngsOnPerimeter[ii];
            latLngAverager.addLongitude(lng);
        }
        for (int ii = 1; ii < latLngsOnPerimeter.length; ii += 2) {
            double lat = latLngsOnPerimeter[ii - 1];
            double lng = latLngAverager.rollAround(latLngsOnPerimeter[ii]);
            if (lat > northLat) {
                northLat = lat;
            }
            if (lat < southLat) {
                southLat = lat;
            }
            if (lng > eastLng) {
                eastLng = lng;
            }
            if (lng < westLng) {
                westLng = lng;
            }
        }
        double latMeters = LatLngToMeters.latLength((northLat + southLat) / 2);
        double lngMeters = LatLngToMeters.lngLength((northLat + southLat) / 2);
        northLat += 5 / latMeters;
        southLat -= 5 / latMeters;
        eastLng += 5 / lngMeters;
        westLng -= 5 / lngMeters;
    }

    /**
     * Painting the stored state on bind makes a recycled bar show this row's progress instead of
     * the last row's; null just detaches.
     */
    void bindProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        if (progressBar != null) {
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
            if (visibleProgressBar) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setIndeterminate(indeterminate);
        }
    }

    /**
     * All four values are kept even with no bar bound, so the next bindProgressBar restores them.
     */
    void setProgress(boolean visible, int progress, int maxProgress, boolean indeterminate) {
        this.visibleProgressBar = visible;
        this.progress = progress;
        this.maxProgress = maxProgress;
        this.indeterminate = indeterminate;
        if (progressBar != null) {
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
            if (visible) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setIndeterminate(indeterminate);
        }
    }

    /**
     * A null description leaves the bound TextView empty.
     */
    void bindDescriptionTextView(TextView textView) {
        this.textView = textView;
        if (this.textView != null) {
            this.textView.setText(description);
        }
    }

    void setDescription(String description) {
        this.description = description;
        if (textView != null) {
            textView.setText(description);
        }
    }

    /**
     * A missing icon falls back to the generic file drawable, both here and in setIcon.
     */
    void bindIconImageView(ImageView iconImageView) {
        this.iconImageView = iconImageView;
        if (iconImageView == null) {
            return;
        }
        if (icon != null) {
            iconImageView.setImageBitmap(icon);
        } else {
            iconImageView.setImageResource(R.drawable.file_icon);
        }
    }

    void setIcon(Bitmap bitmap) {
        icon = bitmap;
        if (iconImageView != null) {
            if (icon != null) {
                iconImageView.setImageBitmap(icon);
            } else {
                iconImageView.setImageResource(R.drawable.file_icon);
            }
        }
    }

    /**
     * Applies the stored expanded flag, so a recycled button row matches this row rather than the
     * previous one.
     */
    void bindButtonRow(LinearLayout buttonRow) {
        this.buttonRow = buttonRow;
        if (this.buttonRow != null) {
            if (expanded) {
                buttonRow.setVisibility(View.VISIBLE);
            } else {
                buttonRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The flag changes even with no view bound, which is what lets the adapter collapse rows that
     * are off screen.
     */
    void expand() {
        expanded = true;
        if (buttonRow != null) {
            buttonRow.setVisibility(View.VISIBLE);
        }
    }

    void minimize() {
        expanded = false;
        if (buttonRow != null) {
            buttonRow.setVisibility(View.GONE);
        }
    }

    boolean isExpanded() {
        return expanded;
    }

    /**
     * The base row deletes nothing; the cache-backed subclasses override this to drop their data
     * from the shared caches.
     */
    void delete() {

    }

    /**
     * Draws nothing by default; only the subclasses that override it put anything on the canvas.
     */
    public void draw(Canvas canvas, MapCanvasProjection projection) {

    }
}
