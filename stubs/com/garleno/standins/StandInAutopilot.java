/* Stand-in for a MAVLink autopilot (ArduCopter-like flight controller hardware): it streams its own
 * state (heartbeat, attitude, position, GPS, battery, radio, status text), answers parameter reads
 * and writes, takes missions by the mission protocol and flies them in AUTO, follows mode changes
 * and calibration commands, and relays the payload's data messages to a stand-in Ignis. Frames are
 * built and read with io.dronefleet.mavlink; it runs on the app's main looper every 100 ms. */
package com.garleno.standins;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.ardupilotmega.MagCalProgress;
import io.dronefleet.mavlink.common.Attitude;
import io.dronefleet.mavlink.common.AutopilotVersion;
import io.dronefleet.mavlink.common.BatteryStatus;
import io.dronefleet.mavlink.common.CommandAck;
import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.EncapsulatedData;
import io.dronefleet.mavlink.common.GlobalPositionInt;
import io.dronefleet.mavlink.common.GpsFixType;
import io.dronefleet.mavlink.common.GpsRawInt;
import io.dronefleet.mavlink.common.MagCalStatus;
import io.dronefleet.mavlink.common.MavMissionResult;
import io.dronefleet.mavlink.common.MavResult;
import io.dronefleet.mavlink.common.MissionAck;
import io.dronefleet.mavlink.common.MissionCount;
import io.dronefleet.mavlink.common.MissionCurrent;
import io.dronefleet.mavlink.common.MissionItem;
import io.dronefleet.mavlink.common.MissionItemInt;
import io.dronefleet.mavlink.common.MissionRequestInt;
import io.dronefleet.mavlink.common.MissionRequestList;
import io.dronefleet.mavlink.common.ParamRequestRead;
import io.dronefleet.mavlink.common.ParamSet;
import io.dronefleet.mavlink.common.ParamValue;
import io.dronefleet.mavlink.common.RadioStatus;
import io.dronefleet.mavlink.common.VfrHud;
import io.dronefleet.mavlink.minimal.Heartbeat;
import io.dronefleet.mavlink.minimal.MavAutopilot;
import io.dronefleet.mavlink.minimal.MavState;
import io.dronefleet.mavlink.minimal.MavType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StandInAutopilot implements StandInSerialDevices.Peer {
    public static final int STABILIZE = 0, AUTO = 3, LOITER = 5;

    public volatile double latitude = 45.5, longitude = -122.6, relativeAltitude = 0;
    /** Where it was switched on, sent as its home position. */
    public volatile double homeLatitude = 45.5, homeLongitude = -122.6;
    public volatile double rollDegrees, pitchDegrees, yawDegrees;
    public volatile int customMode = STABILIZE;
    public volatile MavState systemStatus = MavState.MAV_STATE_STANDBY;
    public volatile int batteryMillivolts = 15200, batteryPercent = 90, satellites = 12;
    /** Signal strength (0 to 254) of its radio and of the ground radio, and its firmware version. */
    public volatile int rssi = 200, remoteRssi = 180;
    public volatile long flightSwVersion = 0x040003FFL;
    public volatile String statusText = null;
    public final Map<String, Float> parameters = new LinkedHashMap<>();
    /** The mission as received: each item's latitude, longitude (E7) and altitude. */
    public final List<int[]> mission = new ArrayList<>();
    public final List<Integer> commandsReceived = new ArrayList<>();
    public volatile int currentSeq = 0;
    /** m/s, from its own movement over the last mission step */
    public volatile double velocityNorth, velocityEast, velocityDown;
    public volatile int magCalCompletion = -1;
    public StandInIgnis payload = null;

    private final ConcurrentLinkedQueue<MavlinkMessage<?>> inbox = new ConcurrentLinkedQueue<>();
    private volatile MavlinkConnection connection;
    private int expectedItems = 0;
    private long lastMissionStepTime = 0, calibrationEnds = 0;

    public StandInAutopilot() {
        parameters.put("BATT_LOW_MAH", 0f);
        parameters.put("BATT_LOW_VOLT", 10.5f);
        parameters.put("BATT_LOW_TIMER", 10f);
        parameters.put("BATT_FS_LOW_ACT", 2f);
        parameters.put("BATT_CRT_MAH", 0f);
        parameters.put("BATT_CRT_VOLT", 0f);
        parameters.put("BATT_FS_CRT_ACT", 1f);
        parameters.put("FS_EKF_ACTION", 1f);
    }

    @Override
    public void serve(InputStream fromApp, OutputStream toApp) throws IOException {
        final MavlinkConnection link = MavlinkConnection.create(fromApp, toApp);
        connection = link;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection != link) return; // a later link took over
                try {
                    step(SystemClock.uptimeMillis());
                    handler.postDelayed(this, 100);
                } catch (IOException e) {
                    // the app closed the link
                }
            }
        });
        MavlinkMessage<?> message;
        while ((message = link.next()) != null) {
            inbox.add(message);
        }
    }

    private void send(Object payload) throws IOException {
        synchronized (this) {
            connection.send1(1, 1, payload);
        }
    }

    /** Handles what the app sent, moves on, and reports. */
    synchronized void step(long now) throws IOException {
        MavlinkMessage<?> message;
        while ((message = inbox.poll()) != null) {
            handle(message.getPayload());
        }
        if (now > calibrationEnds && systemStatus == MavState.MAV_STATE_CALIBRATING) {
            systemStatus = MavState.MAV_STATE_STANDBY;
        }
        if (magCalCompletion >= 0 && magCalCompletion < 100) {
            magCalCompletion = Math.min(100, magCalCompletion + 10);
            send(MagCalProgress.builder().compassId(0).calMask(1).calStatus(MagCalStatus.MAG_CAL_RUNNING_STEP_ONE)
                    .completionPct(magCalCompletion).completionMask(new byte[10]).build());
        }
        if (customMode != AUTO) {
            velocityNorth = velocityEast = velocityDown = 0;
        } else if (!mission.isEmpty() && now - lastMissionStepTime >= 1000) {
            lastMissionStepTime = now;
            double lat = latitude, lng = longitude, alt = relativeAltitude;
            if (currentSeq < mission.size()) {
                int[] item = mission.get(currentSeq);
                latitude = item[0] / 1e7;
                longitude = item[1] / 1e7;
                relativeAltitude = item[2];
                currentSeq++;
            }
            // a step a second: metres moved are metres a second
            velocityNorth = (latitude - lat) * 111320;
            velocityEast = (longitude - lng) * 111320 * Math.cos(Math.toRadians(latitude));
            velocityDown = alt - relativeAltitude;
            send(MissionCurrent.builder().seq(currentSeq).build());
        }
        // in the air its motors are armed and its throttle holds it up
        boolean airborne = relativeAltitude > 0;
        boolean armed = airborne || systemStatus == MavState.MAV_STATE_ACTIVE;
        send(Heartbeat.builder().type(MavType.MAV_TYPE_QUADROTOR).autopilot(MavAutopilot.MAV_AUTOPILOT_ARDUPILOTMEGA)
                .customMode(customMode).systemStatus(airborne ? MavState.MAV_STATE_ACTIVE : systemStatus).mavlinkVersion(3).build());
        send(Attitude.builder().roll((float) Math.toRadians(rollDegrees)).pitch((float) Math.toRadians(pitchDegrees))
                .yaw((float) Math.toRadians(yawDegrees)).build());
        send(GlobalPositionInt.builder().lat((int) Math.round(latitude * 1e7)).lon((int) Math.round(longitude * 1e7))
                .relativeAlt((int) (relativeAltitude * 1000))
                .vx((int) Math.round(velocityNorth * 100)).vy((int) Math.round(velocityEast * 100)).vz((int) Math.round(velocityDown * 100)).build());
        send(io.dronefleet.mavlink.common.HomePosition.builder().latitude((int) Math.round(homeLatitude * 1e7))
                .longitude((int) Math.round(homeLongitude * 1e7)).build());
        send(GpsRawInt.builder().timeUsec(BigInteger.ZERO).fixType(satellites > 0 ? GpsFixType.GPS_FIX_TYPE_3D_FIX : GpsFixType.GPS_FIX_TYPE_NO_FIX)
                .eph(90).satellitesVisible(satellites).build());
        // VFR_HUD carries only the throttle here; airspeed, groundspeed, heading, altitude and
        // climb are never set, whereas an ArduPilot autopilot fills them from its state.
        send(VfrHud.builder().throttle(airborne ? 60 : armed ? 40 : 0).build());
        List<Integer> voltages = new ArrayList<>(Arrays.asList(batteryMillivolts, 65535, 65535, 65535, 65535, 65535, 65535, 65535, 65535, 65535));
        send(BatteryStatus.builder().id(0).temperature(2500).voltages(voltages).currentBattery(armed ? 1500 : 50)
                .batteryRemaining(batteryPercent).build());
        send(RadioStatus.builder().rssi(rssi).remrssi(remoteRssi).build());
        if (statusText != null) {
            send(io.dronefleet.mavlink.common.Statustext.builder().text(statusText).build());
            statusText = null;
        }
        if (payload != null) {
            sendToApp(payload.statusFrame());
            if (payload.verbose) sendToApp(payload.informationFrame());
            payload.tick(now);
        }
    }

    private void sendToApp(byte[] frame) throws IOException {
        send(EncapsulatedData.builder().seqnr(0).data(frame).build());
    }

    private void handle(Object payload) throws IOException {
        if (payload instanceof ParamRequestRead) {
            sendParameter(((ParamRequestRead) payload).paramId());
        } else if (payload instanceof ParamSet) {
            ParamSet set = (ParamSet) payload;
            if (parameters.containsKey(set.paramId())) {
                parameters.put(set.paramId(), set.paramValue());
                sendParameter(set.paramId());
            }
        } else if (payload instanceof MissionCount) {
            expectedItems = ((MissionCount) payload).count();
            mission.clear();
            currentSeq = 0;
            if (expectedItems == 0) {
                send(MissionAck.builder().targetSystem(218).targetComponent(1).type(MavMissionResult.MAV_MISSION_ACCEPTED).build());
            } else {
                send(MissionRequestInt.builder().targetSystem(218).targetComponent(1).seq(0).build());
            }
        } else if (payload instanceof MissionItemInt) {
            MissionItemInt item = (MissionItemInt) payload;
            receiveItem(item.seq(), item.x(), item.y(), item.z());
        } else if (payload instanceof MissionItem) {
            MissionItem item = (MissionItem) payload;
            receiveItem(item.seq(), (int) Math.round(item.x() * 1e7), (int) Math.round(item.y() * 1e7), item.z());
        } else if (payload instanceof MissionRequestList) {
            send(MissionCount.builder().targetSystem(218).targetComponent(1).count(mission.size()).build());
        } else if (payload instanceof CommandLong) {
            command((CommandLong) payload);
        } else if (payload instanceof EncapsulatedData && this.payload != null) {
            EncapsulatedData data = (EncapsulatedData) payload;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            raw.write(data.seqnr());
            raw.write(data.seqnr() >> 8);
            raw.write(data.data(), 0, data.data().length);
            this.payload.receive(raw.toByteArray());
        }
    }

    private void sendParameter(String name) throws IOException {
        Float value = parameters.get(name);
        if (value != null) {
            send(ParamValue.builder().paramId(name).paramValue(value).paramCount(parameters.size())
                    .paramIndex(new ArrayList<>(parameters.keySet()).indexOf(name)).build());
        }
    }

    private void receiveItem(int seq, int latE7, int lngE7, float altitude) throws IOException {
        if (seq != mission.size()) {
            return;
        }
        mission.add(new int[]{latE7, lngE7, Math.round(altitude)});
        if (mission.size() < expectedItems) {
            send(MissionRequestInt.builder().targetSystem(218).targetComponent(1).seq(mission.size()).build());
        } else {
            send(MissionAck.builder().targetSystem(218).targetComponent(1).type(MavMissionResult.MAV_MISSION_ACCEPTED).build());
        }
    }

    private void command(CommandLong command) throws IOException {
        int id = command.command().value();
        commandsReceived.add(id);
        if (id == 176) {
            customMode = Math.round(command.param2());
            if (customMode == AUTO) lastMissionStepTime = 0;
        } else if (id == 241) {
            // Any preflight calibration, whatever its parameters, only shows as calibrating for a
            // fixed 2 s and then returns to standby, whereas a real autopilot runs the calibration
            // the parameters ask for.
            systemStatus = MavState.MAV_STATE_CALIBRATING;
            calibrationEnds = SystemClock.uptimeMillis() + 2000;
        } else if (id == 42424) {
            magCalCompletion = 0;
        } else if (id == 520) {
            send(AutopilotVersion.builder().flightSwVersion(flightSwVersion).build());
            return;
        }
        send(CommandAck.builder().command(command.command()).result(MavResult.MAV_RESULT_ACCEPTED).build());
    }
}
