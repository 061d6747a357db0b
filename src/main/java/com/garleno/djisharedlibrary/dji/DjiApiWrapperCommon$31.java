package com.garleno.djisharedlibrary.dji;

/** The stop-waypoint-mission operation under its other name; DjiApiWrapperCommon$31$1 answers it. */
class DjiApiWrapperCommon$31 extends StopWaypointMissionOperation {
    DjiApiWrapperCommon$31(DjiApiWrapperCommon common, String description) {
        super(common, description);
    }
}
