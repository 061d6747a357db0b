/*
 * Lists a saved mission as an expandable row whose contents load it or rename it. The contents run
 * in this order: load button, rename button, name editor, save button. showNameEditor swaps the
 * rename and save buttons with the editor, and update refreshes the title and description from the
 * mission after a rename.
 */
package com.garleno.sharedlibrary.expandable_row_list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.mission.Mission;

import java.io.IOException;

/** A saved mission in a list: opens to load it or to rename it. */
public class MissionRow extends Row {
    private final Mission mission;
    public final Button renameButton;
    private final EditText nameEditor;
    private final Button saveNameButton;

    MissionRow(Context context, ExpandableRowListView list, Mission mission) {
        super(context, list, EXPANDABLE, mission.name);
        this.mission = mission;
        // -1 appends, so the buttons stay in the order they are added.
        addButton(StaticApp.getStr(R.string.load), -1, new OnClickListener() {
            @Override
            public void onClick(View view) {
                MissionRow.this.mission.load();
                collapse();
            }
        });
        renameButton = addButton(StaticApp.getStr(R.string.rename), -1, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The editor starts from the mission's name at the time of the tap, dropping any
                // earlier unsaved text.
                nameEditor.setText(MissionRow.this.mission.name);
                showNameEditor(true);
                nameEditor.requestFocus();
            }
        });
        nameEditor = new EditText(context);
        contents.addView(nameEditor);
        saveNameButton = addButton(StaticApp.getStr(R.string.save), -1, new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If the rename fails, the error is shown as a toast and the editor still
                    // closes; update then shows whatever name the mission holds.
                    MissionRow.this.mission.rename(nameEditor.getText().toString());
                } catch (IOException e) {
                    StaticApp.toast(e.toString());
                }
                showNameEditor(false);
                update();
            }
        });
        // Starts with the editor hidden and the row's text taken from the mission.
        showNameEditor(false);
        update();
    }

    private void showNameEditor(boolean shown) {
        nameEditor.setVisibility(shown ? VISIBLE : GONE);
        saveNameButton.setVisibility(shown ? VISIBLE : GONE);
        renameButton.setVisibility(shown ? GONE : VISIBLE);
    }

    public void update() {
        setTitle(mission.name);
        // The description is the formatted mission_description string with the number of
        // waypoints.
        setDescription(StaticApp.getStr(R.string.mission_description, mission.waypoints.size()));
    }

    /** Drops a name being edited and closes the row. */
    public void cancelChanges() {
        showNameEditor(false);
        collapse();
    }
}
