package com.garleno.sharedlibrary.offline_map_management;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garleno.sharedlibrary.R;

import java.util.ArrayList;

/**
 * At most one row is expanded at a time. Both the selected map and the button row currently shown
 * are tracked, because recycling can move the selected map into a different row view.
 */
class OfflineMapAdapter extends RecyclerView.Adapter<OfflineMapAdapter.OfflineMapViewHolder> {
    private ArrayList<OfflineMap> offlineMapList;
    private OfflineMap expandedOfflineMap = null;
    /**
     * The button row currently visible on screen. Its holder may have since been rebound to a
     * different map.
     */
    private LinearLayout expandedButtonRow = null;

    //Constructor, populates the data
    OfflineMapAdapter(ArrayList<OfflineMap> offlineMapList) {
        this.offlineMapList = offlineMapList;
    }

    //Called when view holders are needed
    @Override
    public OfflineMapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_map_row, parent, false);
        return new OfflineMapViewHolder(itemView);
    }

    //Called to fill the data into a view holder
    @Override
    public void onBindViewHolder(OfflineMapViewHolder holder, int position) {
        //Populate the map row
        final OfflineMap offlineMap = offlineMapList.get(position);
        holder.title.setText(offlineMap.title);
        holder.description.setText(offlineMap.description);
        // The style text view is reused to show elevation coverage.
        offlineMap.bindElevationMapCoverage(holder.style);
        // Download views are bound only while a download is in progress; otherwise they are
        // hidden.
        if (offlineMap.download != null && !offlineMap.download.downloadComplete) {
            offlineMap.download.bindViews(holder.downloadMessage, holder.downloadProgress);
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadMessage.setVisibility(View.VISIBLE);
        } else {
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadMessage.setVisibility(View.GONE);
        }
        offlineMap.bindElevationMapDownload(holder.elevationDownloadMessage, holder.elevationDownloadProgress);


        //Set up the buttons to reflect the current state of the previously-selected row
        if (offlineMap.deleting) {
            holder.deleteProgress.setVisibility(View.VISIBLE);
            if (expandedOfflineMap == offlineMap) {
                expandedOfflineMap = null;
                expandedButtonRow.setVisibility(View.GONE); //The button view IS being recycled!
            }
            holder.buttonRow.setVisibility(View.GONE);
        } else {
            holder.deleteProgress.setVisibility(View.GONE);
            // The selected map was rebound into a different holder, so the button row moves here
            // and the old one is hidden.
            if (expandedOfflineMap == offlineMap) {
                //This row is selected, make sure the correct button row is visible.
                if (expandedButtonRow != holder.buttonRow) {
                    if (expandedButtonRow == null) {
                        holder.buttonRow.setVisibility(View.VISIBLE);
                        expandedButtonRow = holder.buttonRow;
                    } else {
                        holder.buttonRow.setVisibility(View.VISIBLE);
                        expandedButtonRow.setVisibility(View.GONE); //The button view IS being recycled!
                        expandedButtonRow = holder.buttonRow;
                    }
                }
            } else if (expandedButtonRow == holder.buttonRow) {
                //This row is NOT selected, make sure the button row is NOT visible! It can be visible if it was previously selected and its row has been recycled
                holder.buttonRow.setVisibility(View.GONE);
                expandedButtonRow = null;
            }
        }

        //Set up a row click listener, which expands this row's button row (or collapses it, if already expanded)
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            LinearLayout thisButtonRow = null;
            OfflineMap thisOfflineMap = null;

            private void expandThisButtonRow() {
                //Hide the previously-expanded button row
                if (expandedButtonRow != thisButtonRow) {
                    if (expandedButtonRow != null) {
                        expandedButtonRow.setVisibility(View.GONE);
                    }

                    //Expand this row
                    thisButtonRow.setVisibility(View.VISIBLE);
                    expandedButtonRow = thisButtonRow;
                }
            }

            private void hideExpandedButtonRow() {
                if (expandedButtonRow != null) {
                    expandedButtonRow.setVisibility(View.GONE);
                    expandedButtonRow = null;
                }
            }

            @Override
            public void onClick(View v) {
                // There are three cases: nothing selected, this row selected (collapse), or
                // another row selected (switch).
                if (expandedOfflineMap == null) {
                    //Nothing is selected, the selected row should become this row
                    expandThisButtonRow();
                    expandedOfflineMap = thisOfflineMap;
                } else if (expandedOfflineMap == thisOfflineMap) {
                    //This row is selected, it should become unselected
                    hideExpandedButtonRow();
                    expandedOfflineMap = null;
                } else {
                    //A different row is selected, modify it to become this row
                    expandThisButtonRow();
                    expandedOfflineMap = thisOfflineMap;
                }
            }

            public View.OnClickListener initialize(LinearLayout thisButtonRow, OfflineMap thisOfflineMap) {
                this.thisButtonRow = thisButtonRow;
                this.thisOfflineMap = thisOfflineMap;
                return this;
            }
        }.initialize(holder.buttonRow,offlineMap));

        //Set up button click listeners
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            OfflineMap thisMap;

            @Override
            public void onClick(View v) {
                //Call the "onClick" method of the listener that has been assigned through the "ButtonListener" class.
                if (viewButtonClickListener != null) {
                    viewButtonClickListener.onClick(thisMap);
                }
            }

            View.OnClickListener initialize(OfflineMap offlineMap) {
                thisMap = offlineMap;
                return this;
            }
        }.initialize(offlineMap));
        // Same forwarding as the view button, using the delete listener.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            OfflineMap thisMap;

            @Override
            public void onClick(View v) {
                //Call the "onClick" method of the listener that has been assigned through the "ButtonListener" class.
                if (deleteButtonClickListener != null) {
                    deleteButtonClickListener.onClick(thisMap);
                }
            }

            View.OnClickListener initialize(OfflineMap offlineMap) {
                thisMap = offlineMap;
                return this;
            }
        }.initialize(offlineMap));
    }

    //Allow activities to set the view button click listener, which will be called, if a view button is clicked and the view button click listener has been assigned
    ButtonListener viewButtonClickListener = null;
    public void setViewButtonClickListener(ButtonListener viewButtonClickListener) {
        this.viewButtonClickListener = viewButtonClickListener;
    }

    //Allow activities to set the delete button click listener, which will be called, if a delete button is clicked and the delete button click listener has been assigned
    ButtonListener deleteButtonClickListener = null;
    public void setDeleteButtonClickListener(ButtonListener deleteButtonClickListener) {
        this.deleteButtonClickListener = deleteButtonClickListener;
    }

    //Define an abstract class for button listeners (allowing activities to define on-click methods for these buttons)
    public abstract class ButtonListener {
        //This method will be called when the buttons (for which a button listener has been assigned) is clicked.
        public abstract void onClick(OfflineMap offlineMap);
    }

    //Return the size of the dataset
    @Override
    public int getItemCount() {
        // The list is held by reference, so changes to it must be followed by the matching notify
        // calls.
        return offlineMapList.size();
    }

    //Describes an item view and its place within the RecyclerView
    class OfflineMapViewHolder extends RecyclerView.ViewHolder {
        public View mainView;
        public TextView title;
        public TextView description;
        public TextView style;
        public TextView downloadMessage;
        public ProgressBar downloadProgress;
        public TextView elevationDownloadMessage;
        public ProgressBar elevationDownloadProgress;
        public LinearLayout buttonRow;
        public Button viewButton;
        public Button deleteButton;
        public ProgressBar deleteProgress;
        OfflineMapViewHolder(View view) {
            super(view);
            mainView = view;
            title = view.findViewById(R.id.offline_map_title);
            description = view.findViewById(R.id.offline_map_description);
            style = view.findViewById(R.id.offline_map_style);
            buttonRow = view.findViewById(R.id.buttons_row);
            viewButton = view.findViewById(R.id.view_button);
            deleteButton = view.findViewById(R.id.delete_button);
            deleteProgress = view.findViewById(R.id.delete_progress_bar);
            downloadMessage = view.findViewById(R.id.download_message);
            downloadProgress = view.findViewById(R.id.download_progress_bar);
            elevationDownloadMessage = view.findViewById(R.id.elevation_download_message);
            elevationDownloadProgress = view.findViewById(R.id.elevation_download_progress_bar);
        }
    }
}
