/*
 * Bridges a MAVLink flight controller to the app's generic Drone interface: incoming packets are
 * decoded into cached telemetry, and command, parameter and mission packets are written back out.
 * update() is the hub. It drains every complete packet from receivedByteBuffer and dispatches on
 * the message id to refresh attitude, position, batteries, calibration progress and mission state.
 * It then runs timed senders for parameters, flight-mode enforcement, mission clearing and
 * mission-count polling. Every outgoing packet is framed by mavLinkProtocol into sendByteBuffer
 * and addressed with the ids from the latest HEARTBEAT. The getters only read the cached fields,
 * so their freshness depends on how often update runs.
 */
package com.garleno.sharedlibrary.mavlink;

import android.app.Activity;
import android.graphics.SurfaceTexture;

import com.garleno.sharedlibrary.CameraSpecs;
import com.garleno.sharedlibrary.CircularByteBuffer;
import com.garleno.sharedlibrary.Drone;
import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.hud.CameraProjection;
import com.garleno.sharedlibrary.hud.HudInfo;
import com.garleno.sharedlibrary.hud.PictureInPicturePosition;
import com.garleno.sharedlibrary.video_feed.VideoFeed;
import com.garleno.sharedlibrary.waypoints.Waypoint;

import java.util.ArrayList;

/**
 * No field is guarded by a lock. update writes the same fields the getters read, and it appends to
 * the same send buffer that every command method uses, so all of them share one set of mutable
 * state.
 */
public class MavlinkDrone extends Drone {
    // Bytes being received from and sent to flight controller.
    public CircularByteBuffer receivedByteBuffer;
    /**
     * receivedByteBuffer is consumed by update, which strips each packet from its front once
     * handled. sendByteBuffer only grows here, as each send method appends one complete framed
     * packet to it. Neither buffer is created in this class, so both must be assigned before
     * update or any send method is called.
     */
    public CircularByteBuffer sendByteBuffer;

    /**
     * Beyond framing, this object exposes the result of its latest parsePacket call through
     * messageId, payloadOffset, offsetToByteAfterPayload, systemId and componentId. update reads
     * those fields right after a successful parse and before removing that packet from the buffer.
     */
    public MavLinkProtocol mavLinkProtocol = new MavLinkProtocol();

    public String connectionStatus = "No connection implemented";

    // Request (and modify when sent back from flight controller) important parameters.
    public ArrayList<Parameter> relevantParameters = new ArrayList<>();
    /**
     * relevantParameters is declared above these fields because Java runs field initializers in
     * textual order. Each Parameter is constructed with that list, so the list must already exist.
     * The send methods cut names at 16 bytes, and every name here is 15 characters or fewer.
     */
    public Parameter lowBatteryMAH           = new Parameter("BATT_LOW_MAH",      relevantParameters);
    public Parameter lowBatteryVoltage       = new Parameter("BATT_LOW_VOLT",     relevantParameters);
    public Parameter lowBatteryTimer         = new Parameter("BATT_LOW_TIMER",    relevantParameters);
    public Parameter lowBatteryProcedure     = new Parameter("BATT_FS_LOW_ACT",   relevantParameters);
    public Parameter criticalBatteryMAH      = new Parameter("BATT_CRT_MAH",      relevantParameters);
    public Parameter criticalBatteryVoltage  = new Parameter("BATT_CRT_VOLT",     relevantParameters);
    public Parameter criticalBatteryProcedure= new Parameter("BATT_FS_CRT_ACT",   relevantParameters);
    public Parameter ekfFailsafeProcedure    = new Parameter("FS_EKF_ACTION",     relevantParameters);

    /**
     * checkForCameras runs at the end of every update pass, so camera discovery is driven by the
     * same loop as telemetry.
     */
    public VideoFeed videoFeed = new VideoFeed();

    // Parameters used to send packets to flight controller. Initialized to arbitrary values,
    // until they get set to the actual values when a HEARTBEAT packet is received from the FC.
    private int systemIdOfFlightController = 1;
    /**
     * Every outgoing packet targets these two ids. Each HEARTBEAT overwrites them with the sender
     * ids that mavLinkProtocol parsed, so anything sent before the first heartbeat is addressed to
     * system 1, component 1.
     */
    private int componentIdOfFlightController = 1;

    // Autopilot version information.
    public String flightSwVersion = null;
    /**
     * -1 cannot equal any unsigned 32-bit value read from a packet. The first AUTOPILOT_VERSION
     * therefore always rebuilds flightSwVersion, and later ones rebuild it only when the raw
     * number changes.
     */
    private long flight_sw_version = -1;
    private int flight_sw_version_custom_1 = -1;
    private int flight_sw_version_custom_2 = -1;

    // Last time a mode change was requested, so that requests are not sent too often.
    private long lastTimeTriedToSwitchModes = 0;

    // Used to resend fast requests until they start working.
    private long lastTimeTriedToClearWaypoints = 0;
    /**
     * Together with maxTimeForSlowRequest in update, this limits MISSION_REQUEST_LIST packets to
     * one per 3000 ms, or one per 500 ms while a mission is being cleared.
     */
    private long lastTimeRequestedNumMissionItems = 0;
    /**
     * Updated from each MISSION_COUNT reply. A nonzero value while desiredWaypointsState is 0
     * makes update resend a zero mission count every second and poll faster, until a reply reports
     * 0.
     */
    private int numMissionItemsOnDrone = 0;

    // Used to count the number of packets received per second.
    private long packetSamplingPeriodStartTime = System.currentTimeMillis();
    /**
     * Incremented once per parsed packet of any id. It is reset, along with
     * mavLinkProtocol.numPacketsDropped, once more than 1000 ms have passed since
     * packetSamplingPeriodStartTime.
     */
    private int numPacketsReceivedDuringSamplingPeriod = 0;

    // If this becomes true, periodically request autopilot information.
    private boolean requestAutopilotInformation = false;
    /**
     * Stays at 0 until requestAutopilotInformation() is called. Because update compares the
     * elapsed time against 2000 ms, the first request then goes out on the very next update.
     */
    private long lastTimeRequestedAutopilotInformation = 0;

    // String in a statusText message from the flight controller that indicates the compass must be
    // calibrated.
    private String needsCalibrationString = "PreArm: Compass not calibrated";
    /**
     * Sized to the 50 text bytes that update copies out of each STATUSTEXT payload. The whole
     * array becomes statusText, including any zero bytes after the message.
     */
    private char[] statusTextCharArray = new char[50];
    public String statusText = null;

    // Most recently seen throttle value.
    private int throttle = 0;

    // Most recently seen position and home (takeoff) position of drone. GPS values are NaN if
    // none received.
    private double droneLat = Double.NaN;
    /**
     * Both stay NaN until a GLOBAL_POSITION_INT arrives with a nonzero coordinate. They return to
     * NaN whenever the reported latitude and longitude are both exactly 0.
     */
    private double droneLng = Double.NaN;

    /**
     * Copied from droneLat and droneLng at the HEARTBEAT that first marks the craft as flying, so
     * they hold NaN if no position had been received by then. getHomeLatitude and getHomeLongitude
     * fall back to these only while no HOME_POSITION is known.
     */
    private double takeoffLat = Double.NaN; // only gets initialized correctly if takeoff recorded
    private double homeLat = Double.NaN;    // only gets initialized correctly if home recorded
    private double takeoffLng = Double.NaN;
    private double homeLng = Double.NaN;

    /**
     * Meters, decoded from the millimeter relative-altitude field of GLOBAL_POSITION_INT.
     */
    private double relativeAlt = 0; // Altitude difference between from drone and its takeoff site

    private double pitch = 0; // degrees
    private double roll = 0;
    private double yaw = 0;

    /**
     * Decoded from centimeters per second in GLOBAL_POSITION_INT. The HEARTBEAT handler also
     * combines the three into a speed for takeoff detection.
     */
    private double velocityNorth = 0; // m/s
    private double velocityEast = 0;
    private double velocityDown = 0;

    // The system_state field in the HEARTBEAT packets (e.g. booting, standby or active).
    public int systemState = 0;

    // The currently-active flight mode number (see overallStatus for the names).
    public int customMode = 0;

    /**
     * Set only by ATTITUDE, GPS_RAW_INT, GLOBAL_POSITION_INT and HEARTBEAT packets. isConnected
     * treats the link as up for 1000 ms after the latest of these, so other message types alone do
     * not keep it connected.
     */
    private long lastTimeReceivedMessageFromDrone = 0; // used to detect how long it has been since the drone was seen

    // Was the flight controller's compass not working well in the last statusText message?
    private boolean hasCompassError = false;

    // Booting or doing initial calibration.
    private boolean booting = false;
    /**
     * booting and calibrating are both recomputed from system_state at every HEARTBEAT, so at most
     * one of them is true at a time.
     */
    private boolean calibrating = false;

    // Whether the motors are currently on (though they can take up to a second to start spinning).
    private boolean motorsOn = false;

    // Whether the craft has taken off at some point (and is probably still in the air).
    private boolean flying = false; // gets set to false once the motors turn off

    // the Battery class encapsulates information about a battery pack.
    private class Battery {
        /**
         * Matches the id byte of BATTERY_STATUS. update looks batteries up by this value, so one
         * entry exists per distinct id ever seen.
         */
        int id;
        /**
         * Degrees Celsius from the centidegree field, or -300.0 when the packet marks the
         * temperature as unknown with 32767.
         */
        double temp;
        /**
         * Sum of the cells that are present, in volts.
         */
        double totalVoltage;
        /**
         * The packet's signed 16-bit current field, stored as received with no scaling.
         */
        double current;
        /**
         * getMinimumBatteryPercent and getMinimumBatteryVoltage prefer batteries whose function is
         * 1 or 2.
         */
        int function; // battery function
        int energyPercentRemaining;
        long lastTimeStatusReceived;
    }

    /**
     * Entries are only ever appended, in the order their ids first appear. A battery index used by
     * the getters therefore stays valid and keeps pointing at the same pack for the life of this
     * object.
     */
    private ArrayList<Battery> batteries = new ArrayList<>();
    /**
     * Overwritten by the HEARTBEAT vehicle type: 2 gives 4, 13 gives 6, 14 gives 8 and 29 gives
     * 12. Any other type leaves the previous count.
     */
    private int numProps = 4; // defaults to 4 until we find out during HEARTBEATs otherwise.

    // GPS information.
    private int numGpsSatellites = 0; // satellites in view
    /**
     * Derived in the GPS_RAW_INT handler from the fix type and hdop, as worked through there.
     */
    private int gpsSignalStrength = 0;  // between 0 and 5 (inclusive): 0 = no fix, 1 = 2D fix,
                                      // 2 to 5 = 3D fix with increasing precision.

    // Remote controller radio communication signal strength in percent.
    private int uplinkSignalStrengthPercent = 0; // Phone to drone
    /**
     * Both are percentages of 254, derived in the RADIO_STATUS handler, where a raw value of 255
     * maps to 0.
     */
    private int downlinkSignalStrengthPercent = 0; // Drone to phone

    // Bytes that were sent by the Ignis.
    private CircularByteBuffer dataForIgnis = new CircularByteBuffer();

    // Native Autopilot Waypoints
    private int numWaypointsReached = 0;
    /**
     * Holds the list passed to startWaypoints itself, not a copy, so its indices line up with the
     * mission sequence numbers the flight controller requests and reports. It is cleared on a
     * failed upload, and when the drone reports an empty mission while none is wanted.
     */
    private ArrayList<Waypoint> waypointsToUploadToDrone = new ArrayList<>();
    /**
     * User-facing progress text. Every change is paired with an update of
     * startWaypointStatusTimeMillis, which isWaypointMissionStarting measures against.
     */
    private String startWaypointsStatus = "";
    private long startWaypointStatusTimeMillis = 0;
    /**
     * startWaypoints sets 1, and a successful MISSION_ACK while in 1 sets 2. A failed ack,
     * stopWaypoints, or a MISSION_CURRENT showing every waypoint reached sets 0. update uses this
     * value to choose between forcing mode 3 and forcing mode 5 plus clearing.
     */
    private int desiredWaypointsState = 0; // 0 = not enabled; 1 = enabled but not activated yet; 2 = enabled and possibly activated

    // Compass calibration progress, for up to 8 compasses.
    public float[] compassCalibrationDirections = new float[24];
    /**
     * Timestamp of the latest MAG_CAL_PROGRESS. A gap of over 5000 ms makes the next such packet
     * first wipe status, percent and completion masks for all 8 compasses.
     */
    public long lastTimeCompassesBeingCalibrated = 0;
    /**
     * The calibration bitmask byte from the latest progress packet, widened to short.
     */
    public short compassesBeingCalibratedBitVector = 0;
    /**
     * Ten bytes per compass: compass c uses indices c*10 to c*10+9, so compass 2 uses 20 to 29.
     * compassCalibrationDirections likewise uses three floats per compass, at c*3 to c*3+2.
     */
    public byte[] compassCalibrationSphereCompletionBitmask = new byte[80];
    /**
     * Indexed by compass number 0 to 7. Packets naming a compass of 8 or above are not stored.
     */
    public short[] compassCalibrationStatus = new short[8];
    public short[] compassCalibrationPercent = new short[8];

    /**
     * Only creates the HUD-related objects inherited from Drone. The byte buffers are not created
     * here.
     */
    public MavlinkDrone() {
        // Instantiate values used by the HUD.
        pictureInPicturePosition = new PictureInPicturePosition();
        hudInfo = new HudInfo();
        camera0Projection = new CameraProjection();
        camera1Projection = new CameraProjection();
        cameraProjectionUpdateLltm = new LatLngToMeters(0, 0);
    }

    // Update is where most of the Mavlink protocol / logic for requesting and handling information
    // gets handled.
    public void update() {
        // Parse all packets received from the flight controller.
        long currentTimeMillis = System.currentTimeMillis();
        // Tracks whether the text of each STATUSTEXT packet begins with needsCalibrationString.
        // The result is copied into hasCompassError, which keeps its value until the next
        // STATUSTEXT.
        boolean hasCompassErrorString = false;

        // Drains every packet currently buffered in one call, so a backlog is processed at once
        // rather than one packet per update. Each branch reads fields at fixed offsets from
        // payloadOffset, following that message's byte layout. After every branch, including
        // ignored and unrecognized ids, the header, payload and 2 checksum bytes are removed from
        // the front of receivedByteBuffer, which is how the loop advances.
        while (true) {
            int parseResult = mavLinkProtocol.parsePacket(receivedByteBuffer);

            // Nothing is removed on this path, so any bytes left in receivedByteBuffer stay there
            // for the next update.
            if (parseResult < 0) {
                break; // Break when there are no more packets to parse.
            }

            int messageId = mavLinkProtocol.messageId;

            // Counts every parsed packet, including ids that are ignored.
            numPacketsReceivedDuringSamplingPeriod++;

            if (messageId == 109) {
                // If this is a RADIO_STATUS message, record the updated signal strength
                // of both incoming and outgoing packets to and from the flight controller.
                int rxerrors, fixed;
                rxerrors = receivedByteBuffer.getU16(mavLinkProtocol.payloadOffset);
                fixed = receivedByteBuffer.getU16(mavLinkProtocol.payloadOffset + 2);
                int remoteSignalStrength, localSignalStrength, remoteNoise, localNoise, txBufferInPercent;
                remoteSignalStrength = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 4);
                localSignalStrength  = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 5);
                remoteNoise = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 6);
                localNoise  = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 7);
                txBufferInPercent  = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 8);
                // Signal bytes range from 0 to 254, and 255 is treated as no reading. A raw value
                // of 127 gives 127 * 100 / 254 = 50 percent with integer division, and 254 gives
                // 100.
                if (localSignalStrength == 255) {
                    uplinkSignalStrengthPercent = 0;
                } else {
                    uplinkSignalStrengthPercent = localSignalStrength * 100 / 254;
                }
                // Same scaling as above, but read from the byte at payload offset 4. That byte
                // feeds the downlink, while offset 5 feeds the uplink.
                if (remoteSignalStrength == 255) {
                    downlinkSignalStrengthPercent = 0;
                } else {
                    downlinkSignalStrengthPercent = remoteSignalStrength * 100 / 254;
                }
            } else if (messageId == 30) {
                // If this is an ATTITUDE message, record the drone's updated roll, pitch and yaw values.
                double newRoll = receivedByteBuffer.getFloatLE(mavLinkProtocol.payloadOffset + 4);
                // ATTITUDE starts with a 4-byte timestamp, so roll, pitch and yaw sit at payload
                // offsets 4, 8 and 12 as little-endian floats in radians.
                double newPitch = receivedByteBuffer.getFloatLE(mavLinkProtocol.payloadOffset + 8);
                double newYaw = receivedByteBuffer.getFloatLE(mavLinkProtocol.payloadOffset + 12);
                // Multiplying by 180/pi converts radians to degrees, so 0.5 rad becomes about
                // 28.65 degrees.
                yaw = newYaw * 180.0 / Math.PI;
                pitch = newPitch * 180.0 / Math.PI;
                roll = newRoll * 180.0 / Math.PI;
                // Marks the link alive for isConnected.
                lastTimeReceivedMessageFromDrone = System.currentTimeMillis();
            } else if (messageId == 178 ||
                       messageId == 182 ||
                       messageId == 36 ||
                       messageId == 35 ||
                       messageId == 116 ||
                       messageId == 152 ||
                       messageId == 62) {
                // If this is an irrelevant message, continue.
            } else if (messageId == 47) {
                // If this is a MISSION_ACK message,
                int type = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 2);
                // The result type is the byte at payload offset 2, after the two target bytes.
                // Type 0 finishes an upload only while in state 1, so repeated acks for a mission
                // that was already accepted or cleared change nothing.
                if (type == 0) {
                    // Successfully got number of waypoints correct.
                    if (desiredWaypointsState == 1) {
                        startWaypointsStatus = "Upload Successful";
                        numWaypointsReached = 0;
                        desiredWaypointsState = 2;
                        for (int i = 0; i < waypointsToUploadToDrone.size(); i++) {
                            // Each uploaded waypoint is told it is now executing, and
                            // numWaypointsReached restarts at 0 for the new mission.
                            waypointsToUploadToDrone.get(i).notifyExecuting();
                        }
                        startWaypointStatusTimeMillis = System.currentTimeMillis();
                    } else {
                        // Ignore any ack at this point because we already know that the flight controller's
                        // number of waypoints is correct.
                    }
                } else if (type == 1) {
                    // Types 1 to 15 each get their own text, following the MAV_MISSION_RESULT
                    // numbering named in the fallback message. Unknown types still fail the upload
                    // and show the raw number.
                    startWaypointsStatus = "Upload Failed (Generic Error / Not accepting mission commands at all right now)";
                } else if (type == 2) {
                    startWaypointsStatus = "Upload Failed (Coordinate Frame is not supported)";
                } else if (type == 3) {
                    startWaypointsStatus = "Upload Failed (Command is not supported)";
                } else if (type == 4) {
                    startWaypointsStatus = "Upload Failed (Mission items exceed storage space)";
                } else if (type == 5) {
                    startWaypointsStatus = "Upload Failed (One of the parameters has an invalid value)";
                } else if (type == 6) {
                    startWaypointsStatus = "Upload Failed (Hold Time has an invalid value)";
                } else if (type == 7) {
                    startWaypointsStatus = "Upload Failed (Accept Radius has an invalid value)";
                } else if (type == 8) {
                    startWaypointsStatus = "Upload Failed (Pass Radius has an invalid value)";
                } else if (type == 9) {
                    startWaypointsStatus = "Upload Failed (Yaw Angle has an invalid value)";
                } else if (type == 10) {
                    startWaypointsStatus = "Upload Failed (Latitude has an invalid value)";
                } else if (type == 11) {
                    startWaypointsStatus = "Upload Failed (Longitude has an invalid value)";
                } else if (type == 12) {
                    startWaypointsStatus = "Upload Failed (Altitude has an invalid value)";
                } else if (type == 13) {
                    startWaypointsStatus = "Upload Failed (Mission item received out of sequence)";
                } else if (type == 14) {
                    startWaypointsStatus = "Upload Failed (Denied)";
                } else if (type == 15) {
                    startWaypointsStatus = "Upload Failed (Cancelled)";
                } else {
                    startWaypointsStatus = "Upload Failed (Unrecognized MAV_MISSION_RESULT value " + type + ")";
                }
                // Any nonzero result aborts the upload. The waypoints are told they will not
                // start, the list is emptied, and state 0 makes the next update switch out of mode
                // 3 and clear any partial mission on the drone.
                if (type != 0) {
                    // Reset waypoint state to not desired.
                    for (int i = 0; i < waypointsToUploadToDrone.size(); i++) {
                        waypointsToUploadToDrone.get(i).notifyNotStarting();
                    }
                    waypointsToUploadToDrone.clear();
                    desiredWaypointsState = 0;

                    // Also, record the new status text time.
                    startWaypointStatusTimeMillis = System.currentTimeMillis();
                }
            } else if (messageId == 42) {
                // If this is a MISSION_CURRENT packet, record how many waypoints have been reached,
                // based on the sequence number of the mission item currently being navigated to.
                int missionItem = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset);
                // Seq 0 and seq 1 both carry the first waypoint, because startWaypoints announces
                // size + 2 items and seq k >= 1 carries waypoint k - 1. Heading for seq s
                // therefore means s - 1 waypoints are done. With 3 waypoints, seq 3 gives 2
                // reached.
                if (missionItem >= 2) {
                    numWaypointsReached = missionItem - 1;
                } else {
                    numWaypointsReached = 0;
                }
                // An index past the end of the list throws out of the loop, and the exception is
                // caught, so waypoints already notified stay notified. For example, seq 5 with 3
                // waypoints gives 4, and the loop notifies indices 0 to 2 before get(3) throws.
                try {
                    for (int i = 0; i < numWaypointsReached; i++) {
                        waypointsToUploadToDrone.get(i).notifyReached();
                    }
                } catch (Exception exc) {}
                // Once the reached count covers the whole list, state 0 makes the next update
                // leave mode 3 for mode 5 and clear the mission. With an empty list, any
                // MISSION_CURRENT does this.
                if (numWaypointsReached >= waypointsToUploadToDrone.size()) {
                    desiredWaypointsState = 0; // finished the last waypoint, so no longer desired to be on.
                }
            } else if (messageId == 44) {
                // This is a MISSION_COUNT message.
                numMissionItemsOnDrone = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset);
                // When the drone holds no mission and none is wanted, leftover waypoints are told
                // they neither start nor execute and are dropped. This ends the clear cycle driven
                // by numMissionItemsOnDrone.
                if (numMissionItemsOnDrone == 0 && desiredWaypointsState == 0) {
                    for (int i = 0; i < waypointsToUploadToDrone.size(); i++) {
                        waypointsToUploadToDrone.get(i).notifyNotStarting();
                        waypointsToUploadToDrone.get(i).notifyNotExecuting();
                    }
                    waypointsToUploadToDrone.clear();
                }
            } else if (messageId == 74) {
                // If this is a VFR_HUD message, record the flight controller's most recently
                // reported throttle.
                throttle = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset + 18);
            } else if (messageId == 24) {
                // If this is a GPS_RAW_INT message, update the gps signal strength and the number
                // of gps satellites in view.
                int hdop = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset + 20);
                // In GPS_RAW_INT, hdop is a u16 at payload offset 20 in hundredths, the fix type
                // is at 28 and the satellite count at 29.
                int fix_type = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 28);
                // Fix types 0 and 1 count as no fix, and 2 counts as a 2D fix. Types 3 and above
                // are graded by hdop: 150 gives 5, 350 gives 4, 800 gives 3 and 1200 gives 2.
                if (fix_type <= 1) {
                    gpsSignalStrength = 0;
                } else if (fix_type == 2) {
                    gpsSignalStrength = 1;
                } else {
                    if (hdop < 200) {
                        gpsSignalStrength = 5;
                    } else if (hdop < 500) {
                        gpsSignalStrength = 4;
                    } else if (hdop < 1000) {
                        gpsSignalStrength = 3;
                    } else {
                        gpsSignalStrength = 2;
                    }
                }
                numGpsSatellites = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 29);
                lastTimeReceivedMessageFromDrone = System.currentTimeMillis();
            } else if (messageId == 193 || messageId == 241) {
                // If this is an irrelevant message, continue.
            } else if (messageId == 33) {
                // If this is a GLOBAL_POSITION_INT message, record latitude, longitude, altitude,
                // and velocity.
                int latE7 = receivedByteBuffer.getS32LE(mavLinkProtocol.payloadOffset + 4);
                int lngE7 = receivedByteBuffer.getS32LE(mavLinkProtocol.payloadOffset + 8);
                // A position of exactly 0,0 is treated as no fix and reported as NaN. Otherwise
                // the E7 integers are divided by 1e7, so 473977418 becomes 47.3977418 degrees.
                if (latE7 == 0 && lngE7 == 0) {
                    droneLat = Double.NaN;
                    droneLng = Double.NaN;
                } else {
                    droneLat = latE7 / 1E7;
                    droneLng = lngE7 / 1E7;
                }
                int altitudeAbsoluteMillimeters = receivedByteBuffer.getS32LE(mavLinkProtocol.payloadOffset + 12);
                // Relative altitude is in millimeters, so 12345 becomes 12.345 m. Velocities are
                // signed centimeters per second, so -150 becomes -1.5 m/s.
                relativeAlt = ((double) receivedByteBuffer.getS32LE(mavLinkProtocol.payloadOffset + 16)) / 1000;
                velocityNorth = ((double) receivedByteBuffer.getS16LE(mavLinkProtocol.payloadOffset + 20)) / 100;
                velocityEast = ((double) receivedByteBuffer.getS16LE(mavLinkProtocol.payloadOffset + 22)) / 100;
                velocityDown = ((double) receivedByteBuffer.getS16LE(mavLinkProtocol.payloadOffset + 24)) / 100;
                lastTimeReceivedMessageFromDrone = System.currentTimeMillis();
            } else if (messageId == 0) {
                // If this is a HEARTBEAT message, determine the number of props based on
                // the vehicle's type, and get the system state. And, record the flight controller's
                // customMode value, which if 3 becomes "AUTO" mode i.e. following the currently-set waypoints.
                int vehicleType = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 4);
                // The vehicle type is the byte at payload offset 4, after the 4-byte custom_mode.
                if (vehicleType == 2) { // quadrotor
                    numProps = 4;
                }
                if (vehicleType == 13) { // hexarotor
                    numProps = 6;
                } else if (vehicleType == 14) { // octorotor
                    numProps = 8;
                } else if (vehicleType == 29) { // dodecarotor
                    numProps = 12;
                }
                // system_state sits at payload offset 7. States 4, 5 and 6 all count as motors on;
                // overallStatus labels them ACTIVE, CRITICAL and EMERGENCY.
                systemState = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 7);
                booting = systemState == 1; // MAV_STATE_BOOT
                calibrating = systemState == 2; // MAV_STATE_CALIBRATING
                motorsOn = systemState == 4 || systemState == 5 || systemState == 6;
                // Takeoff needs motors on plus either a speed above 0.1 m/s or a throttle above
                // 50. Velocities of 0.05 m/s on each axis give sqrt(0.0075), about 0.087, which is
                // too slow, so that case counts as takeoff only if throttle exceeds 50. The
                // position at that moment becomes the takeoff point.
                if (!flying) {
                    double totalVelocity = Math.sqrt(velocityDown * velocityDown + velocityEast * velocityEast + velocityNorth * velocityNorth);
                    if (motorsOn && (totalVelocity > 0.1 || throttle > 50)) {
                        takeoffLat = droneLat;
                        takeoffLng = droneLng;
                        flying = true;
                    }
                } else {
                    // Once airborne, flying simply follows motorsOn. A heartbeat with a state
                    // outside 4 to 6 ends the flight, and the next takeoff records a new takeoff
                    // point.
                    flying = motorsOn; // will be set to false if after taking off it lands and shuts down motors.
                }
                // custom_mode is the u32 at payload offset 0, narrowed to int. update,
                // overallStatus, isGoingHome and isFollowingWaypoints all read it.
                customMode = (int) receivedByteBuffer.getU32LE(mavLinkProtocol.payloadOffset);
                // The heartbeat sender's ids become the targets for every later outgoing packet.
                systemIdOfFlightController = mavLinkProtocol.systemId;
                componentIdOfFlightController = mavLinkProtocol.componentId;
                lastTimeReceivedMessageFromDrone = System.currentTimeMillis();
            } else if (messageId == 147) {
                // If this is a BATTERY_STATUS message, record the temperature, the total voltage of
                // all cells, the current, the battery function and the percent remaining.
                int currentConsumed = receivedByteBuffer.getS32LE(mavLinkProtocol.payloadOffset);
                // In BATTERY_STATUS, consumed current and energy are s32 values at payload offsets
                // 0 and 4, temperature is an s16 at 8, and ten cell voltages are u16 values at 10
                // to 28. Current is an s16 at 30, and the bytes at 32, 33 and 35 supply id,
                // function and remaining percent.
                int energyConsumed = receivedByteBuffer.getS32LE(mavLinkProtocol.payloadOffset + 4);
                int id = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 32);
                int temp = receivedByteBuffer.getS16LE(mavLinkProtocol.payloadOffset + 8);
                int voltage0 = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset + 10);
                int voltage1 = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset + 12);
                int voltage2 = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset + 14);
                int voltage3 = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset + 16);
                int voltage4 = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset + 18);
                int voltage5 = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset + 20);
                int voltage6 = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset + 22);
                int voltage7 = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset + 24);
                int voltage8 = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset + 26);
                int voltage9 = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset + 28);
                int current = receivedByteBuffer.getS16LE(mavLinkProtocol.payloadOffset + 30);
                int function = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 33);
                int volts_h = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 34);
                int energyPercentRemaining = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 35);
                Battery battery = null;
                // Linear search by id. An id not seen before appends a new Battery, so the list
                // grows by one per distinct id.
                for (int i = 0; i < batteries.size(); i++) {
                    if (batteries.get(i).id == id) {
                        battery = batteries.get(i);
                        break;
                    }
                }
                if (battery == null) {
                    battery = new Battery();
                    battery.id = id;
                    batteries.add(battery);
                }
                battery.lastTimeStatusReceived = System.currentTimeMillis();
                // 32767 is the no-reading marker, and -300.0 marks it so callers can tell it apart
                // from real values. Otherwise centidegrees become degrees, so 2530 gives 25.3.
                if (temp == 32767) {  // if invalid
                    battery.temp = -300.0;
                } else {
                    battery.temp = temp / 100.0;
                }
                int totalMillivolts = 0;

                // A cell voltage of 65535 means the cell is absent, and it is skipped. Three cells
                // at 4100 mV with seven at 65535 sum to 12300 mV, stored as 12.3 V.
                if (voltage0 != 65535) { // if cell exists
                    totalMillivolts += (voltage0);
                }
                if (voltage1 != 65535) { // if cell exists
                    totalMillivolts += (voltage1);
                }
                if (voltage2 != 65535) { // if cell exists
                    totalMillivolts += (voltage2);
                }
                if (voltage3 != 65535) { // if cell exists
                    totalMillivolts += (voltage3);
                }
                if (voltage4 != 65535) { // if cell exists
                    totalMillivolts += (voltage4);
                }
                if (voltage5 != 65535) { // if cell exists
                    totalMillivolts += (voltage5);
                }
                if (voltage6 != 65535) { // if cell exists
                    totalMillivolts += (voltage6);
                }
                if (voltage7 != 65535) { // if cell exists
                    totalMillivolts += (voltage7);
                }
                if (voltage8 != 65535) { // if cell exists
                    totalMillivolts += (voltage8);
                }
                if (voltage9 != 65535) { // if cell exists
                    totalMillivolts += (voltage9);
                }
                battery.totalVoltage = totalMillivolts / 1000.0;
                battery.current = current;
                battery.function = function;
                battery.energyPercentRemaining = energyPercentRemaining;
            } else if (messageId == 163 ||
                       messageId == 165 ||
                       messageId == 124 ||
                       messageId == 2 ||
                       messageId == 1 ||
                       messageId == 125 ||
                       messageId == 65 ||
                       messageId == 27 ||
                       messageId == 129 ||
                       messageId == 29 ||
                       messageId == 137 ||
                       messageId == 136 ||
                       messageId == 111) {
                // Messages that are received but not used; do nothing.
            } else if (messageId == 253) {
                // If this is a STATUSTEXT message,
                hasCompassErrorString = false;
                int severity = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset);

                // Record the string and see if it is the compass calibration message.
                hasCompassErrorString = true;
                // The 50 text bytes follow the 1-byte severity at payload offset 0. Each byte is
                // widened directly to a char.
                for (int i = 0; i < 50; i++) {
                    statusTextCharArray[i] = (char) receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 1 + i);
                }
                // This is a prefix comparison: any mismatch within the length of
                // needsCalibrationString clears the flag. Text that continues past that phrase
                // still counts as a compass error.
                for (int i = 0; i < needsCalibrationString.length(); i++) {
                    if (statusTextCharArray[i] != needsCalibrationString.charAt(i)) {
                        hasCompassErrorString = false;
                        break;
                    }
                }
                // Overwrites the previous flag, so any status text that does not start with the
                // phrase clears the compass error.
                hasCompassError = hasCompassErrorString;

                // Also, record the statusText in statusText.
                statusText = new String(statusTextCharArray);
            } else if (messageId == 22) {
                // If this is a PARAM_VALUE message, pass it to the parameters until one accepts it.
                boolean parameterLookedFor = false;
                // Each Parameter is offered the packet until one returns true. Packets for names
                // no Parameter accepts are dropped.
                for (int i = 0; i < relevantParameters.size(); i++) {
                    if (relevantParameters.get(i).receivedParameterValue(receivedByteBuffer, mavLinkProtocol.payloadOffset)) {
                        parameterLookedFor = true;
                        break;
                    }
                }

                // If this is an unrelevant parameter, ignore it.
            } else if (messageId == 77) {
                // If this is a COMMAND_ACK message,
                int command = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset);
                // The command is a u16 at payload offset 0 and the result a byte at 2. Result 0 is
                // silent, results 1 to 5 raise a toast naming the command number, and any other
                // result is ignored.
                int result = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 2);
                if (result == 0) {
                    // Do nothing. It worked.
                } else if (result == 1) {
                    StaticApp.toast("Command " + command + " resulted in code 1 (Temporarily Rejected)");
                } else if (result == 2) {
                    StaticApp.toast("Command " + command + " resulted in code 2 (Invalid Parameters)");
                } else if (result == 3) {
                    StaticApp.toast("Command " + command + " resulted in code 3 (Command not Supported)");
                } else if (result == 4) {
                    StaticApp.toast("Command " + command + " resulted in code 4 (Execution Failed)");
                } else if (result == 5) {
                    StaticApp.toast("Command " + command + " resulted in code 5 (Result in Progress)");
                }
            } else if (messageId == 242) {
                // If this is a HOME_POSITION message, record the latitude and longitude from it.
                int homeLatE7 = receivedByteBuffer.getS32LE(mavLinkProtocol.payloadOffset);
                int homeLngE7 = receivedByteBuffer.getS32LE(mavLinkProtocol.payloadOffset + 4);
                double newHomeLat = homeLatE7 / 1E7;
                double newHomeLng = homeLngE7 / 1E7;
                // A home of exactly 0,0 is stored as NaN, which makes the home getters fall back
                // to the recorded takeoff point.
                if (newHomeLat == 0 && newHomeLng == 0) {
                    homeLat = Double.NaN;
                    homeLng = Double.NaN;
                } else {
                    homeLat = newHomeLat;
                    homeLng = newHomeLng;
                }
            } else if (messageId == 51) {
                // If this is a MISSION_REQUEST_INT message, reply with a MISSION_ITEM_INT message.
                int waypointSeqPlus1 = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset);

                // These zero defaults are what gets sent if no waypoint can be looked up.
                int targetLatE7 = 0;
                int targetLngE7 = 0;
                float targetAltitudeMeters = 0;
                // Seq 0 is answered with the first waypoint, and seq k >= 1 with waypoint k - 1;
                // the trailing item (seq size + 1) repeats the last waypoint. An empty list leaves
                // the zero defaults in place through the caught exception.
                if (waypointSeqPlus1 >= 1) {
                    try {
                        Waypoint targetWp = waypointsToUploadToDrone.get(Math.min(waypointSeqPlus1, waypointsToUploadToDrone.size()) - 1);
                        targetLatE7 = (int) (targetWp.position.latitude * 1e7);
                        targetLngE7 = (int) (targetWp.position.longitude * 1e7);
                        targetAltitudeMeters = (float) targetWp.altitude;
                    } catch (Exception exc) {}
                } else {
                    try {
                        Waypoint targetWp = waypointsToUploadToDrone.get(0);
                        targetLatE7 = (int) (targetWp.position.latitude * 1e7);
                        targetLngE7 = (int) (targetWp.position.longitude * 1e7);
                        targetAltitudeMeters = (float) targetWp.altitude;
                    } catch (Exception exc) {}
                }
                // Progress compares seq against size + 1. With 3 waypoints, seq 2 shows 2 * 100 /
                // 4 = 50%, and the last seq, 4, shows 100%.
                startWaypointsStatus = "Uploading " + (waypointSeqPlus1 * 100 / (waypointsToUploadToDrone.size() + 1)) + "%";
                startWaypointStatusTimeMillis = System.currentTimeMillis();
                // MISSION_ITEM_INT is framed as id 73 with a 37-byte payload, and its fields are
                // written largest first. Latitude and longitude are the waypoint degrees times
                // 1e7, truncated by the int cast, so 47.3977418 goes out as 473977418. The reply
                // echoes the requested seq so the flight controller can match it to its request.
                int messageLength = mavLinkProtocol.addPacketHeader(73, 37, sendByteBuffer);
                sendByteBuffer.addFloatLE(0); // param 1
                sendByteBuffer.addFloatLE(1); // param 2
                sendByteBuffer.addFloatLE(1); // param 3
                sendByteBuffer.addFloatLE(Float.NaN); // param 4
                sendByteBuffer.addInt32LE(targetLatE7); // param 5
                sendByteBuffer.addInt32LE(targetLngE7); // param 6
                sendByteBuffer.addFloatLE(targetAltitudeMeters); // param 7
                sendByteBuffer.addInt16LE(waypointSeqPlus1); // seq
                sendByteBuffer.addInt16LE(16); // command
                sendByteBuffer.addInt8(systemIdOfFlightController); // target system
                sendByteBuffer.addInt8(componentIdOfFlightController); // target component
                sendByteBuffer.addInt8(3); // frame (MAV_FRAME_GLOBAL_RELATIVE_ALT)
                sendByteBuffer.addInt8(0); // current
                sendByteBuffer.addInt8(1); // autocontinue
                mavLinkProtocol.addPacketTrailer(MavLinkProtocol.crc_extra_for_message_id[73], sendByteBuffer, messageLength);
            } else if (messageId == 40) {
                // If this is a MISSION_REQUEST message, reply with a MISSION_ITEM message.
                int waypointIndex = receivedByteBuffer.getU16LE(mavLinkProtocol.payloadOffset);

                float targetLatitude = 0;
                float targetLongitude = 0;
                float targetAltitude = 0;
                // Same seq-to-waypoint mapping as the INT variant: 0 and 1 both give the first
                // waypoint, k gives waypoint k - 1, and seqs past the list repeat the last one. An
                // empty list leaves the zeros.
                if (waypointIndex >= 1) {
                    if (waypointIndex - 1 >= waypointsToUploadToDrone.size()) {
                        // Past the end of the list, repeat the previous waypoint.
                        if (!waypointsToUploadToDrone.isEmpty()) {
                            Waypoint targetWp = waypointsToUploadToDrone.get(waypointsToUploadToDrone.size() - 1);
                            // This variant sends coordinates as 32-bit floats rather than E7
                            // integers. Near 47 degrees, adjacent float values are about 3.8e-6
                            // degrees apart, against 1e-7 for the integer form.
                            targetLatitude = (float) targetWp.position.latitude;
                            targetLongitude = (float) targetWp.position.longitude;
                            targetAltitude = (float) targetWp.altitude;
                        }
                    } else {
                        try {
                            Waypoint targetWp = waypointsToUploadToDrone.get(waypointIndex - 1);
                            targetLatitude = (float) targetWp.position.latitude;
                            targetLongitude = (float) targetWp.position.longitude;
                            targetAltitude = (float) targetWp.altitude;
                        } catch (Exception exc) {
                        }
                    }
                } else {
                    try {
                        Waypoint targetWp = waypointsToUploadToDrone.get(0);
                        targetLatitude = (float) targetWp.position.latitude;
                        targetLongitude = (float) targetWp.position.longitude;
                        targetAltitude = (float) targetWp.altitude;
                    } catch (Exception exc) {
                    }
                }

                startWaypointsStatus = "Uploading " + (waypointIndex * 100 / (waypointsToUploadToDrone.size() + 1)) + "%";
                startWaypointStatusTimeMillis = System.currentTimeMillis();

                // MISSION_ITEM is id 39 with a 37-byte payload, using the same layout as above but
                // with float coordinates.
                int messageLength = mavLinkProtocol.addPacketHeader(39, 37, sendByteBuffer);
                sendByteBuffer.addFloatLE(0); // param 1
                sendByteBuffer.addFloatLE(1); // param 2
                sendByteBuffer.addFloatLE(1); // param 3
                sendByteBuffer.addFloatLE(Float.NaN); // param 4
                sendByteBuffer.addFloatLE(targetLatitude); // param 5
                sendByteBuffer.addFloatLE(targetLongitude); // param 6
                sendByteBuffer.addFloatLE(targetAltitude); // param 7
                sendByteBuffer.addInt16LE(waypointIndex); // seq
                sendByteBuffer.addInt16LE(16); // command
                sendByteBuffer.addInt8(systemIdOfFlightController); // target system
                sendByteBuffer.addInt8(componentIdOfFlightController); // target component
                sendByteBuffer.addInt8(3); // frame (MAV_FRAME_GLOBAL_RELATIVE_ALT)
                sendByteBuffer.addInt8(0); // current
                sendByteBuffer.addInt8(1); // autocontinue
                mavLinkProtocol.addPacketTrailer(MavLinkProtocol.crc_extra_for_message_id[39], sendByteBuffer, messageLength);
            } else if (messageId == 148) {
                // If this is an AUTOPILOT_VERSION message, record the flight software version.
                long substringInf = receivedByteBuffer.getU32LE(mavLinkProtocol.payloadOffset + 16);
                // Only a changed raw value is reformatted. The u32 at payload offset 16 packs
                // major, minor and patch into its top three bytes and a release type into the
                // lowest byte, so 0x04050AFF becomes 4.5.10 Official. A type byte with no matching
                // label adds no suffix.
                if (substringInf != flight_sw_version) {
                    flight_sw_version = substringInf;

                    StringBuilder builder = new StringBuilder();
                    int type = (int) ((flight_sw_version >> 0) & 0xFFL);
                    builder.append((int) ((flight_sw_version >> 24) & 0xFFL));
                    builder.append('.');
                    builder.append((int) ((flight_sw_version >> 16) & 0xFFL));
                    builder.append('.');
                    builder.append((int) ((flight_sw_version >> 8) & 0xFFL));
                    if (type == 0) { //MAV_FIRMWARE_VERSION_TYPE_DEV
                        builder.append(" Dev");
                    } else if (type == 64) { //MAV_FIRMWARE_VERSION_TYPE_ALPHA
                        builder.append(" Alpha");
                    } else if (type == 128) { //MAV_FIRMWARE_VERSION_TYPE_BETA
                        builder.append(" Beta");
                    } else if (type == 192) { //MAV_FIRMWARE_VERSION_TYPE_RC
                        builder.append(" RC");
                    } else if (type == 255) { //MAV_FIRMWARE_VERSION_TYPE_OFFICIAL
                        builder.append(" Official");
                    }
                    flightSwVersion = builder.toString();
                }
            } else if (messageId == 150) {
                // If this is a SENSOR_OFFSETS message, ignore it.
            } else if (messageId == 191) {
                // If this is a MAG_CAL_PROGRESS message, record the calibration progress of the compass.
                // Forget old progress if no calibration was seen for a while.
                if (currentTimeMillis - lastTimeCompassesBeingCalibrated > 5000) {
                    // Resets status, percent and the ten completion-mask bytes for all 8
                    // compasses. compassCalibrationDirections keeps its last values.
                    for (int maxMags = 0; maxMags < 8; maxMags++) {
                        compassCalibrationStatus[maxMags] = 0;
                        compassCalibrationPercent[maxMags] = 0;
                        byte j = 0;
                        compassCalibrationSphereCompletionBitmask[maxMags*10+ j++] = 0;
                        compassCalibrationSphereCompletionBitmask[maxMags*10+ j++] = 0;
                        compassCalibrationSphereCompletionBitmask[maxMags*10+ j++] = 0;
                        compassCalibrationSphereCompletionBitmask[maxMags*10+ j++] = 0;
                        compassCalibrationSphereCompletionBitmask[maxMags*10+ j++] = 0;
                        compassCalibrationSphereCompletionBitmask[maxMags*10+ j++] = 0;
                        compassCalibrationSphereCompletionBitmask[maxMags*10+ j++] = 0;
                        compassCalibrationSphereCompletionBitmask[maxMags*10+ j++] = 0;
                        compassCalibrationSphereCompletionBitmask[maxMags*10+ j++] = 0;
                        compassCalibrationSphereCompletionBitmask[maxMags*10+ j++] = 0;
                    }
                }
                // Stamped on every progress packet, so the reset happens only after a pause longer
                // than 5 s, not between packets of one calibration run.
                lastTimeCompassesBeingCalibrated = currentTimeMillis;

                // In MAG_CAL_PROGRESS, the direction floats are at payload offsets 0, 4 and 8, the
                // compass id at 12 and the calibration bitmask at 13. Status is at 14, completion
                // percent at 16, and the ten mask bytes at 17 to 26.
                int compassBeingCalibrated = receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 12);
                compassesBeingCalibratedBitVector = (short) receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 13);

                // Ids of 8 and above still update the timestamp and bitmask but are not stored,
                // since each array holds exactly 8 compasses.
                if (compassBeingCalibrated < 8) {
                    compassCalibrationDirections[compassBeingCalibrated*3 ] = receivedByteBuffer.getFloatLE(mavLinkProtocol.payloadOffset);
                    compassCalibrationDirections[compassBeingCalibrated*3+1] = receivedByteBuffer.getFloatLE(mavLinkProtocol.payloadOffset + 4);
                    compassCalibrationDirections[compassBeingCalibrated*3+2] = receivedByteBuffer.getFloatLE(mavLinkProtocol.payloadOffset + 8);
                    compassCalibrationStatus[compassBeingCalibrated] = (short) receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 14);
                    compassCalibrationPercent[compassBeingCalibrated] = (short) receivedByteBuffer.getU8(mavLinkProtocol.payloadOffset + 16);
                    compassCalibrationSphereCompletionBitmask[compassBeingCalibrated*10+0] = receivedByteBuffer.get(mavLinkProtocol.payloadOffset + 17);
                    compassCalibrationSphereCompletionBitmask[compassBeingCalibrated*10+1] = receivedByteBuffer.get(mavLinkProtocol.payloadOffset + 18);
                    compassCalibrationSphereCompletionBitmask[compassBeingCalibrated*10+2] = receivedByteBuffer.get(mavLinkProtocol.payloadOffset + 19);
                    compassCalibrationSphereCompletionBitmask[compassBeingCalibrated*10+3] = receivedByteBuffer.get(mavLinkProtocol.payloadOffset + 20);
                    compassCalibrationSphereCompletionBitmask[compassBeingCalibrated*10+4] = receivedByteBuffer.get(mavLinkProtocol.payloadOffset + 21);
                    compassCalibrationSphereCompletionBitmask[compassBeingCalibrated*10+5] = receivedByteBuffer.get(mavLinkProtocol.payloadOffset + 22);
                    compassCalibrationSphereCompletionBitmask[compassBeingCalibrated*10+6] = receivedByteBuffer.get(mavLinkProtocol.payloadOffset + 23);
                    compassCalibrationSphereCompletionBitmask[compassBeingCalibrated*10+7] = receivedByteBuffer.get(mavLinkProtocol.payloadOffset + 24);
                    compassCalibrationSphereCompletionBitmask[compassBeingCalibrated*10+8] = receivedByteBuffer.get(mavLinkProtocol.payloadOffset + 25);
                    compassCalibrationSphereCompletionBitmask[compassBeingCalibrated*10+9] = receivedByteBuffer.get(mavLinkProtocol.payloadOffset + 26);
                }
            } else if (messageId == 131) {
                // Record the data sent by the Ignis.
                for (int i = mavLinkProtocol.payloadOffset; i < mavLinkProtocol.offsetToByteAfterPayload; i++) {
                    // Copies the whole payload, from payloadOffset up to offsetToByteAfterPayload,
                    // into dataForIgnis in arrival order.
                    byte b = receivedByteBuffer.get(i);
                    dataForIgnis.add(b);
                }
            }

            // Remove the packet (header, crc, etc) from the circular byte buffer.
            receivedByteBuffer.removeFirstBytes(mavLinkProtocol.offsetToByteAfterPayload + 2);
        }

        // The window resets only when update runs. With updates 300 ms apart, a reset happens at
        // 1200 ms, because the check is strictly greater than 1000.
        if (currentTimeMillis - packetSamplingPeriodStartTime > 1000) {
            // Every second, restart the packet counts.
            packetSamplingPeriodStartTime = currentTimeMillis;
            mavLinkProtocol.numPacketsDropped = 0;
            numPacketsReceivedDuringSamplingPeriod = 0;
        }

        // Update all outstanding parameters.
        for (int i = 0; i < relevantParameters.size(); i++) {
            // Runs on every update after parsing, so any PARAM_VALUE consumed in this same call is
            // already reflected before each Parameter decides whether to send.
            relevantParameters.get(i).sendPacketsIfNecessary(this, currentTimeMillis);
        }

        // States 0 and 1 both keep the drone out of mode 3, so mode 3 is held only in state 2. The
        // mode request repeats at most every 500 ms until a HEARTBEAT reports another mode.
        if (desiredWaypointsState == 0 || desiredWaypointsState == 1) {
            if (customMode == 3 && currentTimeMillis - lastTimeTriedToSwitchModes > 500) {
                // While waypoints are not wanted, switch out of auto mode into loiter.
                setMode(5);
                lastTimeTriedToSwitchModes = currentTimeMillis;
            }
            // Skipped in state 1, where a mission upload is in progress, so the zero count cannot
            // cut across it.
            if (desiredWaypointsState == 0 && numMissionItemsOnDrone != 0 && currentTimeMillis - lastTimeTriedToClearWaypoints > 1000) {
                // Clear the waypoints on the drone by sending a mission count of zero, until
                // the drone reports that it has no mission items.
                int messageLength = mavLinkProtocol.addPacketHeader(44, 4, sendByteBuffer);

                // MISSION_COUNT is framed as id 44 with a 4-byte payload: the count, then the two
                // target ids.
                sendByteBuffer.addInt16LE(0);                         // count
                sendByteBuffer.add((byte) systemIdOfFlightController);          // target system
                sendByteBuffer.add((byte) componentIdOfFlightController); // target component

                mavLinkProtocol.addPacketTrailer(MavLinkProtocol.crc_extra_for_message_id[44], sendByteBuffer, messageLength);
                lastTimeTriedToClearWaypoints = currentTimeMillis;
            }
        } else if (desiredWaypointsState == 2) {
            // While the waypoints should be executing, make sure the drone is in auto mode.
            if (customMode != 3 && currentTimeMillis - lastTimeTriedToSwitchModes > 500) { // detect when it has broken out of WP mode
                // The 500 ms spacing is shared with the opposite request above through
                // lastTimeTriedToSwitchModes.
                setMode(3);
                lastTimeTriedToSwitchModes = currentTimeMillis;
            }
        }

        // Determine how frequently to request the number of mission items (more often when the
        // drone has waypoints and we do not want it to).
        long maxTimeForSlowRequest = 3000;
        // Faster polling while clearing lets the MISSION_COUNT reply confirm an empty drone
        // sooner. Even with an update every 100 ms, at most one request goes out per 500 ms.
        if (desiredWaypointsState == 0 && numMissionItemsOnDrone != 0) {
            maxTimeForSlowRequest = 500;
        }
        if (currentTimeMillis - lastTimeRequestedNumMissionItems > maxTimeForSlowRequest) {
            // MISSION_REQUEST_LIST is id 43 with a 3-byte payload. The drone's MISSION_COUNT reply
            // is handled in the loop above.
            int messageLength = mavLinkProtocol.addPacketHeader(43, 3, sendByteBuffer);
            sendByteBuffer.addInt8(systemIdOfFlightController); // target system
            sendByteBuffer.addInt8(componentIdOfFlightController); // target component
            sendByteBuffer.addInt8(0); // mission_type (MAV_MISSION_TYPE_MISSION)
            mavLinkProtocol.addPacketTrailer(MavLinkProtocol.crc_extra_for_message_id[43], sendByteBuffer, messageLength);
            lastTimeRequestedNumMissionItems = currentTimeMillis;
        }

        // Sent as COMMAND_LONG 520 with param1 = 1, and the AUTOPILOT_VERSION reply is parsed into
        // flightSwVersion above. Once enabled, requests continue every 2 s, because no code here
        // clears the flag.
        if (requestAutopilotInformation && currentTimeMillis - lastTimeRequestedAutopilotInformation > 2000) {
            // Request autopilot information once every two seconds when enabled.
            lastTimeRequestedAutopilotInformation = currentTimeMillis;
            sendCommandLong(520,
                            /* param1 */ 1,
                            0, 0, 0, 0, 0, 0,
                            systemIdOfFlightController, componentIdOfFlightController, 0);
        }

        videoFeed.checkForCameras();
    }

    // Sends a COMMAND_INT packet.
    private void sendCommandInt(int command, float param1, float param2, float param3, float param4, int latE7, int lngE7, float altMeters, int targetSystem, int targetComponent, int frame, int current, int autocontinue) {
        // COMMAND_INT is id 75 with a 35-byte payload. It holds four float params, E7 latitude and
        // longitude and a float altitude, then the command, targets, frame, current and
        // autocontinue, in the order MAVLink packs them.
        int messageLength = mavLinkProtocol.addPacketHeader(75, 35, sendByteBuffer);
        sendByteBuffer.addFloatLE(param1);
        sendByteBuffer.addFloatLE(param2);
        sendByteBuffer.addFloatLE(param3);
        sendByteBuffer.addFloatLE(param4);
        sendByteBuffer.addInt32LE(latE7);
        sendByteBuffer.addInt32LE(lngE7);
        sendByteBuffer.addFloatLE(altMeters);
        sendByteBuffer.addInt16LE(command);
        sendByteBuffer.addInt8(targetSystem);
        sendByteBuffer.addInt8(targetComponent);
        sendByteBuffer.addInt8(frame);
        sendByteBuffer.addInt8(current);
        sendByteBuffer.addInt8(autocontinue);
        mavLinkProtocol.addPacketTrailer(MavLinkProtocol.crc_extra_for_message_id[75], sendByteBuffer, messageLength);
    }

    // Sends a COMMAND_LONG packet.
    private void sendCommandLong(int command, float param1, float param2, float param3, float param4, float param5, float param6, float param7, int targetSystem, int targetComponent, int confirmation) {
        // COMMAND_LONG is id 76 with a 33-byte payload: seven float params (28 bytes), the u16
        // command and three single bytes. Each call appends one complete packet to sendByteBuffer,
        // and the outcome arrives later as a COMMAND_ACK handled in update.
        int messageLength = mavLinkProtocol.addPacketHeader(76, 33, sendByteBuffer);
        sendByteBuffer.addFloatLE(param1);
        sendByteBuffer.addFloatLE(param2);
        sendByteBuffer.addFloatLE(param3);
        sendByteBuffer.addFloatLE(param4);
        sendByteBuffer.addFloatLE(param5);
        sendByteBuffer.addFloatLE(param6);
        sendByteBuffer.addFloatLE(param7);
        sendByteBuffer.addInt16LE(command);
        sendByteBuffer.addInt8(targetSystem);
        sendByteBuffer.addInt8(targetComponent);
        sendByteBuffer.addInt8(confirmation);
        mavLinkProtocol.addPacketTrailer(MavLinkProtocol.crc_extra_for_message_id[76], sendByteBuffer, messageLength);
    }

    /**
     * Only sets a flag; update issues the requests themselves every 2 s.
     */
    public void requestAutopilotInformation() {
        requestAutopilotInformation = true;
    }

    /**
     * Positionally, retry is 0, autosave 1, delay 2 and autoreboot 1. Progress then arrives as
     * MAG_CAL_PROGRESS packets, which update stores in the compassCalibration arrays.
     */
    public void startCompassCalibration() {
        // Parameters: compass bitmask, retry on failure, autosave, delay, autoreboot.
        sendCommandLong(42424,
                        0,
                        0,
                        1,
                        2,
                        1,
                        0, 0,
                        systemIdOfFlightController, componentIdOfFlightController, 0);
    }
    /**
     * Every preflight method below sends command 241 and differs only in which of the seven params
     * carries a nonzero value. param1 selects gyro work, param2 the magnetometer, param3 ground
     * pressure and param4 the radio. param5 selects accelerometer modes, param6 compass-motor or
     * airspeed, and param7 the ESC or barometer temperature.
     */
    public void startPreflightGyroTempCalibration() {
        sendCommandLong(241,
                        /* gyro temperature calibration */ 3,
                        0, 0, 0, 0, 0, 0,
                        systemIdOfFlightController, componentIdOfFlightController, 0);
    }
    /**
     * Same param1 slot as the method above, with value 1 instead of 3.
     */
    public void startPreflightGyroCalibration() {
        sendCommandLong(241,
                /* gyro calibration */ 1,
                0, 0, 0, 0, 0, 0,
                systemIdOfFlightController, componentIdOfFlightController, 0);
    }
    public void startPreflightMagnetometerCalibration() {
        sendCommandLong(241,
                0,
                1, // magnetometer calibration
                0, 0, 0, 0, 0,
                systemIdOfFlightController, componentIdOfFlightController, 0);
    }
    public void startPreflightGroundPressureCalibration() {
        sendCommandLong(241,
                0, 0,
                1, // ground pressure calibration
                0, 0, 0, 0,
                systemIdOfFlightController, componentIdOfFlightController, 0);
    }
    public void startPreflightRemoteControlRadioCalibration() {
        sendCommandLong(241,
                0, 0, 0,
                1, // RC calibration
                0, 0, 0,
                systemIdOfFlightController, componentIdOfFlightController, 0);
    }
    /**
     * Uses param4, like the radio calibration, but with value 2 instead of 1.
     */
    public void startPreflightRemoteControlTrimCalibration() {
        sendCommandLong(241,
                0, 0, 0, 2, 0, 0, 0,
                systemIdOfFlightController, componentIdOfFlightController, 0);
    }
    public void startPreflightAccelerometerCalibration() {
        sendCommandLong(241,
                0, 0, 0, 0,
                /* accelerometer calibration */ 1,
                0, 0,
                systemIdOfFlightController, componentIdOfFlightController, 0);
    }
    /**
     * Board level, temperature and simple accelerometer calibration reuse param5 with values 2, 3
     * and 4.
     */
    public void startPreflightAccelerometerBoardLevelCalibration() {
        sendCommandLong(241,
                0, 0, 0, 0,
                2, // board level calibration
                0, 0,
                systemIdOfFlightController, componentIdOfFlightController, 0);
    }
    public void startPreflightAccelerometerTemperatureCalibration() {
        sendCommandLong(241,
                0, 0, 0, 0,
                3, // accelerometer calibration with temperature
                0, 0,
                systemIdOfFlightController, componentIdOfFlightController, 0);
    }
    public void startPreflightAccelerometerSimpleCalibration() {
        sendCommandLong(241,
                0, 0, 0, 0,
                4, // simple accelerometer calibration
                0, 0,
                systemIdOfFlightController, componentIdOfFlightController, 0);
    }
    public void startPreflightCompassMotorInterferenceCalibration() {
        sendCommandLong(241,
                0, 0, 0, 0, 0,
                1, // magnetometer motor interference calibration
                0,
                systemIdOfFlightController, componentIdOfFlightController, 0);
    }
    /**
     * Shares param6 with the compass-motor calibration and is selected by value 2.
     */
    public void startPreflightAirspeedCalibration() {
        sendCommandLong(241,
                0, 0, 0, 0, 0,
                2, // airspeed calibration
                0,
                systemIdOfFlightController, componentIdOfFlightController, 0);
    }
    public void startPreflightEscCalibration() {
        sendCommandLong(241,
                0, 0, 0, 0, 0, 0,
                1, // ESC calibration
                systemIdOfFlightController, componentIdOfFlightController, 0);
    }
    /**
     * Value 3 in param7, the slot the ESC calibration sets to 1.
     */
    public void startPreflightBarometerTemperatureCalibration() {
        sendCommandLong(241,
                0, 0, 0, 0, 0, 0, 3,
                systemIdOfFlightController, componentIdOfFlightController, 0);
    }

    /**
     * Sends command 176 with param1 = 1 and the mode number in param2. Mode numbers follow the
     * customMode table in overallStatus, so update's calls with 3 and 5 request AUTO and LOITER.
     * Nothing waits for confirmation; update retries until a HEARTBEAT reports the wanted mode.
     */
    private void setMode(int modeNumber) {
        sendCommandLong(176,
                /* param1 (system-specific mode): */ 1,
                modeNumber,
                0, 0, 0, 0, 0,
                systemIdOfFlightController, componentIdOfFlightController,
                0); // confirmation
    }

    /**
     * PARAM_REQUEST_READ is id 20 with a 20-byte payload. The index -1 makes the flight controller
     * look the parameter up by name rather than by index.
     */
    void sendRequestParameterPacket(String parameterName) {
        int messageLength = mavLinkProtocol.addPacketHeader(20, 20, sendByteBuffer);
        sendByteBuffer.addInt16LE(-1);
        sendByteBuffer.addInt8(systemIdOfFlightController); // target system
        sendByteBuffer.addInt8(componentIdOfFlightController); // target component
        // Names are cut at 16 bytes and zero-padded to exactly 16, so BATT_LOW_MAH sends 12
        // characters followed by 4 zero bytes.
        int j = 0;
        int maxParameterLength = 16;
        for (; j < parameterName.length() && j < maxParameterLength; j++) {
            sendByteBuffer.addInt8(parameterName.charAt(j));
        }
        for (; j < maxParameterLength; j++) {
            sendByteBuffer.addInt8(0);
        }
        mavLinkProtocol.addPacketTrailer(MavLinkProtocol.crc_extra_for_message_id[20], sendByteBuffer, messageLength);
    }

    /**
     * PARAM_SET is id 23 with a 23-byte payload. It carries the float value, the targets, the
     * 16-byte name padded as in sendRequestParameterPacket, and the type byte last.
     */
    void sendSetParameterPacket(String parameterName, float value, byte type) {
        int messageLength = mavLinkProtocol.addPacketHeader(23, 23, sendByteBuffer);
        sendByteBuffer.addFloatLE(value);
        sendByteBuffer.addInt8(systemIdOfFlightController); // target system
        sendByteBuffer.addInt8(componentIdOfFlightController); // target component
        int j = 0;
        int maxParameterLength = 16;
        for (; j < parameterName.length() && j < maxParameterLength; j++) {
            sendByteBuffer.addInt8(parameterName.charAt(j));
        }
        for (; j < maxParameterLength; j++) {
            sendByteBuffer.addInt8(0);
        }
        sendByteBuffer.add(type);
        mavLinkProtocol.addPacketTrailer(MavLinkProtocol.crc_extra_for_message_id[23], sendByteBuffer, messageLength);
    }

    @Override
    public double getDroneLatitude() {
        return droneLat;
    }

    @Override
    public double getDroneLongitude() {
        return droneLng;
    }

    /**
     * Prefers the flight controller's HOME_POSITION. Until one arrives, or while it reads 0,0, the
     * takeoff point is used instead, and NaN results when neither exists.
     */
    @Override
    public double getHomeLatitude() {
        if (Double.isNaN(homeLat)) {
            return takeoffLat;
        }
        return homeLat;
    }

    @Override
    public double getHomeLongitude() {
        if (Double.isNaN(homeLng)) {
            return takeoffLng;
        }
        return homeLng;
    }

    @Override
    public double getAltitudeAboveTakeoffLocation() {
        return relativeAlt;
    }

    @Override
    public double getPitch() {
        return pitch;
    }

    @Override
    public double getRoll() {
        return roll;
    }

    @Override
    public double getYaw() {
        return yaw;
    }

    @Override
    public double getVelocityNorth() {
        return velocityNorth;
    }

    @Override
    public double getVelocityEast() {
        return velocityEast;
    }

    @Override
    public double getVelocityDown() {
        return velocityDown;
    }

    /**
     * Disconnection takes precedence over any cached state. Otherwise system_state picks the
     * prefix, and for states 3 to 6 customMode picks the label. Mode numbers without a label, such
     * as 8, 10 and 12, give UNKNOWN MODE, and states above 8 give UNKNOWN STATE.
     */
    @Override
    public String overallStatus() {
        if (!isConnected()) {
            return "DISCONNECTED";
        }
        if (systemState == 0) {
            return "UNKNOWN STATE";
        } else if (systemState == 1) {
            return "BOOTING";
        } else if (systemState == 2) {
            return "CALIBRATING";
        } else if (systemState == 3) {
            if (customMode == 0) {
                return "STANDBY - STABILIZE";
            } else if (customMode == 1) {
                return "STANDBY - ACRO";
            } else if (customMode == 2) {
                return "STANDBY - ALT HOLD";
            } else if (customMode == 3) {
                return "STANDBY - AUTO";
            } else if (customMode == 4) {
                return "STANDBY - GUIDED";
            } else if (customMode == 5) {
                return "STANDBY - LOITER";
            } else if (customMode == 6) {
                return "STANDBY - RTL";
            } else if (customMode == 7) {
                return "STANDBY - CIRCLE";
            } else if (customMode == 9) {
                return "STANDBY - LANDING";
            } else if (customMode == 11) {
                return "STANDBY - DRIFT";
            } else if (customMode == 13) {
                return "STANDBY - SPORT";
            } else if (customMode == 14) {
                return "STANDBY - FLIP";
            } else if (customMode == 15) {
                return "STANDBY - AUTOTUNE";
            } else if (customMode == 16) {
                return "STANDBY - POS HOLD";
            } else if (customMode == 17) {
                return "STANDBY - BRAKE";
            } else if (customMode == 18) {
                return "STANDBY - THROW";
            } else if (customMode == 19) {
                return "STANDBY - AVOID ADSB";
            } else if (customMode == 20) {
                return "STANDBY - GUIDED NO GPS";
            } else if (customMode == 21) {
                return "STANDBY - SMART RTL";
            } else if (customMode == 22) {
                return "STANDBY - FLOW HOLD";
            } else if (customMode == 23) {
                return "STANDBY - FOLLOW";
            } else if (customMode == 24) {
                return "STANDBY - ZIGZAG";
            } else if (customMode == 25) {
                return "STANDBY - SYSTEM ID";
            } else if (customMode == 26) {
                return "STANDBY - AUTOROTATE";
            } else {
                return "STANDBY - UNKNOWN MODE";
            }
        } else if (systemState == 4) {
            if (customMode == 0) {
                return "ACTIVE - STABILIZE";
            } else if (customMode == 1) {
                return "ACTIVE - ACRO";
            } else if (customMode == 2) {
                return "ACTIVE - ALT HOLD";
            } else if (customMode == 3) {
                return "ACTIVE - AUTO";
            } else if (customMode == 4) {
                return "ACTIVE - GUIDED";
            } else if (customMode == 5) {
                return "ACTIVE - LOITER";
            } else if (customMode == 6) {
                return "ACTIVE - RTL";
            } else if (customMode == 7) {
                return "ACTIVE - CIRCLE";
            } else if (customMode == 9) {
                return "ACTIVE - LANDING";
            } else if (customMode == 11) {
                return "ACTIVE - DRIFT";
            } else if (customMode == 13) {
                return "ACTIVE - SPORT";
            } else if (customMode == 14) {
                return "ACTIVE - FLIP";
            } else if (customMode == 15) {
                return "ACTIVE - AUTOTUNE";
            } else if (customMode == 16) {
                return "ACTIVE - POS HOLD";
            } else if (customMode == 17) {
                return "ACTIVE - BRAKE";
            } else if (customMode == 18) {
                return "ACTIVE - THROW";
            } else if (customMode == 19) {
                return "ACTIVE - AVOID ADSB";
            } else if (customMode == 20) {
                return "ACTIVE - GUIDED NO GPS";
            } else if (customMode == 21) {
                return "ACTIVE - SMART RTL";
            } else if (customMode == 22) {
                return "ACTIVE - FLOW HOLD";
            } else if (customMode == 23) {
                return "ACTIVE - FOLLOW";
            } else if (customMode == 24) {
                return "ACTIVE - ZIGZAG";
            } else if (customMode == 25) {
                return "ACTIVE - SYSTEM ID";
            } else if (customMode == 26) {
                return "ACTIVE - AUTOROTATE";
            } else {
                return "ACTIVE - UNKNOWN MODE";
            }
        } else if (systemState == 5) {
            if (customMode == 0) {
                return "CRITICAL - STABILIZE";
            } else if (customMode == 1) {
                return "CRITICAL - ACRO";
            } else if (customMode == 2) {
                return "CRITICAL - ALT HOLD";
            } else if (customMode == 3) {
                return "CRITICAL - AUTO";
            } else if (customMode == 4) {
                return "CRITICAL - GUIDED";
            } else if (customMode == 5) {
                return "CRITICAL - LOITER";
            } else if (customMode == 6) {
                return "CRITICAL - RTL";
            } else if (customMode == 7) {
                return "CRITICAL - CIRCLE";
            } else if (customMode == 9) {
                return "CRITICAL - LANDING";
            } else if (customMode == 11) {
                return "CRITICAL - DRIFT";
            } else if (customMode == 13) {
                return "CRITICAL - SPORT";
            } else if (customMode == 14) {
                return "CRITICAL - FLIP";
            } else if (customMode == 15) {
                return "CRITICAL - AUTOTUNE";
            } else if (customMode == 16) {
                return "CRITICAL - POS HOLD";
            } else if (customMode == 17) {
                return "CRITICAL - BRAKE";
            } else if (customMode == 18) {
                return "CRITICAL - THROW";
            } else if (customMode == 19) {
                return "CRITICAL - AVOID ADSB";
            } else if (customMode == 20) {
                return "CRITICAL - GUIDED NO GPS";
            } else if (customMode == 21) {
                return "CRITICAL - SMART RTL";
            } else if (customMode == 22) {
                return "CRITICAL - FLOW HOLD";
            } else if (customMode == 23) {
                return "CRITICAL - FOLLOW";
            } else if (customMode == 24) {
                return "CRITICAL - ZIGZAG";
            } else if (customMode == 25) {
                return "CRITICAL - SYSTEM ID";
            } else if (customMode == 26) {
                return "CRITICAL - AUTOROTATE";
            } else {
                return "CRITICAL - UNKNOWN MODE";
            }
        } else if (systemState == 6) {
            if (customMode == 0) {
                return "EMERGENCY - STABILIZE";
            } else if (customMode == 1) {
                return "EMERGENCY - ACRO";
            } else if (customMode == 2) {
                return "EMERGENCY - ALT HOLD";
            } else if (customMode == 3) {
                return "EMERGENCY - AUTO";
            } else if (customMode == 4) {
                return "EMERGENCY - GUIDED";
            } else if (customMode == 5) {
                return "EMERGENCY - LOITER";
            } else if (customMode == 6) {
                return "EMERGENCY - RTL";
            } else if (customMode == 7) {
                return "EMERGENCY - CIRCLE";
            } else if (customMode == 9) {
                return "EMERGENCY - LANDING";
            } else if (customMode == 11) {
                return "EMERGENCY - DRIFT";
            } else if (customMode == 13) {
                return "EMERGENCY - SPORT";
            } else if (customMode == 14) {
                return "EMERGENCY - FLIP";
            } else if (customMode == 15) {
                return "EMERGENCY - AUTOTUNE";
            } else if (customMode == 16) {
                return "EMERGENCY - POS HOLD";
            } else if (customMode == 17) {
                return "EMERGENCY - BRAKE";
            } else if (customMode == 18) {
                return "EMERGENCY - THROW";
            } else if (customMode == 19) {
                return "EMERGENCY - AVOID ADSB";
            } else if (customMode == 20) {
                return "EMERGENCY - GUIDED NO GPS";
            } else if (customMode == 21) {
                return "EMERGENCY - SMART RTL";
            } else if (customMode == 22) {
                return "EMERGENCY - FLOW HOLD";
            } else if (customMode == 23) {
                return "EMERGENCY - FOLLOW";
            } else if (customMode == 24) {
                return "EMERGENCY - ZIGZAG";
            } else if (customMode == 25) {
                return "EMERGENCY - SYSTEM ID";
            } else if (customMode == 26) {
                return "EMERGENCY - AUTOROTATE";
            } else {
                return "EMERGENCY - UNKNOWN MODE";
            }
        } else if (systemState == 7) {
            return "POWERING OFF";
        } else if (systemState == 8) {
            return "TERMINATING FLIGHT";
        }
        return "UNKNOWN STATE";
    }

    /**
     * True for 1000 ms after the last telemetry packet that stamps
     * lastTimeReceivedMessageFromDrone.
     */
    @Override
    public boolean isConnected() {
        return System.currentTimeMillis() - lastTimeReceivedMessageFromDrone < 1000;
    }

    @Override
    public boolean hasCompassError() {
        return hasCompassError;
    }

    public boolean isBooting() {
        return booting;
    }

    public boolean isCalibrating() {
        return calibrating;
    }

    @Override
    public boolean isMotorsOn() {
        return motorsOn;
    }

    /**
     * Modes 6 and 21 match the RTL and SMART RTL labels in overallStatus.
     */
    @Override
    public boolean isGoingHome() {
        return customMode == 6 || customMode == 21; // "RTL" or "SmartRTL"
    }

    /**
     * True for 5 s after any change to startWaypointsStatus, including failures and each answered
     * item request, so it tracks recent upload activity rather than success.
     */
    @Override
    public boolean isWaypointMissionStarting() {
        return (System.currentTimeMillis() - startWaypointStatusTimeMillis < 5000);
    }

    @Override
    public boolean isWaypointMissionFailed() {
        return false;
    }

    @Override
    public boolean isFollowingWaypoints() {
        // The same mode number that update forces while desiredWaypointsState is 2.
        return customMode == 3; // "3" is waypoints mode.
    }

    /**
     * Set by the HEARTBEAT takeoff check and cleared when a later HEARTBEAT shows the motors off.
     */
    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public int getNumBatteries() {
        return batteries.size();
    }

    @Override
    public int getNumPropellers() {
        return numProps;
    }

    /**
     * batteryIndex must be below getNumBatteries(), or ArrayList.get throws
     * IndexOutOfBoundsException. The same holds for the other per-battery getters.
     */
    @Override
    public int getBatteryEnergyPercentRemaining(int batteryIndex) {
        return batteries.get(batteryIndex).energyPercentRemaining;
    }

    @Override
    public double getBatteryFullChargeEnergy(int batteryIndex) {
        return 0;
    }

    @Override
    public double getBatteryTemperature(int batteryIndex) {
        return batteries.get(batteryIndex).temp;
    }

    @Override
    public double getBatteryVoltage(int batteryIndex) {
        return batteries.get(batteryIndex).totalVoltage;
    }

    @Override
    public double getBatteryCurrentDraw(int batteryIndex) {
        return batteries.get(batteryIndex).current;
    }

    /**
     * 9999 marks that no candidate was found. Batteries with function 1 or 2 are preferred, the
     * overall minimum is used only if none has that function, and an empty list gives 0. A
     * function-1 pack at 60% and a function-0 pack at 20% yield 60.
     */
    @Override
    public int getMinimumBatteryPercent() {
        int batteryPercentG = 9999;
        int batteryPercentL = 9999;
        for (int i = 0; i < batteries.size(); i++) {
            Battery battery = batteries.get(i);
            if (battery.function == 1 || battery.function == 2) {
                if (battery.energyPercentRemaining < batteryPercentL) {
                    batteryPercentL = battery.energyPercentRemaining;
                }
            }
            if (battery.energyPercentRemaining < batteryPercentG) {
                batteryPercentG = battery.energyPercentRemaining;
            }
        }
        if (batteryPercentL != 9999) {
            return batteryPercentL;
        } else if (batteryPercentG != 9999) {
            return batteryPercentG;
        } else {
            return 0;
        }
    }

    /**
     * Uses the same selection as getMinimumBatteryPercent, with 1024 as the no-candidate marker.
     * With no battery the result is 0.0.
     */
    public float getMinimumBatteryVoltage() {
        double batteryVoltageG = 1024;
        double batteryVoltageL = 1024;
        for (int i = 0; i < batteries.size(); i++) {
            Battery battery = batteries.get(i);
            // Prefer batteries whose function is 1 or 2 (L); G covers all batteries.
            if (battery.function == 1 || battery.function == 2) {
                if (battery.totalVoltage < batteryVoltageL) {
                    batteryVoltageL = battery.totalVoltage;
                }
            }
            if (battery.totalVoltage < batteryVoltageG) {
                batteryVoltageG = battery.totalVoltage;
            }
        }
        if (batteryVoltageL != 1024) {
            return (float) batteryVoltageL;
        } else if (batteryVoltageG != 1024) {
            return (float) batteryVoltageG;
        } else {
            return 0;
        }
    }

    @Override
    public int getNumGpsSatellites() {
        return numGpsSatellites;
    }

    @Override
    public int getGpsSignalStrength() {
        return gpsSignalStrength;
    }

    @Override
    public int getUplinkSignalStrengthPercent() {
        return uplinkSignalStrengthPercent;
    }

    @Override
    public int getDownlinkSignalStrengthPercent() {
        return downlinkSignalStrengthPercent;
    }

    /**
     * Returns the live buffer that update appends to, not a snapshot. Whatever one caller removes
     * is gone for later callers.
     */
    @Override
    public CircularByteBuffer getDataForIgnis() {
        return dataForIgnis;
    }

    /**
     * Wraps the bytes as one message 131 packet whose payload length equals bytes.length, the same
     * id update reads into dataForIgnis.
     */
    @Override
    public void sendDataToIgnis(byte[] bytes) {
        int messageLength = mavLinkProtocol.addPacketHeader(131, bytes.length, sendByteBuffer);
        sendByteBuffer.add(bytes);
        mavLinkProtocol.addPacketTrailer(MavLinkProtocol.crc_extra_for_message_id[131], sendByteBuffer, messageLength);
    }

    @Override
    public String getModelName() {
        return "Mavlink Drone";
    }

    @Override
    public String getModelNameLocalized() {
        return "Mavlink Drone";
    }

    @Override
    public String getDroneName() {
        return "";
    }

    @Override
    public String getFlightControllerSerialNumber() {
        return "";
    }

    @Override
    public String getFlightControllerFirmwareVersion() {
        return "";
    }

    @Override
    public String getRemoteControllerName() {
        return "";
    }

    @Override
    public String getRemoteControllerSerialNumber() {
        return "";
    }

    @Override
    public String getRemoteControllerFirmwareVersion() {
        return "";
    }

    /**
     * Every feed number gets the shared default specs object.
     */
    @Override
    public CameraSpecs getCameraSpecs(int videoFeedNumber) {
        return CameraSpecs.default_CameraSpecs;
    }

    @Override
    public boolean hasCamera(int videoFeedNumber) {
        return false;
    }

    @Override
    public boolean hasPrimaryVideo() {
        return false;
    }

    @Override
    public boolean hasSecondaryVideo() {
        return false;
    }

    @Override
    public void initializePrimaryVideoDisplay(Activity activity, SurfaceTexture surfaceTexture, int videoFeedNumber, int videoFeedSubIndex) {
    }

    @Override
    public void initializeSecondaryVideoDisplay(Activity activity, SurfaceTexture surfaceTexture, int videoFeedNumber, int videoFeedSubIndex) {
    }

    @Override
    public void removePrimaryVideoDisplay() {

    }

    @Override
    public void removeSecondaryVideoDisplay() {

    }

    @Override
    public void requestPrimaryVideoBitmap() {
    }

    @Override
    public void requestSecondaryVideoBitmap() {
    }

    @Override
    public void setCameraFocusPoint(int videoFeedNumber, float x, float y) {

    }

    /**
     * Returning lastTimeChecked unchanged means the caller never sees a photo newer than its last
     * check.
     */
    @Override
    public long getLastTimeCameraTookPhoto(int videoFeedSubIndex, long lastTimeChecked) {
        return lastTimeChecked;
    }

    @Override
    public void setCameraModePhoto(int videoFeedNumber) {

    }

    @Override
    public void setCameraModeRecord(int videoFeedNumber) {

    }

    @Override
    public void startPhotoCamera(int videoFeedNumber) {

    }

    @Override
    public void stopPhotoCamera(int videoFeedNumber) {

    }

    @Override
    public void startRecordingCamera(int videoFeedNumber) {

    }

    @Override
    public void stopRecordingCamera(int videoFeedNumber) {

    }

    /**
     * Comes from the app preference rather than from the drone, cast to int.
     */
    @Override
    public int getCameraIntervalPhotoPeriod(int videoFeedSubIndex) {
        return (int) StaticApp.getInstance().preferences.getTimeBetweenPhotosPreference();
    }

    @Override
    public String getCameraShootModeString(int videoFeedNumber) {
        return "Unknown";
    }

    @Override
    public CameraMode getCameraMode(int videoFeedNumber) {
        return CameraMode.UNKNOWN;
    }

    @Override
    public String getCameraNameOrNullIfUnknown(int videoFeedNumber) {
        return null;
    }

    @Override
    public boolean getCameraAutoExposureLock(int videoFeedNumber) {
        return false;
    }

    @Override
    public void setCameraAutoExposureLock(int videoFeedNumber, boolean lockIt) {

    }

    @Override
    public float getCameraDigitalZoom(int videoFeedNumber) {
        return 1;
    }

    @Override
    public void setCameraDigitalZoom(int videoFeedNumber, float zoomFactor) {

    }

    @Override
    public boolean getCameraIsThermalCamera(int videoFeedNumber) {
        return false; // stub
    }

    @Override
    public void setCameraThermalDisplayModeIr(int videoFeedSubIndex) {

    }

    @Override
    public void setCameraThermalDisplayModeVisible(int videoFeedSubIndex) {

    }

    @Override
    public void setCameraThermalDisplayModeMsx(int videoFeedSubIndex) {

    }

    @Override
    public void setCameraThermalDisplayModePip(int videoFeedSubIndex) {

    }

    @Override
    public int getNumWaypointsReached() {
        return numWaypointsReached;
    }

    /**
     * Keeps the caller's list itself, marks each waypoint as starting and announces size + 2
     * mission items. The flight controller then requests each seq, which update answers, and a
     * success ack moves the state to 2. Three waypoints announce 5 items, seqs 0 to 4.
     */
    @Override
    public void startWaypoints(ArrayList<Waypoint> waypoints, float maxAltitudeMeters) {
        waypointsToUploadToDrone = waypoints;

        for (int i = 0; i < waypoints.size(); i++) {
            waypoints.get(i).notifyStarting();
        }
        desiredWaypointsState = 1;
        startWaypointsStatus = "Initiating Upload";
        startWaypointStatusTimeMillis = System.currentTimeMillis();
        int messageLength = mavLinkProtocol.addPacketHeader(44, 4, sendByteBuffer);

        // The two extra items are the first waypoint repeated at seq 0 and the last waypoint
        // repeated at seq size + 1, following the mapping in the item-request handlers.
        sendByteBuffer.addInt16LE(waypointsToUploadToDrone.size() + 2); // number of mission items
        sendByteBuffer.add((byte) systemIdOfFlightController); // target system
        sendByteBuffer.add((byte) componentIdOfFlightController); // target component

        mavLinkProtocol.addPacketTrailer(MavLinkProtocol.crc_extra_for_message_id[44], sendByteBuffer, messageLength);
    }

    /**
     * Only changes the wanted state. The next update calls switch out of mode 3 into mode 5 and
     * keep sending a zero mission count until the drone reports no items.
     */
    @Override
    public void stopWaypoints() {
        desiredWaypointsState = 0;
    }

    @Override
    public String getStartWaypointsStatus() {
        return startWaypointsStatus;
    }

    @Override
    public long getStartWaypointsStatusTimeMillis() {
        return startWaypointStatusTimeMillis;
    }

    @Override
    public void startAutoTakeoff() {

    }

    @Override
    public void startAutoLand() {

    }

    @Override
    public void stopAutoLandAndAutoTakeoff() {

    }

    @Override
    public void calculateLatitudeLongitudeCorrectionFromActualHomePosition(double takeoffLatActual, double takeoffLongitudeActual) {

    }

    @Override
    public void zeroOutGpsCorrection() {

    }

    @Override
    public void rotateGimbal0Speed(float speedPitchNS, float speedYawEW) {

    }

    @Override
    public long getLastTimeGimbalWasMoving() {
        return 0;
    }

    @Override
    public double getGimbalPitch() {
        return 0;
    }

    @Override
    public double getGimbalRoll() {
        return 0;
    }

    @Override
    public double getGimbalYaw() {
        return 0;
    }

    @Override
    public boolean isImuPreheating() {
        return false;
    }
}
