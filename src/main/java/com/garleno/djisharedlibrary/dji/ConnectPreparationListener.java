/*
 * Forwards waypoint mission operator events to the wrapper reached through its ConnectOperation.
 * Upload events set uploadProgress, execution events feed wesm, and the finish event tells wesm
 * the mission stopped. Download and start events are ignored.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.mission.waypoint.WaypointMissionDownloadEvent;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;
import dji.sdk.mission.waypoint.WaypointMissionOperatorListener;

/** The waypoint mission operator's news: upload progress, waypoints reached, the end. */
class ConnectPreparationListener implements WaypointMissionOperatorListener {
    final ConnectOperation operation;

    ConnectPreparationListener(ConnectOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onDownloadUpdate(WaypointMissionDownloadEvent event) {
    }

    @Override
    public void onUploadUpdate(WaypointMissionUploadEvent event) {
        if (event.getProgress() != null) {
            // Turns the zero-based index of the last uploaded waypoint into a count, so index 0
            // means one waypoint is uploaded.
            operation.wrapper.uploadProgress = event.getProgress().uploadedWaypointIndex + 1;
        }
    }

    @Override
    public void onExecutionUpdate(WaypointMissionExecutionEvent event) {
        if (event.getProgress() != null) {
            operation.wrapper.wesm.waypointProgress(event.getProgress().targetWaypointIndex, event.getProgress().isWaypointReached);
        }
    }

    @Override
    public void onExecutionStart() {
    }

    @Override
    public void onExecutionFinish(DJIError error) {
        // The error passed in is not examined, so a mission that ends with an error reaches wesm
        // the same way as a normal end.
        operation.wrapper.wesm.waypointMissionStoppedExecuting();
    }
}
