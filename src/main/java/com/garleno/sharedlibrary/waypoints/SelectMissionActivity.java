/*
 * Lists the saved waypoint missions in a RecyclerView. Tapping a mission puts it in the viewer
 * activity's static field and then opens that viewer. Removing a mission deletes it and reloads
 * the list from storage.
 */
package com.garleno.sharedlibrary.waypoints;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garleno.sharedlibrary.R;

import java.util.ArrayList;

public class SelectMissionActivity extends AppCompatActivity {

    WaypointMissionAdapter missionAdapter;
    private RecyclerView recyclerView;
    private ArrayList<WaypointMission> missionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mission);

        recyclerView = findViewById(R.id.overlay_list);

        // refreshMissionList clears and refills this same list object rather than assigning a new
        // one, so this reference must stay the one given to the adapter.
        missionList = WaypointMission.getWaypointMissions();

        missionAdapter = new WaypointMissionAdapter(missionList) {
            @Override
            public void onClickView(WaypointMission waypointMission) {
                // The mission is handed over through a static field, not the Intent. It must be
                // set before startActivity because the viewer reads it in onCreate.
                WaypointMissionViewerActivity.waypointMission = waypointMission;
                Intent intent = new Intent(SelectMissionActivity.this, WaypointMissionViewerActivity.class);
                startActivity(intent);
            }

            @Override
            public void onClickRemove(WaypointMission waypointMission) {
                waypointMission.remove();
                refreshMissionList();
            }
        };

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(missionAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloading here also runs right after onCreate, and again whenever the screen returns to
        // the front, so missions changed elsewhere show up.
        refreshMissionList();
    }

    private void refreshMissionList() {
        missionList.clear();
        missionList.addAll(WaypointMission.getWaypointMissions());
        // The whole list is reset and rebound, because any row's position may have changed after
        // the reload.
        missionAdapter.expandedMission = -1;
        missionAdapter.notifyDataSetChanged();
    }
}
