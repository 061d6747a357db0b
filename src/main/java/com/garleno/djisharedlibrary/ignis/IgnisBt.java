/*
 * Controls an Ignis unit over a Bluetooth serial link by sending newline-terminated text commands
 * after each base-class action runs. handleBluetoothPackets is the polling entry point: it drains
 * the received bytes into the shared dataCopy buffer for binary packet parsing. It also scans the
 * same bytes for two text markers that split the stream into status messages. A completed text
 * message sets ignisType to 1. When ignisType is 2 or more, a binary command packet is sent at
 * most once per commandPacketPeriod.
 */
package com.garleno.djisharedlibrary.ignis;

import com.garleno.sharedlibrary.ignis.Ignis;
import android.bluetooth.BluetoothDevice;
import android.graphics.Canvas;
import android.os.ParcelUuid;

import com.garleno.djisharedlibrary.DjiStaticApp;
import com.garleno.sharedlibrary.bluetooth.BluetoothConnectionManager;
import com.garleno.sharedlibrary.CircularByteBuffer;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class IgnisBt extends Ignis {
    /**
     * Sent as the second argument of commandPacket.setDroppingPeriod on every periodic command
     * packet; starts at 0.
     */
    public int droppingPeriodDeciseconds = 0;

    String lastBluetoothStatus = ""; // most recent status sent from Ignis
    /**
     * Text received since the last completed marker; it becomes lastBluetoothStatus when the next
     * marker completes.
     */
    final StringBuilder statusBeingBuilt = new StringBuilder();
    /**
     * Marker byte sequences, filled in by the constructor; seeing either one in the stream ends
     * the current text message.
     */
    byte[] startBytesA;
    byte[] startBytesB;
    /**
     * Bytes of each marker matched so far; the counters survive across chunks, so a marker split
     * between two reads is still found. At most one is nonzero at a time, because each match
     * branch requires the other counter to be zero and a mismatch resets both.
     */
    int numStartBytesAFound = 0;
    int numStartBytesBFound = 0;

    /**
     * The standard Bluetooth Serial Port Profile UUID, used to pick likely Ignis devices from the
     * bonded list.
     */
    static final UUID IGNIS_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * Returns true if any advertised UUID equals IGNIS_UUID, or if the device reports no UUID
     * array at all; an empty array gives false.
     */
    public static boolean mightBeAnIgnis(BluetoothDevice bluetoothDevice) {
        ParcelUuid[] possibleUuids = bluetoothDevice.getUuids();
        if (possibleUuids == null)
            return true; // Sometimes the UUIDs are not Parcelable, so we can't tell which ones to associate with a device. So, just guess that it's an Ignis.
        for (int i = 0; i < possibleUuids.length; ++i)
            if (possibleUuids[i].getUuid().equals(IGNIS_UUID))
                return true;
        return false;
    }
    /**
     * bluetoothStatus is created first so that isDropping_bt and parseBluetoothMessage never see
     * null; then the unit is armed and information packets are requested.
     */
    public IgnisBt() {
        bluetoothStatus = new BluetoothStatus();
        startBytesA = "Uptime".getBytes(StandardCharsets.UTF_8);
        startBytesB = "Drone Amplified Ignis".getBytes(StandardCharsets.UTF_8);
        arm();
        commandPacket.requestInformationPackets();
    }

    /**
     * Disarming also stops dropping, so the unit is sent a "stop" command as well.
     */
    @Override
    public void disarm() {
        super.disarm();
        stopDropping();
    }

    @Override
    public void purgeA() {
        super.purgeA();
        DjiStaticApp.getInstance().bluetoothConnectionManager.sendBytes("purgeA\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void purgeB() {
        super.purgeB();
        DjiStaticApp.getInstance().bluetoothConnectionManager.sendBytes("purgeB\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void emptyA() {
        super.emptyA();
        DjiStaticApp.getInstance().bluetoothConnectionManager.sendBytes("emptyA\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void emptyB() {
        super.emptyB();
        DjiStaticApp.getInstance().bluetoothConnectionManager.sendBytes("emptyB\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void fillA() {
        super.fillA();
        DjiStaticApp.getInstance().bluetoothConnectionManager.sendBytes("fillA\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void fillB() {
        super.fillB();
        DjiStaticApp.getInstance().bluetoothConnectionManager.sendBytes("fillB\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Group sizes below 1 send nothing, and sizes of 200 or more are capped. For example, 350
     * sends "drop 200" and 12 sends "drop 12".
     */
    @Override
    public void dropGroup(int groupSize, boolean fastestSpeed) {
        super.dropGroup(groupSize, fastestSpeed);
        if (groupSize >= 1) {
            if (groupSize < 200) {
                DjiStaticApp.getInstance().bluetoothConnectionManager.sendBytes(("drop " + groupSize + "\n").getBytes(StandardCharsets.UTF_8));
            } else {
                final int MAX_EASY_DROP = 200;
                DjiStaticApp.getInstance().bluetoothConnectionManager.sendBytes(("drop " + MAX_EASY_DROP + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * The first argument is 24 when ignisType is 1 and 0 otherwise; the other two come from
     * droppingPeriodDeciseconds and the stored maximum-period preference.
     */
    @Override
    protected void setDroppingPeriod(boolean useFastestSpeed) {
        if (ignisType == 1) {
            commandPacket.setDroppingPeriod(24, droppingPeriodDeciseconds,
                        StaticApp.getInstance().preferences.getIgnisMaxDroppingPeriodPreference());
        } else {
            commandPacket.setDroppingPeriod(0, droppingPeriodDeciseconds,
                        StaticApp.getInstance().preferences.getIgnisMaxDroppingPeriodPreference());
        }
    }

    @Override
    public void stopDropping() {
        super.stopDropping();
        DjiStaticApp.getInstance().bluetoothConnectionManager.sendBytes("stop\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void agitate() {
        super.agitate();
        DjiStaticApp.getInstance().bluetoothConnectionManager.sendBytes("servo 2 100\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only the sign of the amount is sent: positive sends "injectMore", negative sends
     * "injectLess", and zero sends nothing.
     */
    @Override
    public void increaseInjectionAmount(int hundredthsOfMilliliters) {
        super.increaseInjectionAmount(hundredthsOfMilliliters);
        if (hundredthsOfMilliliters > 0) {
            DjiStaticApp.getInstance().bluetoothConnectionManager.sendBytes("injectMore\n".getBytes(StandardCharsets.UTF_8));
        } else if (hundredthsOfMilliliters < 0) {
            DjiStaticApp.getInstance().bluetoothConnectionManager.sendBytes("injectLess\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Reflects the most recently completed text status, not the binary status packets.
     */
    boolean isDropping_bt() {
        return bluetoothStatus.dropperRunning;
    }

    String getLastBluetoothStatus() {
        return lastBluetoothStatus;
    }

    /**
     * Resets the text parser completely, so partial marker matches and buffered text are discarded
     * and the next marker starts a fresh message.
     */
    void clearLastBluetoothStatus() {
        lastBluetoothStatus = "";
        statusBeingBuilt.setLength(0);
        numStartBytesAFound = 0;
        numStartBytesBFound = 0;
    }

    /**
     * Nothing is drawn on the map for this unit.
     */
    @Override
    public void draw(Canvas canvas, MapCanvasProjection mapCanvasProjection) {

    }

    class BluetoothStatus {
        boolean dropperRunning = false;
    }
    BluetoothStatus bluetoothStatus;

    // This lets us parse out most of the print statements coming from the receiver
    void parseBluetoothMessage() {
        bluetoothStatus.dropperRunning = lastBluetoothStatus.contains("Dropper Running");
        ignisType = 1;
        StaticApp.getInstance().preferences.setIgnisControlInterface(1);
    }

    /**
     * parsePacket returns a non-negative packet type while a packet can be read. Status types 2
     * and 5 and information types 3 and 6 update their timestamps only when parsing succeeds;
     * other types are dropped without handling.
     */
    void parseDapPackets(CircularByteBuffer dataCopy) {
        int packetType = garleNoProtocol.parsePacket(dataCopy);

        while (packetType >= 0) {
            if (packetType == 2 || packetType == 5) {
                boolean successfullyParsed;
                if (packetType == 2) {
                    successfullyParsed = parseIgnisStatusPacketType2(dataCopy);
                } else {
                    successfullyParsed = parseIgnisStatusPacketType5(dataCopy);
                }
                if (successfullyParsed)
                    lastTimeReceivedStatus = System.currentTimeMillis();
            } else if (packetType == 3 || packetType == 6) {
                boolean successFullyParsedPacket;
                if (packetType == 3) {
                    successFullyParsedPacket = parseIgnisInformationPacketType3(dataCopy);
                } else {
                    successFullyParsedPacket = parseIgnisInformationPacketType6(dataCopy);
                }
                if (successFullyParsedPacket)
                    lastTimeReceivedInfo = System.currentTimeMillis();
            }

            // The byte at index 1 of the buffer gives how many bytes to discard before looking for
            // the next packet.
            int packetPayloadSize = dataCopy.getU8(1);
            dataCopy.removeFirstBytes(packetPayloadSize);
            packetType = garleNoProtocol.parsePacket(dataCopy);
        }
    }

    public void handleBluetoothPackets() {
        BluetoothConnectionManager bluetoothConnectionManager = DjiStaticApp.getInstance().bluetoothConnectionManager;

        // Each chunk goes to the binary parser first and is then scanned as text, so one stream
        // can carry both kinds of data.
        while (bluetoothConnectionManager.hasBytes()) {
            byte[] bytes = bluetoothConnectionManager.getBytes();

            dataCopy.add(bytes);
            parseDapPackets(dataCopy);

            // Check for particular string patterns
            for (int i = 0; i < bytes.length; ++i) {
                // A byte that continues marker A is held back rather than buffered. For example,
                // "abcUptime" appends a, b and c, counts U through e, and on the sixth byte
                // publishes "abc" and restarts the buffer with "Uptime". A message is therefore
                // published only when the following marker arrives.
                if ((numStartBytesBFound == 0) && (startBytesA[numStartBytesAFound] == bytes[i])) {
                    ++numStartBytesAFound;
                    if (numStartBytesAFound == startBytesA.length) {
                        lastBluetoothStatus = statusBeingBuilt.toString();
                        parseBluetoothMessage();
                        statusBeingBuilt.setLength(0);
                        for (int j = 0; j < startBytesA.length; ++j)
                            statusBeingBuilt.append((char) startBytesA[j]);
                        numStartBytesAFound = 0;
                    }
                } else if ((numStartBytesAFound == 0) && (startBytesB[numStartBytesBFound] == bytes[i])) {
                    ++numStartBytesBFound;
                    if (numStartBytesBFound == startBytesB.length) {
                        lastBluetoothStatus = statusBeingBuilt.toString();
                        parseBluetoothMessage();
                        statusBeingBuilt.setLength(0);
                        for (int j = 0; j < startBytesB.length; ++j)
                            statusBeingBuilt.append((char) startBytesB[j]);
                        numStartBytesBFound = 0;
                    }
                } else {
                    for (int j = 0; j < numStartBytesAFound; ++j)
                        statusBeingBuilt.append((char) startBytesA[j]);
                    for (int j = 0; j < numStartBytesBFound; ++j)
                        statusBeingBuilt.append((char) startBytesB[j]);
                    numStartBytesAFound = 0;
                    numStartBytesBFound = 0;
                    statusBeingBuilt.append((char) bytes[i]);
                }
            }
        }

        // Binary command packets are sent only to units of type 2 or more, throttled by
        // commandPacketPeriod; actualCommandPacketPeriod records the measured gap between sends.
        if (ignisType >= 2) {
            long timeNow = System.currentTimeMillis();
            if (timeNow - lastTimeCommandPacketSent > commandPacketPeriod) {
                boolean useFastestSpeed = true;
                setDroppingPeriod(useFastestSpeed);

                actualCommandPacketPeriod = timeNow - lastTimeCommandPacketSent;
                byte[] transmission = commandPacket.createTransmission();
                DjiStaticApp.getInstance().bluetoothConnectionManager.sendBytes(transmission);
                lastTimeCommandPacketSent = timeNow;
            }
        }
    }
}
