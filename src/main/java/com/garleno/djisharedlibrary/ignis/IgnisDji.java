/*
 * Keeps a record of where the dropping device released items, saves it to ignitions.bin in the app
 * files directory, and draws it as scaled icons over a map canvas. checkForPackets is the periodic
 * entry point. It parses status and information packets from the DJI wrapper's received data,
 * turns rises in the reported drop count into positioned DropInfo entries, and raises
 * notifications with an alarm tone. It also arms or disarms by connection and geofence, and sends
 * the command packet no more often than commandPacketPeriod allows. The drops list is shared:
 * packet parsing and loadDropFile append to it, draw and saveWholeDropFile read it, and clearDrops
 * empties it.
 */
package com.garleno.djisharedlibrary.ignis;

import com.garleno.sharedlibrary.ignis.Ignis;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.garleno.djisharedlibrary.DjiStaticApp;
import com.garleno.djisharedlibrary.dji.DjiApiWrapper;
import com.garleno.sharedlibrary.CircularByteBuffer;
import com.garleno.sharedlibrary.ExternalFlags;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.maps.LatLng;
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

public class IgnisDji extends Ignis {
    /**
     * Matrix 1 holds the centre-and-scale transform shared by every icon; matrix 2 is reused for
     * each icon so draw allocates no matrices.
     */
    private Matrix transformationMatrix1 = new Matrix(), transformationMatrix2 = new Matrix();
    /**
     * Screen x,y pairs packed by visible-drop order; indicesOfLocationsToDraw maps each packed
     * pair back to its index in drops, and draw grows both when drops outgrow them.
     */
    float[] xyLocationsToDraw = new float[8000];
    int[] indicesOfLocationsToDraw = new int[4000];

    Bitmap ignitionSphereImage;
    /**
     * One recorded release: time in epoch milliseconds, map position, and whether an injection
     * went with it. Only time and position reach the file, so reloaded entries get injected =
     * true.
     */
    class DropInfo {
        long time = 0;
        LatLng position = null;
        boolean injected = true;
        void setPosition(LatLng position) {
            this.position = position;
        }
    }
    ArrayList<DropInfo> drops = new ArrayList<>();

    /**
     * Alarm-stream tone generator at volume 100, used for the notification beep in
     * checkForPackets.
     */
    ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 100);

    File dropLocationFile;
    FileOutputStream dropLocationFileOutputStream = null;

    /**
     * Only rises: one per disconnection, one per abnormal stop and one per new high-temperature
     * state.
     */
    int numNotifications = 0;
    public int getNumNotifications() {
        return numNotifications;
    }
    /**
     * Reads 8 bytes at offset as a big-endian long, matching writeLong so drop records round-trip.
     */
    long parseLong(byte[] array, int offset) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(array).order(ByteOrder.BIG_ENDIAN);
        return byteBuffer.getLong(offset);
    }
    double parseDouble(byte[] array, int offset) {
        return Double.longBitsToDouble(parseLong(array, offset));
    }
    void writeLong(long value, byte[] array, int offset) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(array).order(ByteOrder.BIG_ENDIAN);
        byteBuffer.putLong(offset, value);
    }
    void writeDouble(double value, byte[] array, int offset) {
        writeLong(Double.doubleToRawLongBits(value), array, offset);
    }
    int readUint8(byte[] data, int index) {
        return data[index] & 0xff;
    }
    /**
     * Big-endian unsigned 16-bit read, e.g. bytes 0x01 0x02 give 258.
     */
    int readUint16(byte[] data, int index) {
        int ret = data[index] & 0xff;
        ret = (ret << 8) + (data[index+1] & 0xff);
        return ret;
    }
    /**
     * Upper-case hex with a space after each byte, e.g. {0x1F, (byte) 0xA0} gives "1F A0 ";
     * masking with 0xf after the shift keeps negative bytes in table range.
     */
    String byteArrayToString(byte[] array) {
        StringBuilder sb = new StringBuilder();
        char[] hexToAscii = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        for (int i = 0; i < array.length; i++) {
            sb.append(hexToAscii[(array[i] >> 4) & 0xf]);
            sb.append(hexToAscii[array[i] & 0xf]);
            sb.append(' ');
        }
        return sb.toString();
    }

    public IgnisDji(Bitmap ignitionSphereImage) {
        this.ignitionSphereImage = ignitionSphereImage;

        // Loading skips expired records, rewriting the whole file then purges them from disk, and
        // only then is the append stream opened so new drops follow the kept records.
        dropLocationFile = new File(StaticApp.getInstance().getFilesDir(),"ignitions.bin");
        loadDropFile();
        saveWholeDropFile();
        openDropFileForAppending();

        arm(); // Start
    }

    @Override
    public void draw(Canvas canvas, MapCanvasProjection projection) {
        // Arrays grow to twice the current drop count, leaving room so they are not reallocated on
        // every new drop.
        if (xyLocationsToDraw.length < drops.size()*2) {
            xyLocationsToDraw = new float[drops.size()*2*2];
            indicesOfLocationsToDraw = new int [drops.size()*2];
        }
        // Icons are drawn at half a bitmap pixel per dp; e.g. a 64 px bitmap at 2 px per dp gives
        // scale 1 and a half-width of 32 px.
        float iconScale = 0.5F*StaticApp.getInstance().pixelsPerDp;
        int numDropsToDraw = 0;
        float iconHalfWidth = ignitionSphereImage.getWidth()*iconScale/2;
        float iconHalfHeight = ignitionSphereImage.getHeight()*iconScale/2;
        // Centres up to half an icon outside the canvas are kept, so icons overlapping an edge
        // still draw partly.
        float minCenterX = -iconHalfWidth, maxCenterX = canvas.getWidth() + iconHalfWidth;
        float minCenterY = -iconHalfHeight, maxCenterY = canvas.getHeight() + iconHalfHeight;
        for (int i = 0; i < drops.size(); i++) {
            LatLng latLng = drops.get(i).position;
            // Projection writes into the next free pair; a culled drop does not advance
            // numDropsToDraw, so the next drop overwrites its pair.
            int xyLocationsToDrawIndex = numDropsToDraw*2;
            projection.latLngToXY(latLng.latitude, latLng.longitude, latLng.longitude, xyLocationsToDraw, xyLocationsToDrawIndex);
            float y = xyLocationsToDraw[xyLocationsToDrawIndex+1];
            if (minCenterY <= y && y <= maxCenterY) {
                float x = xyLocationsToDraw[xyLocationsToDrawIndex];
                if (minCenterX <= x && x <= maxCenterX) {
                    indicesOfLocationsToDraw[numDropsToDraw] = i;
                    numDropsToDraw++;
                }
            }
        }
        transformationMatrix1.reset();
        transformationMatrix1.postTranslate(-ignitionSphereImage.getWidth()/2, -ignitionSphereImage.getHeight()/2);
        transformationMatrix1.postScale(iconScale, iconScale);
        // Above about 400 visible icons, only drops whose list index is a multiple of modulus are
        // drawn.
        int maxNumDropsToDraw = 400;
        // Round the thinning factor up to the next power of two
        int modulus = (numDropsToDraw + maxNumDropsToDraw-1)/maxNumDropsToDraw;
        // Zero visible drops gives 0, which would make the modulo below divide by zero, so it
        // becomes 1.
        if (modulus == 0) modulus = 1;
        else {
            // E.g. 1000 visible drops: ceil(1000/400) = 3, minus one is 2, the OR-shifts set every
            // lower bit giving 3, plus one is 4, so every fourth index is drawn. Decrementing
            // first keeps exact powers: 2 stays 2.
            modulus--;
            modulus |= modulus >> 1;
            modulus |= modulus >> 2;
            modulus |= modulus >> 4;
            modulus |= modulus >> 8;
            modulus |= modulus >> 16;
            modulus++;
        }
        for (int i = 0; i < numDropsToDraw; i++) {
            int index = indicesOfLocationsToDraw[i];
            // The test uses the drop's index in drops, while the coordinates below are read by
            // visible position i, which is where they were packed.
            if (index % modulus == 0) {
                transformationMatrix2.set(transformationMatrix1);
                transformationMatrix2.postTranslate(xyLocationsToDraw[i*2], xyLocationsToDraw[i*2+1]);
                canvas.drawBitmap(ignitionSphereImage, transformationMatrix2, null);
            }
        }
    }

    /**
     * Flight state and speed from the previous checkForPackets call; setDroppingPeriod reads both
     * to turn the spacing preference into a period.
     */
    private boolean wasFlying = false;
    private double lastKnownHorizontalVelocity = 0;
    @Override
    protected void setDroppingPeriod(boolean fastestSpeed) {
        // Type 1 sends the period preference, or 0 when fastestSpeed. Other types derive the
        // period from speed only while flying and otherwise send 0.
        if (ignisType == 1) {
            commandPacket.setDroppingPeriod(24, !fastestSpeed ? StaticApp.getInstance().preferences.getIgnisDroppingPeriodPreference() : 0, StaticApp.getInstance().preferences.getIgnisMaxDroppingPeriodPreference());
        } else {
            if (wasFlying) {
                double desiredDropSpacing = StaticApp.getInstance().preferences.getIgnis2DropSpacingPreference();
                if (desiredDropSpacing > 0) {
                    int requiredDropTimingDeciseconds = Integer.MAX_VALUE;
                    if (lastKnownHorizontalVelocity > 0) {
                        // E.g. spacing 5 at speed 2 gives 2.5 s, sent as 25 deciseconds; the cast
                        // truncates, so 2.57 s also becomes 25.
                        double requiredDropTimingSeconds = desiredDropSpacing / lastKnownHorizontalVelocity;
                        // Very slow speeds give huge periods, capped at Integer.MAX_VALUE, the
                        // same value sent when speed is zero.
                        if (requiredDropTimingSeconds * 10 > Integer.MAX_VALUE) {
                            requiredDropTimingDeciseconds = Integer.MAX_VALUE;
                        } else {
                            requiredDropTimingDeciseconds = (int) (requiredDropTimingSeconds * 10);
                        }
                    }
                    commandPacket.setDroppingPeriod(0, requiredDropTimingDeciseconds, StaticApp.getInstance().preferences.getIgnisMaxDroppingPeriodPreference());
                } else {
                    commandPacket.setDroppingPeriod(0, 0, StaticApp.getInstance().preferences.getIgnisMaxDroppingPeriodPreference());
                }
            } else {
                commandPacket.setDroppingPeriod(0, 0, StaticApp.getInstance().preferences.getIgnisMaxDroppingPeriodPreference());
            }
        }
    }

    /**
     * Reads a 2-byte header, whose content is not checked, then 24-byte records (big-endian long
     * time, latitude double, longitude double) until a read returns fewer than 24 bytes. Records
     * older than the persistence preference in days (86400000 ms each) are skipped. A missing file
     * or read error keeps whatever was loaded so far.
     */
    void loadDropFile() {
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(dropLocationFile));
            try {
                byte[] headerBytes = new byte[2];
                int numRead = bis.read(headerBytes);
                if (numRead == headerBytes.length) {
                    byte[] dropBytes = new byte[24];
                    numRead = bis.read(dropBytes);
                    while (numRead == dropBytes.length) {
                        long dropTime = parseLong(dropBytes, 0);
                        if (System.currentTimeMillis() - dropTime < 86400000L*StaticApp.getInstance().preferences.getDropLocationPersistencePreference()) {
                            DropInfo dropInfo = new DropInfo();
                            dropInfo.time = dropTime;
                            dropInfo.setPosition(new LatLng(parseDouble(dropBytes, 8), parseDouble(dropBytes, 16)));
                            dropInfo.injected = true;
                            drops.add(dropInfo);
                        }
                        numRead = bis.read(dropBytes);
                    }
                }
                bis.close();
            } catch (IOException e) {
            }
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Truncates the file and writes a zero header, then one 24-byte record per drop in list order,
     * the layout loadDropFile reads.
     */
    void saveWholeDropFile() {
        try {
            byte[] headerBytes = new byte[2];
            FileOutputStream fos = new FileOutputStream(dropLocationFile, false);
            try {
                headerBytes[0] = 0;
                headerBytes[1] = 0;
                fos.write(headerBytes);
                byte[] dropBytes = new byte[24];
                for (int i = 0; i < drops.size(); i++) {
                    DropInfo dropInfo = drops.get(i);
                    writeLong(dropInfo.time, dropBytes, 0);
                    writeDouble(dropInfo.position.latitude, dropBytes, 8);
                    writeDouble(dropInfo.position.longitude, dropBytes, 16);
                    fos.write(dropBytes);
                }
                fos.close();
            } catch (IOException e) {
                // A failed write skips the close above, so the stream is closed here.
                try { fos.close(); } catch (IOException ignored) { }
            }
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Append mode keeps existing records; if opening fails the stream stays null and
     * appendToDropFile records nothing.
     */
    void openDropFileForAppending() {
        try {
            dropLocationFileOutputStream = new FileOutputStream(dropLocationFile, true);
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Writes one record in the file layout and flushes it; drops without a position are skipped,
     * and nothing is written while no stream is open.
     */
    void appendToDropFile(DropInfo dropInfo) {
        if (dropLocationFileOutputStream != null) {
            if (dropInfo.position != null) {
                try {
                    byte[] dropBytes = new byte[24];
                    writeLong(dropInfo.time, dropBytes, 0);
                    writeDouble(dropInfo.position.latitude, dropBytes, 8);
                    writeDouble(dropInfo.position.longitude, dropBytes, 16);
                    dropLocationFileOutputStream.write(dropBytes);
                    dropLocationFileOutputStream.flush();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The append stream is closed and nulled before saveWholeDropFile truncates the file, then
     * reopened so later drops follow the fresh header.
     */
    public void clearDrops() {
        if (dropLocationFileOutputStream != null) {
            try {
                dropLocationFileOutputStream.close(); //Might throw an exception on IO Error
            } catch (Exception e) {
            }
            dropLocationFileOutputStream = null;
        }
        drops.clear();
        saveWholeDropFile();
        openDropFileForAppending();
    }

    /**
     * Handles each complete packet at the buffer head: parsePacket returns its type, or a negative
     * value when none is ready. Byte 1 holds the packet length, and that many bytes are removed
     * before looking again.
     */
    void parseDapPackets(CircularByteBuffer buffer, double droneLat, double droneLng) {
        int packetType = garleNoProtocol.parsePacket(buffer);
        while (packetType >= 0) {
            // Types 2 and 5 are both handled as status; dropCount and injectionCount are read
            // after the parse.
            if ((packetType == 2) || (packetType == 5)) {
                boolean previouslyDropping = isDropping;
                boolean successfullyParsed;
                if (packetType == 2) successfullyParsed = parseIgnisStatusPacketType2(buffer);
                else successfullyParsed = parseIgnisStatusPacketType5(buffer);
                if (successfullyParsed) {
                    lastTimeReceivedStatus = System.currentTimeMillis();
                    if ((!previouslyDropping) && isDropping) timeDroppingStarted = System.currentTimeMillis();
                    // A count lower than recorded means the device counter restarted, so the
                    // records resync without adding drops.
                    if (dropCount < numRecordedDrops) {
                        numRecordedDrops = dropCount;
                        numRecordedInjections = injectionCount;
                    } else if (dropCount != numRecordedDrops) {
                        // A jump of more than 3 is also resynced without recording, because one
                        // current position cannot place many drops; e.g. recorded 10, reported 12
                        // adds two drops, while reported 15 adds none.
                        if (dropCount > numRecordedDrops + 3) {
                            numRecordedDrops = dropCount;
                            numRecordedInjections = injectionCount;
                        } else {
                            while (numRecordedDrops < dropCount) {
                                DjiStaticApp.getInstance().flightLog.noteState(true);
                                // Without a valid fix the drop is still counted but not stored, so
                                // numRecordedDrops keeps step with the device.
                                if (!Double.isNaN(droneLat) && !Double.isNaN(droneLng)) {
                                    DropInfo dropInfo = new DropInfo();
                                    dropInfo.time = lastTimeReceivedStatus;
                                    dropInfo.setPosition(new LatLng(droneLat, droneLng));
                                    // Injections are matched to drops in order while the injection
                                    // count is ahead.
                                    if (numRecordedInjections < injectionCount) {
                                        dropInfo.injected = true;
                                        numRecordedInjections++;
                                    } else {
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
            } else if ((packetType == 3) || (packetType == 6)) {
                boolean successFullyParsedPacket;
                if (packetType == 3) successFullyParsedPacket = parseIgnisInformationPacketType3(buffer);
                else successFullyParsedPacket = parseIgnisInformationPacketType6(buffer);
                if (successFullyParsedPacket) {
                    lastTimeReceivedInfo = System.currentTimeMillis();
                }
            }
            // Each packet is removed whether or not it parsed, so a packet that fails to parse
            // does not stall the loop.
            int packetLength = buffer.getU8(1);
            buffer.removeFirstBytes(packetLength);
            packetType = garleNoProtocol.parsePacket(buffer);
        }
    }
    /**
     * Position is sampled once per call, so every drop found in one call gets the same location.
     */
    void parseAndProcessPackets(DjiApiWrapper djiApiWrapper) {
        numCallsToParseAndProcessPacket++;
        djiApiWrapper.receivedData.transferBytesTo(dataCopy);
        parseDapPackets(dataCopy, djiApiWrapper.getDroneLatitude(), djiApiWrapper.getDroneLongitude());
    }

    public void checkForPackets(DjiApiWrapper djiApiWrapper)
    {
        // The flag is cleared before acting, so one request clears drops only once.
        if (ExternalFlags.check("clear_drop_locations")) {
            ExternalFlags.clear("clear_drop_locations");
            clearDrops();
        }

        // States are sampled before parsing so rising and falling edges can be detected after it.
        boolean wasDropping = isDropping(), wasHighTemperature = isHighTemperature();
        parseAndProcessPackets(djiApiWrapper);

        int previousNumNotifications = numNotifications;
        // A disconnection notifies once; reconnecting re-enables the notice.
        if (!isConnected()) {
            if (!notifiedDisconnection) {
                numNotifications++;
                notifiedDisconnection = true;
            }
        } else {
            notifiedDisconnection = false;
        }
        // Stopping notifies only for abnormal or hard-error stops, or stopping reasons 5 and 6.
        if (!isDropping() && wasDropping) {
            if (isAbnormalStop() || isHardErrorStop() || stoppingReason == 5 || stoppingReason == 6) {
                numNotifications++;
            }
        }
        if (isHighTemperature() && !wasHighTemperature) {
            numNotifications++;
        }
        // One 750 ms tone plays however many notifications this call added.
        if (numNotifications > previousNumNotifications) {
            toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,750);
        }

        // Connected and flying with a usable location: armed only inside the geofence. Connected
        // otherwise: armed. Disconnected: disarmed, with the reason recorded.
        if (isConnected()) {
            if (djiApiWrapper.hasRelevantUasLocation()&&djiApiWrapper.flying) {
                if (DjiStaticApp.getInstance().geofence.encloses(djiApiWrapper.getDroneLatitude(), djiApiWrapper.getDroneLongitude()))
                {
                    commandPacket.arm();
                } else {
                    commandPacket.disarm();
                    disarmReason = DISARMED_BECAUSE_FLYING_OUTSIDE_GEOFENCE;
                }
            } else {
                commandPacket.arm();
            }
        } else {
            commandPacket.disarm();
            disarmReason = DISARMED_BECAUSE_STOPPED_RECEIVING_STATUS;
        }

        // Missing velocity components count as 0; e.g. vx 3 and vy 4 give 5.
        double vx = djiApiWrapper.velocityX, vy = djiApiWrapper.velocityY;
        if (Double.isNaN(vx)) vx = 0;
        if (Double.isNaN(vy)) vy = 0;
        lastKnownHorizontalVelocity = Math.sqrt(vx*vx+vy*vy);

        // setDroppingPeriod runs before wasFlying is updated below, so it sees the previous call's
        // state: the first call after takeoff still sends 0, and the first after landing still
        // sends the spacing-based period.
        if (djiApiWrapper.flying) {
            commandPacket.stopRequestingInformationPackets();
            if (ignisType >= 2) setDroppingPeriod(false);
            if (!wasFlying) {
                dropCountAtTakeoff = dropCount; //Used to count the number of dropping events from this flight, ignoring earlier ones.
            }
        } else {
            commandPacket.requestInformationPackets();
            if (ignisType >= 2) setDroppingPeriod(true);
        }
        wasFlying = djiApiWrapper.flying;

        long currentTime = System.currentTimeMillis();
        // The command packet goes out only when more than commandPacketPeriod ms have passed since
        // the last send.
        if (currentTime-lastTimeCommandPacketSent > commandPacketPeriod) {
            actualCommandPacketPeriod = currentTime-lastTimeCommandPacketSent;
            byte[] transmission = commandPacket.createTransmission();
            djiApiWrapper.sendDataToOES(transmission);
            lastTimeCommandPacketSent = currentTime;
        }
    }
}
