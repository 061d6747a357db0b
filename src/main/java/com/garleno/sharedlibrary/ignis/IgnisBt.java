/*
 * Drives an Ignis unit over a Bluetooth serial link. Most actions call the base class and then
 * send a newline-terminated text command. handleBluetoothPackets must be called repeatedly. It
 * drains received bytes, parses them as binary packets from the shared dataCopy buffer, and also
 * scans the same bytes for either of two text start sequences that split the stream into status
 * messages. A completed text message sets ignisType to 1. While ignisType is 2 or above, the
 * method instead sends a binary command packet at most once per commandPacketPeriod.
 */
package com.garleno.sharedlibrary.ignis;

import android.graphics.Canvas;

import com.garleno.sharedlibrary.CircularByteBuffer;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.bluetooth.BluetoothConnectionManager;
import com.garleno.sharedlibrary.maps.LatLngBounds;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;

import java.nio.charset.StandardCharsets;

public class IgnisBt extends Ignis {
    public int droppingPeriodDeciseconds = 0;
    public BluetoothConnectionManager bluetoothConnectionManager;

    public IgnisBt(BluetoothConnectionManager bluetoothConnectionManager) {
        this.bluetoothConnectionManager = bluetoothConnectionManager;

        // Either header may begin a text status message; handleBluetoothPackets matches them byte
        // by byte to split the text stream into messages.
        startBytesA = "Uptime".getBytes(StandardCharsets.UTF_8);
        startBytesB = "Drone Amplified Ignis".getBytes(StandardCharsets.UTF_8);

        arm();

        // Ask Ignis to send information packets.
        commandPacket.requestInformationPackets();
    }
    /**
     * Each time a start sequence completes, this is replaced with the text gathered since the
     * previous one, so from the second header on it begins with the earlier header.
     */
    String lastBluetoothStatus = "";
    final StringBuilder statusBeingBuilt = new StringBuilder();

    /**
     * Bytes of each start sequence matched so far; at most one count is non-zero, because each
     * match branch requires the other count to be 0.
     */
    int numStartBytesAFound = 0;
    int numStartBytesBFound = 0;
    byte[] startBytesA;
    byte[] startBytesB;

    @Override
    public void disarm() {
        super.disarm();
        stopDropping();
    }

    @Override
    public void purgeA() {
        super.purgeA();
        bluetoothConnectionManager.sendBytes("purgeA\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void purgeB() {
        super.purgeB();
        bluetoothConnectionManager.sendBytes("purgeB\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void emptyA() {
        super.emptyA();
        bluetoothConnectionManager.sendBytes("emptyA\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void emptyB() {
        super.emptyB();
        bluetoothConnectionManager.sendBytes("emptyB\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void fillA() {
        super.fillA();
        bluetoothConnectionManager.sendBytes("fillA\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void fillB() {
        super.fillB();
        bluetoothConnectionManager.sendBytes("fillB\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void dropGroup(int group, boolean confirmedInput) {
        super.dropGroup(group, confirmedInput);
        // Groups below 1 send nothing, though the base class still receives the call.
        if (group >= 1) {

            // Groups above 200 are sent as 200.
            if (group < 200) {
                bluetoothConnectionManager.sendBytes(("drop " + group + "\n").getBytes(StandardCharsets.UTF_8));
            } else {
                // Example: group 350 lands here and sends "drop 200"; group 200 itself also lands
                // here and sends the same text.
                bluetoothConnectionManager.sendBytes("drop 200\n".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Override
    public void setDroppingPeriod(boolean verifyPermission) {
        // Only the first argument depends on the unit type; the period comes from
        // droppingPeriodDeciseconds and the upper limit from the stored preference.
        if (ignisType == 1) {
            commandPacket.setDroppingPeriod(24, droppingPeriodDeciseconds, StaticApp.getInstance().preferences.getIgnisMaxDroppingPeriodPreference());
        } else {
            commandPacket.setDroppingPeriod(0, droppingPeriodDeciseconds, StaticApp.getInstance().preferences.getIgnisMaxDroppingPeriodPreference());
        }
    }

    @Override
    public void stopDropping() {
        // disarm also reaches this method, so disarming sends "stop" as well.
        super.stopDropping();
        bluetoothConnectionManager.sendBytes("stop\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void agitate() {
        super.agitate();
        bluetoothConnectionManager.sendBytes("servo 2 100\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void increaseInjectionAmount(int injectionSetting) {
        super.increaseInjectionAmount(injectionSetting);
        // Only the sign matters here: any positive value sends one injectMore, any negative value
        // sends one injectLess, and 0 sends nothing.
        if (injectionSetting > 0) {
            bluetoothConnectionManager.sendBytes("injectMore\n".getBytes(StandardCharsets.UTF_8));

        } else if (injectionSetting < 0) {
            bluetoothConnectionManager.sendBytes("injectLess\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    String getLastBluetoothStatus() {
        return lastBluetoothStatus;
    }

    /**
     * Also discards any partly matched start sequence, so the next message is parsed from scratch.
     */
    void clearLastBluetoothStatus() {
        lastBluetoothStatus = "";
        statusBeingBuilt.setLength(0);
        numStartBytesAFound = 0;
        numStartBytesBFound = 0;
    }

    class BluetoothStatus {
        boolean dropperRunning = false;
    };
    BluetoothStatus bluetoothStatus = new BluetoothStatus();

    @Override
    public void draw(Canvas canvas, MapCanvasProjection projection) {

    }

    @Override
    public LatLngBounds getLatLngBounds() {
        return null;
    }

    boolean isDropping_bt() {
        return bluetoothStatus.dropperRunning;
    }

    void parseBluetoothMessage() {
        // Runs once per completed text message. Any text message sets the unit type to 1 and
        // stores it in preferences, which changes setDroppingPeriod's first argument and stops the
        // periodic command packets in handleBluetoothPackets.
        bluetoothStatus.dropperRunning = lastBluetoothStatus.contains("Dropper Running");
        ignisType = 1;
        StaticApp.getInstance().preferences.setIgnisControlInterface(1);
    }

    void parseDapPackets(CircularByteBuffer dataCopy) {
        // Loops while parsePacket returns a non-negative type; a negative result ends the loop,
        // and this method removes no further bytes.
        int packetType = garleNoProtocol.parsePacket(dataCopy);
        while (packetType >= 0) {
            if (packetType == 2 || packetType == 5) { // Status packet
                boolean parsedSuccessful;
                if (packetType == 2) {
                    parsedSuccessful = parseIgnisStatusPacketType2(dataCopy);
                } else { // It must be a type 5 packet.
                    parsedSuccessful = parseIgnisStatusPacketType5(dataCopy);
                }
                if (parsedSuccessful) {
                    // The timestamp moves only on a successful parse; IgnisConnectionActivity
                    // treats a status received within the last 5 seconds as connected.
                    lastTimeReceivedStatus = System.currentTimeMillis();
                }
            } else if (packetType == 3 || packetType == 6) {
                boolean parsedSuccessful;
                if (packetType == 3) {
                    parsedSuccessful = parseIgnisInformationPacketType3(dataCopy);
                } else {
                    parsedSuccessful = parseIgnisInformationPacketType6(dataCopy);
                }
                if (parsedSuccessful) {
                    lastTimeReceivedInfo = System.currentTimeMillis();
                }
            }
            // Packets of every type, including types other than 2, 3, 5 and 6, are removed by the
            // byte count stored at offset 1; without this step the loop would parse the same
            // packet forever.
            int payloadLengthOfPacket = dataCopy.getU8(1);
            dataCopy.removeFirstBytes(payloadLengthOfPacket); // Erase this packet so we can check for the next packet.
            packetType = garleNoProtocol.parsePacket(dataCopy);
        }
    }

    public void handleBluetoothPackets() {

        // Check for incoming data and empty the bluetooth serial port if there is any received data.
        while (bluetoothConnectionManager.hasBytes()) {

            // The same chunk feeds both parsers, so bytes from binary packets that do not match a
            // header also end up in statusBeingBuilt.
            byte[] bytes = bluetoothConnectionManager.getBytes();
            dataCopy.add(bytes);

            // Try to parse the data as a sequence of binary Ignis packets.
            parseDapPackets(dataCopy);

            for (int i = 0; i < bytes.length; i++) {

                // Check for the bytes that Ignis outputs at the start of a message.
                if (numStartBytesBFound == 0 && startBytesA[numStartBytesAFound] == bytes[i]) { // If we see the next byte of the start sequence.
                    numStartBytesAFound++;
                    if (numStartBytesAFound == startBytesA.length) {
                        // Trace with input "xUptime": the x is appended, then U through e match;
                        // on the final e, "x" becomes lastBluetoothStatus and the builder restarts
                        // holding "Uptime", so each header stays with the message that follows it.
                        lastBluetoothStatus = statusBeingBuilt.toString();
                        parseBluetoothMessage();
                        statusBeingBuilt.setLength(0);
                        for (int j = 0; j < startBytesA.length; j++) {
                            statusBeingBuilt.append((char) startBytesA[j]);
                        }
                        numStartBytesAFound = 0;
                    }
                } else if (numStartBytesAFound == 0 && startBytesB[numStartBytesBFound] == bytes[i]) { // If we see the next byte of the start sequence.
                    numStartBytesBFound++;
                    if (numStartBytesBFound == startBytesB.length) {
                        lastBluetoothStatus = statusBeingBuilt.toString();
                        parseBluetoothMessage();
                        statusBeingBuilt.setLength(0);
                        for (int j = 0; j < startBytesB.length; j++) {
                            statusBeingBuilt.append((char) startBytesB[j]);
                        }
                        numStartBytesBFound = 0;
                    }
                } else {
                    // This must not be a start byte. Put the bytes that we thought
                    // might be start bytes into the message.
                    for (int j = 0; j < numStartBytesAFound; j++) {
                        statusBeingBuilt.append((char)startBytesA[j]);
                    }
                    for (int j = 0; j < numStartBytesBFound; j++) {
                        statusBeingBuilt.append((char)startBytesB[j]);
                    }
                    // Both counts reset, so matching restarts from the first byte of each sequence
                    // at the next byte.
                    numStartBytesAFound = 0;
                    numStartBytesBFound = 0;
                    statusBeingBuilt.append((char)bytes[i]);
                }
            }
        }

        if (ignisType >= 2) {
            // If enough time has passed since last sent a command packet, send a command packet.
            long currentTime = System.currentTimeMillis();
            // Example: with a period of 100 and a last send at 1000, the first call at 1101 or
            // later sends a packet.
            if ((currentTime - lastTimeCommandPacketSent) > commandPacketPeriod) {
                // This refreshes the dropping period in the command packet just before it is
                // serialized; actualCommandPacketPeriod records the gap that was actually
                // measured.
                setDroppingPeriod(true);
                actualCommandPacketPeriod = currentTime - lastTimeCommandPacketSent;

                byte[] commandData = commandPacket.createTransmission();
                bluetoothConnectionManager.sendBytes(commandData);
                lastTimeCommandPacketSent = currentTime;
            }
        }
    }

}
