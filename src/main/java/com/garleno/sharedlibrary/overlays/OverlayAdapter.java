/*
 * Lists overlay rows in a RecyclerView. Tapping a row expands it to show View and Remove buttons,
 * and before that it collapses every other row, so the tap leaves only that row open. Button taps
 * go to the subclass through onClickView and onClickRemove. onBindViewHolder does not paint row
 * state itself: each bind hands the holder's views to the OverlayRow, which then pushes its own
 * description, progress, icon and expansion into them. When a recycled holder gets a new row, the
 * row it showed before is unbound first.
 */
package com.garleno.sharedlibrary.overlays;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garleno.sharedlibrary.R;

import java.util.ArrayList;

abstract class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {

    /**
     * The caller's own list; both binding and the collapse-all loop read it, so rows added later
     * take part once the adapter is notified.
     */
    private ArrayList<OverlayRow> overlayRowList;
    /**
     * Receives every holder that onCreateViewHolder makes, in creation order.
     */
    private ArrayList<OverlayViewHolder> viewHolders;

    OverlayAdapter(ArrayList<OverlayRow> overlayRows) {
        viewHolders = new ArrayList<OverlayViewHolder>();
        overlayRowList = overlayRows;
    }

    @Override
    public OverlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout of each row
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.overlay_row, parent, false);
        OverlayViewHolder ret = new OverlayViewHolder(itemView);
        viewHolders.add(ret);
        return ret;
    }

    @Override
    public void onBindViewHolder(OverlayViewHolder holder, int position) {
        OverlayRow overlay = overlayRowList.get(position);
        holder.setOverlayRow(overlay);
    }

    @Override
    public int getItemCount() {
        return overlayRowList.size();
    }

    /**
     * Both callbacks receive the row bound to the holder at click time, or null if the holder was
     * never bound.
     */
    public abstract void onClickView(OverlayRow overlayRow);

    public abstract void onClickRemove(OverlayRow overlayRow);

    class OverlayViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each listener reads overlayRow when the click happens, not when the listener is made, so
         * it follows the holder through recycling.
         */
        View.OnClickListener onClickViewListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickView(overlayRow);
            }
        };

        View.OnClickListener onClickRemoveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRemove(overlayRow);
            }
        };

        /**
         * Collapsing every row, not only the visible ones, clears their expanded flag too; a row
         * scrolled off screen then comes back collapsed, because bindButtonRow applies that flag.
         */
        View.OnClickListener onClickRowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayRow.isExpanded()) {
                    overlayRow.minimize();
                } else {
                    for (int ii = 0; ii < overlayRowList.size(); ii++) {
                        overlayRowList.get(ii).minimize();
                    }
                    // Expand comes after the loop, since the loop also minimizes this row and
                    // would otherwise hide the buttons it just showed.
                    overlayRow.expand();
                }
            }
        };

        private View mainView;
        private TextView title;
        private TextView description;
        private ProgressBar processingProgress;
        private ImageView overlayIcon;
        private LinearLayout buttonRow;
        private Button viewButton;
        private Button removeButton;

        /**
         * Null until the first setOverlayRow; the checks in setOverlayRow depend on that starting
         * value.
         */
        private OverlayRow overlayRow = null;

        OverlayViewHolder(View view) {
            super(view);
            mainView = view;
            title = view.findViewById(R.id.overlay_title);
            description = view.findViewById(R.id.overlay_description);
            processingProgress = view.findViewById(R.id.processing_progress_bar);
            overlayIcon = view.findViewById(R.id.overlay_icon);
            buttonRow = view.findViewById(R.id.buttons_row);
            viewButton = view.findViewById(R.id.view_button);
            removeButton = view.findViewById(R.id.remove_button);

            mainView.setOnClickListener(onClickRowListener);
            viewButton.setOnClickListener(onClickViewListener);
            removeButton.setOnClickListener(onClickRemoveListener);

        }

        /**
         * Each bind stores this holder's views in the row. Later progress, description, icon and
         * expansion changes on the row then update these views directly. The row bound before lets
         * go of them, so it no longer writes into another row's display.
         */
        void setOverlayRow(OverlayRow overlayRow) {
            // When the same row is bound again nothing is cleared, and the bind calls below just
            // repaint the views from the row's stored state.
            if (this.overlayRow != null && this.overlayRow != overlayRow) {
                this.overlayRow.bindDescriptionTextView(null);
                this.overlayRow.bindProgressBar(null);
                this.overlayRow.bindIconImageView(null);
                this.overlayRow.bindButtonRow(null);
            }
            this.overlayRow = overlayRow;
            // The title is set directly rather than through the row, because the row keeps no
            // reference to this view for it.
            title.setText(overlayRow.getName());
            overlayRow.bindDescriptionTextView(description);
            overlayRow.bindProgressBar(processingProgress);
            overlayRow.bindIconImageView(overlayIcon);
            overlayRow.bindButtonRow(buttonRow);
        }
    }
}
