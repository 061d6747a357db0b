package com.garleno.sharedlibrary.ignis;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.garleno.sharedlibrary.CircularByteBuffer;
import com.garleno.sharedlibrary.Drone;
import com.garleno.sharedlibrary.ExternalFlags;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.LatLngBounds;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class IgnisThroughDrone extends Ignis {

    // Big-endian byte helpers
    long parseLong(byte[] data, int startIndex) {
        return ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN).getLong(startIndex);
    }
    double parseDouble(byte[] data, int startIndex) {
        return Double.longBitsToDouble(parseLong(data, startIndex));
    }
    void writeLong(long value, byte[] data, int startIndex) {
        ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN).putLong(startIndex, value);
    }
    void writeDouble(double value, byte[] data, int startIndex) {
        writeLong(Double.doubleToRawLongBits(value), data, startIndex);
    }
    int readUint8(byte[] data, int index) {
        return ((int)(data[index])) & 0xff; // the mask is necessary in case the value is negative
    }
    int readUint16(byte[] data, int startIndex) {
        // Example: {0x01, 0x02} gives 258.
        return (((int)(data[startIndex])) & 0xff) << 8 | ((int)(data[startIndex + 1])) & 0xff; // the masks are necessary in case the value is negative
    }
    /**
     * Example: {0x1F, (byte)0xA0} gives "1F A0 ", with a trailing space after every byte.
     */
    String byteArrayToString(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();
        final char[] digits = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        for(int i = 0; i < data.length; i++) {
            stringBuilder.append(digits[(data[i] >> 4) & 15]);
            stringBuilder.append(digits[data[i] & 15]);
            stringBuilder.append(' ');
        }
        return stringBuilder.toString();
    }

    class DropInfo {
        long time = 0; // in milliseconds since start of epoch
        LatLng position = null;
        /**
         * Defaults to injected, which is also what drops loaded from the file get, since the file
         * does not store it.
         */
        boolean injected = true;

        void setPosition(LatLng value) {
            position = value;
        }
    }
    ArrayList<DropInfo> drops = new ArrayList<>();
    ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
    FileOutputStream dropLocationFileOutputStream = null;
    /**
     * Starts far above any real count so the first status packet takes the else-free branch in
     * parseDapPackets and just adopts the Ignis's counts as the baseline, without recording any
     * positions for drops made before the app saw it.
     */
    public int numRecordedDrops = 100000000;
    public int numRecordedInjections = 100000000;
    int numNotifications = 0;
    private boolean wasFlying = false;
    private double lastKnownHorizontalVelocity = 0;

    private Matrix transformationMatrix1 = new Matrix();
    private Matrix transformationMatrix2 = new Matrix();
    float[] xyLocationsToDraw = new float[MAX_DROPS * 2];
    int[] indicesOfLocationsToDraw = new int[MAX_DROPS];
    Bitmap ignitionSphereImage;
    File dropLocationFile;

    public IgnisThroughDrone(Bitmap ignitionSphereImage) {
        this.ignitionSphereImage = ignitionSphereImage;
        dropLocationFile = new File(StaticApp.getInstance().getFilesDir(), "ignitions.bin");
        loadDropFile();
        // Must run before openDropFileForAppending, since it truncates the file and rewrites only
        // the drops that loadDropFile kept.
        saveWholeDropFile(); // this gets rid of any parts of the drop file that were for drops that were too long ago
        openDropFileForAppending();

        arm(); // ensure the Ignis starts out armed
    }

    @Override
    public void draw(Canvas canvas, MapCanvasProjection mapCanvasProjection) {
        if(xyLocationsToDraw.length < drops.size() * 2) {
            // Growing to double the needed size avoids reallocating on every new drop.
            xyLocationsToDraw = new float[drops.size() * 2 * 2]; // twice the needed size
            indicesOfLocationsToDraw = new int[drops.size() * 2]; // just size times 2
        }
        float pixelsPerDp = StaticApp.getInstance().pixelsPerDp;
        float spriteScale = 0.5f * pixelsPerDp;
        // Margins are half the scaled sprite size, so a drop just off screen whose sprite still
        // overlaps the edge is drawn.
        float leftRightMargins = spriteScale * ignitionSphereImage.getWidth() / 2;
        float topBottomMargins = spriteScale * ignitionSphereImage.getHeight() / 2;
        float leftXMargin = -leftRightMargins;
        float rightXMargin = canvas.getWidth() + leftRightMargins;
        float topYMargin = -topBottomMargins;
        float bottomYMargin = canvas.getHeight() + topBottomMargins;
        int numberOfDropLocationsToDraw = 0;
        for(int i = 0; i < drops.size(); i++) {
            LatLng dropLocation = drops.get(i).position;
            // Each candidate is written into the next free slot, so rejected ones are overwritten
            // and the first numberOfDropLocationsToDraw pairs end up packed.
            int xIndex = numberOfDropLocationsToDraw * 2;
            int yIndex = xIndex + 1;
            mapCanvasProjection.latLngToXY(dropLocation.latitude, dropLocation.longitude, dropLocation.longitude, xyLocationsToDraw, xIndex);
            float y = xyLocationsToDraw[yIndex];
            if(topYMargin <= y && y <= bottomYMargin) {
                float x = xyLocationsToDraw[xIndex];
                if(leftXMargin <= x && x <= rightXMargin) {
                    indicesOfLocationsToDraw[numberOfDropLocationsToDraw] = i;
                    numberOfDropLocationsToDraw++;
                }
            }
        }
        transformationMatrix1.reset();
        // Centre the sprite on its origin before scaling so it scales about its centre; the
        // per-drop translate is applied after both.
        transformationMatrix1.postTranslate(-ignitionSphereImage.getWidth() / 2, -ignitionSphereImage.getHeight() / 2);
        transformationMatrix1.postScale(spriteScale, spriteScale);
        // Worked example: 1000 visible drops gives (1000 + 399) / 400 = 3, which rounds up to 4,
        // so every 4th drop is drawn.
        int subsampleFactor = (numberOfDropLocationsToDraw + MAX_DROPS_BEFORE_SUBSAMPLING - 1) / MAX_DROPS_BEFORE_SUBSAMPLING; // the trick is to add MAX_DROPS_BEFORE_SUBSAMPLING - 1, then divide by MAX_DROPS_BEFORE_SUBSAMPLING (integer division, so discard the remainder)
        if(subsampleFactor == 0) {
            subsampleFactor = 1; // no drops to draw, but we don't want to divide by zero later, so just change it to 1
        }
        else {
            // round up to the next power of two
            subsampleFactor--;
            subsampleFactor |= subsampleFactor >> 1;
            subsampleFactor |= subsampleFactor >> 2;
            subsampleFactor |= subsampleFactor >> 4;
            subsampleFactor |= subsampleFactor >> 8;
            subsampleFactor |= subsampleFactor >> 16;
            subsampleFactor++;
        }
        for(int i = 0; i < numberOfDropLocationsToDraw; i++) {
            // Tests the drop's index in drops rather than its position among the visible ones, so
            // the same drops stay selected as the map pans.
            if(indicesOfLocationsToDraw[i] % subsampleFactor == 0) {
                transformationMatrix2.set(transformationMatrix1);
                transformationMatrix2.postTranslate(xyLocationsToDraw[i * 2], xyLocationsToDraw[i * 2 + 1]);
                canvas.drawBitmap(ignitionSphereImage, transformationMatrix2, null);
            }
        }
    }

    @Override
    public LatLngBounds getLatLngBounds() {
        // With no drops the bounds stay in the state the LatLngBounds constructor gives.
        LatLngBounds latLngBounds = new LatLngBounds();
        for(int i = 0; i < drops.size(); i++) {
            latLngBounds.updateWithLatLng(drops.get(i).position);
        }
        return latLngBounds;
    }

    @Override
    public void setDroppingPeriod(boolean stoppedForTakeoff) {
        // Type 1 gets its period from the preference, or 0 while stopped for takeoff; other types
        // derive it from drop spacing and ground speed.
        if(ignisType == 1) {
            commandPacket.setDroppingPeriod(24, stoppedForTakeoff ? 0 : StaticApp.getInstance().preferences.getIgnisDroppingPeriodPreference(), StaticApp.getInstance().preferences.getIgnisMaxDroppingPeriodPreference());
        }
        else {
            if(wasFlying) {
                double spacingPreference = StaticApp.getInstance().preferences.getIgnis2DropSpacingPreference();
                if(spacingPreference > 0) {
                    if(lastKnownHorizontalVelocity > 0) {
                        // Worked example: spacing 20 at 5 per second is 4 s, which is sent as 40
                        // deciseconds.
                        double droppingPeriodDouble = spacingPreference / lastKnownHorizontalVelocity * 10; // multiply by 10 to change seconds to deciseconds
                        int droppingPeriod;
                        // Explicit clamp so a tiny speed gives the longest period instead of
                        // depending on cast behaviour.
                        if(droppingPeriodDouble > Integer.MAX_VALUE) {
                            droppingPeriod = Integer.MAX_VALUE;
                        }
                        else {
                            droppingPeriod = (int)droppingPeriodDouble;
                        }
                        commandPacket.setDroppingPeriod(0, droppingPeriod, StaticApp.getInstance().preferences.getIgnisMaxDroppingPeriodPreference());
                    }
                    else {
                        // the speed is not known, so use the longest possible period
                        commandPacket.setDroppingPeriod(0, Integer.MAX_VALUE, StaticApp.getInstance().preferences.getIgnisMaxDroppingPeriodPreference());
                    }
                }
                else {
                    // no spacing given
                    commandPacket.setDroppingPeriod(0, 0, StaticApp.getInstance().preferences.getIgnisMaxDroppingPeriodPreference());
                }
            }
            else {
                // On the ground, do not allow the Ignis to go into automatic dropping mode
                commandPacket.setDroppingPeriod(0, 0, StaticApp.getInstance().preferences.getIgnisMaxDroppingPeriodPreference());
            }
        }
    }

    static final int MAX_DROPS = 4000;
    /**
     * One record on disk is 24 bytes, big-endian: bytes 0-7 are the time in ms, 8-15 the latitude,
     * 16-23 the longitude. The file starts with a 2-byte header.
     */
    static final int BYTES_PER_SAVE_DROP_RECORD = 24; // time is a long (8 bytes) and a latitude and a longitude are doubles (each 8 bytes)
    static final int MAX_DROPS_BEFORE_SUBSAMPLING = 400; // if there are more than this many, then only draw every 2nd, 4th, 8th, ... one

    void loadDropFile() {
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(dropLocationFile));
            try {
                byte[] readBuffer = new byte[2];
                if(bufferedInputStream.read(readBuffer) == readBuffer.length) {
                    readBuffer = new byte[BYTES_PER_SAVE_DROP_RECORD];
                    int readCount = bufferedInputStream.read(readBuffer);
                    // A trailing partial record, or a file without the 2-byte header, loads no
                    // further drops.
                    while(readCount == readBuffer.length) {
                        long time = parseLong(readBuffer, 0);
                        // Cast to long before multiplying: 30 days is 2,592,000,000 ms, which
                        // would overflow an int.
                        if(System.currentTimeMillis() - time < (long) StaticApp.getInstance().preferences.getDropLocationPersistencePreference() * 24L * 60L * 60L * 1000L) {
                            DropInfo dropLocation = new DropInfo();
                            dropLocation.time = time;
                            dropLocation.setPosition(new LatLng(parseDouble(readBuffer, 8), parseDouble(readBuffer, 16)));
                            dropLocation.injected = true; // the file does not record injection, so assume injected
                            drops.add(dropLocation);
                        }
                        readCount = bufferedInputStream.read(readBuffer);
                    }
                }
                bufferedInputStream.close();
            }
            catch(IOException e) {
            }
        }
        catch(FileNotFoundException e) {
        }
    }
    void saveWholeDropFile() {
        try {
            byte[] writeBuffer = new byte[2];
            FileOutputStream fileOutputStream = new FileOutputStream(dropLocationFile, false); // this re-creates the file (which wipes anything that was already there)
            try {
                writeBuffer[0] = 0; // format version number
                writeBuffer[1] = 0; // format revision number
                fileOutputStream.write(writeBuffer);
                writeBuffer = new byte[BYTES_PER_SAVE_DROP_RECORD];
                for(int i = 0; i < drops.size(); i++) {
                    DropInfo drop = drops.get(i);
                    writeLong(drop.time, writeBuffer, 0);
                    writeDouble(drop.position.latitude, writeBuffer, 8);
                    writeDouble(drop.position.longitude, writeBuffer, 16);
                    fileOutputStream.write(writeBuffer);
                }
                fileOutputStream.close();
            }
            catch(IOException e) {
                // A failed write skips the close above, so the stream is closed here.
                try { fileOutputStream.close(); } catch(IOException ignored) { }
            }
        }
        catch(FileNotFoundException e) {
        }
    }
    void openDropFileForAppending() {
        try {
            dropLocationFileOutputStream = new FileOutputStream(dropLocationFile, true); // this opens it for writing (appending)
        }
        catch(FileNotFoundException e) {
            // Nothing to do when this happens
        }
    }
    void appendToDropFile(DropInfo dropInfo) {
        if(dropLocationFileOutputStream != null && dropInfo.position != null) {
            try {
                byte[] writeBuffer = new byte[BYTES_PER_SAVE_DROP_RECORD];
                writeLong(dropInfo.time, writeBuffer, 0);
                writeDouble(dropInfo.position.latitude, writeBuffer, 8);
                writeDouble(dropInfo.position.longitude, writeBuffer, 16);
                dropLocationFileOutputStream.write(writeBuffer);
                // Flushed per record so drops already written stay on disk if the app stops.
                dropLocationFileOutputStream.flush();
            } catch (IOException e) {
            }
        }
    }
    public void clearDrops() {
        // Close the append stream before saveWholeDropFile truncates the file, then reopen it so
        // new drops keep appending.
        if(dropLocationFileOutputStream != null) {
            try {
                dropLocationFileOutputStream.close();
            }
            catch(Exception e) {
            }
            dropLocationFileOutputStream = null;
        }
        drops.clear();
        saveWholeDropFile();
        openDropFileForAppending();
    }

    // These networking-related fields and methods are used for communicating with the Ignis through the drone
    void parseDapPackets(CircularByteBuffer dataCopy, com.garleno.sharedlibrary.Drone drone) {
        // A negative return means no complete packet is in the buffer yet; leftover bytes stay for
        // the next call.
        int packetType = garleNoProtocol.parsePacket(dataCopy);
        while(packetType >= 0) {
            if(packetType == 2 || packetType == 5) {
                // Captured before parsing so a false -> true change can be seen as the moment
                // dropping started.
                boolean previouslyDropping = isDropping;
                boolean parsingResult;
                if(packetType == 2) {
                    parsingResult = parseIgnisStatusPacketType2(dataCopy);
                }
                else {
                    parsingResult = parseIgnisStatusPacketType5(dataCopy);
                }
                if(parsingResult) {
                    lastTimeReceivedStatus = System.currentTimeMillis();
                    if(!previouslyDropping && isDropping) {
                        // this is the first time receiving an indication that it is dropping
                        timeDroppingStarted = System.currentTimeMillis();
                    }
                    if(dropCount < numRecordedDrops) {
                        numRecordedDrops = dropCount;
                        numRecordedInjections = injectionCount;
                    }
                    else if(dropCount != numRecordedDrops) {
                        // A jump of more than 3 drops since the last status is skipped without
                        // positions, because the drone's current location would not match where
                        // those drops happened.
                        if(dropCount > numRecordedDrops + 3) {
                            // too many unrecorded drops, so just catch up the counts without recording locations
                            numRecordedDrops = dropCount;
                            numRecordedInjections = injectionCount;
                        }
                        else {
                            while(numRecordedDrops < dropCount) {
                                // record each new drop at the drone's current location
                                StaticApp.getInstance().flightLogger.noteState(drone, true);
                                double droneLatitude = drone.getDroneLatitude();
                                double droneLongitude = drone.getDroneLongitude();
                                // A drop with no known position is still counted, so it is never
                                // retried, but it is not stored.
                                if(!Double.isNaN(droneLatitude) && !Double.isNaN(droneLongitude)) {
                                    DropInfo dropInfo = new DropInfo();
                                    dropInfo.time = lastTimeReceivedStatus;
                                    dropInfo.setPosition(new LatLng(droneLatitude, droneLongitude));
                                    // Drops beyond injectionCount are marked not injected.
                                    if(numRecordedInjections < injectionCount) {
                                        dropInfo.injected = true;
                                        numRecordedInjections++;
                                    }
                                    else {
                                        dropInfo.injected = false;
                                    }
                                    drops.add(dropInfo);
                                    appendToDropFile(dropInfo);
                                }
                                numRecordedDrops++;
                            }
                        }
                    }
                }
            }
            else if(packetType == 3 || packetType == 6) {
                boolean parsingResult;
                if(packetType == 3) {
                    parsingResult = parseIgnisInformationPacketType3(dataCopy);
                }
                else {
                    parsingResult = parseIgnisInformationPacketType6(dataCopy);
                }
                if(parsingResult) {
                    lastTimeReceivedInfo = System.currentTimeMillis();
                }
            }
            // Packets are consumed whether or not parsing succeeded, so a bad packet cannot stall
            // the loop.
            dataCopy.removeFirstBytes(dataCopy.getU8(1)); // Byte number 1 in a DAP packet is the packet length
            packetType = garleNoProtocol.parsePacket(dataCopy);
        }
    }
    public int getNumNotifications() {
        return numNotifications;
    }
    public void checkForPackets(com.garleno.sharedlibrary.Drone drone) {
        if(ExternalFlags.check("clear_drop_locations")) {
            ExternalFlags.clear("clear_drop_locations");
            clearDrops();
        }

        // Snapshots taken before parsing, so the checks below see only the transitions caused by
        // this call.
        boolean wasDroppingBeforeStoppedPeriodically = isDropping();
        boolean wasHighTemperatureBeforeMoreStoppedPeriodically = isHighTemperature();

        // One number gets updated every time this function is called, so that it is possible to figure out how often it is called
        numCallsToParseAndProcessPacket++;
        if(drone != null) {
            drone.getDataForIgnis().transferBytesTo(dataCopy);
            double droneLatitude = drone.getDroneLatitude();
            double droneLongitude = drone.getDroneLongitude();
            // Parse packets here to update info from Ignis packets
            parseDapPackets(dataCopy, drone);

            // arm or disarm based on whether there is a connection to the Ignis and whether the drone is flying outside of the geofence
            if(isConnected() == false) {
                commandPacket.disarm();
                disarmReason = DISARMED_BECAUSE_STOPPED_RECEIVING_STATUS;
            }
            else {
                // On the ground or with no position fix, the Ignis is kept armed; the geofence
                // only gates arming in flight.
                if(Double.isNaN(droneLatitude) || Double.isNaN(droneLongitude) || drone.isFlying() == false) {
                    // position unknown or not flying
                    commandPacket.arm();
                }
                else {
                    // If the drone is flying, only arm if it is within the fence
                    if (StaticApp.getInstance().geofence.encloses(droneLatitude, droneLongitude)) {
                        commandPacket.arm();
                    } else {
                        commandPacket.disarm();
                        disarmReason = DISARMED_BECAUSE_FLYING_OUTSIDE_GEOFENCE;
                    }
                }
            }

            double eastVelocity = drone.getVelocityEast();
            // A missing velocity counts as 0, so setDroppingPeriod then takes its unknown-speed
            // branch and asks for the longest period.
            if(Double.isNaN(eastVelocity)) {
                eastVelocity = 0;
            }
            double northVelocity = drone.getVelocityNorth();
            if(Double.isNaN(northVelocity)) {
                northVelocity = 0;
            }
            lastKnownHorizontalVelocity = Math.sqrt(eastVelocity * eastVelocity + northVelocity * northVelocity);

            if(drone.isFlying()) {
                commandPacket.stopRequestingInformationPackets();
                if (ignisType >= 2) {
                    // wasFlying is still false on the first flying call, so this first call sends
                    // a period of 0; the speed-based period starts from the next call.
                    setDroppingPeriod(false);
                }
                if (wasFlying == false) {
                    // just now noticed it is flying, so store the number of drops recorded at that time
                    dropCountAtTakeoff = dropCount;
                }
                wasFlying = true;
            }
            else {
                commandPacket.requestInformationPackets();
                if (ignisType >= 2) {
                    setDroppingPeriod(true);
                }
                wasFlying = false;
            }
        }

        // However many notifications this call adds, the tone plays only once.
        int numNotificationsSnapshot = numNotifications;

        if(isConnected() == false) {
            if(notifiedDisconnection == false) {
                numNotifications++;
                notifiedDisconnection = true;
            }
        }
        else {
            notifiedDisconnection = false;
        }

        if(isDropping() == false && wasDroppingBeforeStoppedPeriodically == true) {
            // just stopped dropping, but only notify if it just stopped due to a stopping reason
            if(isAbnormalStop() || isHardErrorStop() || stoppingReason == 5 || stoppingReason == 6) {
                numNotifications++;
            }
        }

        if(isHighTemperature() && !wasHighTemperatureBeforeMoreStoppedPeriodically) {
            // just noticed it got too hot, so need to notify
            numNotifications++;
        }

        if(numNotifications > numNotificationsSnapshot) {
            toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 750); // plays a tone for 750 ms
        }

        long currentTime = System.currentTimeMillis();
        // Sends are rate-limited to commandPacketPeriod no matter how often this is called;
        // nothing is sent without a drone.
        if(drone != null && currentTime - lastTimeCommandPacketSent > commandPacketPeriod) {
            actualCommandPacketPeriod = currentTime - lastTimeCommandPacketSent; // just to monitor what the actual period is, since it isn't exact
            drone.sendDataToIgnis(commandPacket.createTransmission());
            lastTimeCommandPacketSent = currentTime;
        }

    }

}
