/*
 * Shows saved missions in a RecyclerView, one inflated mission_row per item, with a button row
 * that is visible only for the expanded mission. Tapping a row toggles that mission's expanded
 * flag, stores its position in expandedMission and rebinds every row, and onBindViewHolder then
 * shows buttons only at that position. Subclasses decide what the view and remove buttons do
 * through onClickView and onClickRemove.
 */
package com.garleno.sharedlibrary.waypoints;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleno.sharedlibrary.R;

import java.util.ArrayList;

abstract class WaypointMissionAdapter extends RecyclerView.Adapter<WaypointMissionAdapter.WaypointMissionViewHolder>
{
    /**
     * Held by reference, so changes the caller makes to this list show after the adapter is
     * notified.
     */
    private ArrayList<WaypointMission> missionList;

    /**
     * Every holder ever created, used only by minimizeAll; since RecyclerView reuses holders, this
     * grows with the number of row views made, not with item count.
     */
    private ArrayList<WaypointMissionViewHolder> viewHolders = new ArrayList<>();
    /**
     * Position whose button row is shown on bind, or -1 for none.
     */
    int expandedMission = -1; //To be used from outside

    WaypointMissionAdapter(ArrayList<WaypointMission> missionList)
    {
        this.missionList = missionList;
    }

    @Override
    public WaypointMissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mission_row, parent, false);
        WaypointMissionViewHolder ret = new WaypointMissionViewHolder(itemView);
        viewHolders.add(ret);
        return ret;
    }

    @Override
    public void onBindViewHolder(WaypointMissionViewHolder holder, int position)
    {
        holder.setMission(missionList.get(position));
        if(position == expandedMission)
        {
            holder.expand();
        }
        else
        {
            holder.minimize();
        }
    }

    @Override
    public int getItemCount()
    {
        return missionList.size();
    }

    void minimizeAll()
    {
        // Hides the buttons of every created holder but leaves expandedMission and the missions'
        // flags as they are, so the next bind can show them again.
        for(int i=0; i<viewHolders.size(); i++)
        {
            viewHolders.get(i).minimize();
        }
    }

    abstract public void onClickView(WaypointMission mission);
    abstract public void onClickRemove(WaypointMission mission);

    class WaypointMissionViewHolder extends RecyclerView.ViewHolder
    {
        private View mainView;
        private TextView title;
        private TextView description;
        private ImageView overlayIcon;
        private LinearLayout buttonRow;
        private Button viewButton;
        private Button removeButton;

        private WaypointMission mission = null;

        WaypointMissionViewHolder(View view)
        {
            super(view);

            mainView = view;

            // Results are used without null checks, so the mission_row layout must contain all six
            // ids.
            title = view.findViewById(R.id.mission_title);
            description = view.findViewById(R.id.mission_description);
            overlayIcon = view.findViewById(R.id.mission_icon);
            buttonRow = view.findViewById(R.id.buttons_row);
            viewButton = view.findViewById(R.id.view_button);
            removeButton = view.findViewById(R.id.remove_button);

            mainView.setOnClickListener(onClickRowListener);
            viewButton.setOnClickListener(onClickViewListener);
            removeButton.setOnClickListener(onClickRemoveListener);
        }
        void setMission(WaypointMission mission)
        {
            this.mission = mission;
            title.setText(mission.title);
            description.setText(mission.description);
            overlayIcon.setImageBitmap(mission.icon);
        }
        void expand()
        {
            buttonRow.setVisibility(View.VISIBLE);
        }

        void minimize()
        {
            buttonRow.setVisibility(View.GONE);
        }

        View.OnClickListener onClickViewListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClickView(mission);
            }
        };
        View.OnClickListener onClickRemoveListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClickRemove(mission);
            }
        };

        View.OnClickListener onClickRowListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Collapsing needs only this mission's flag; expanding first clears every
                // mission's flag so that at most one is expanded.
                if(mission.isExpanded())
                {
                    mission.minimize();
                }
                else
                {
                    for(int i=0; i<missionList.size(); i++)
                    {
                        missionList.get(i).minimize();
                    }
                    mission.expand();
                }
                // The rows show the expanded mission, so they are bound again with it.
                expandedMission = mission.isExpanded() ? missionList.indexOf(mission) : -1;
                notifyDataSetChanged();
            }
        };
    }
}
