/*
 * Writes drone telemetry as CSV rows to flight_log_*.csv files in a folder on external storage.
 * The constructor resumes the most recently modified log if it was touched within the last two
 * minutes. Otherwise setLoggingState(true) starts a new timestamped file that opens with a header.
 * noteState is called repeatedly and appends a row only when at least 90 ms have passed since the
 * last one, unless a drop forces it; each row reads live values from the DJI wrapper, Ignis and
 * the elevation map held by the app singletons. openFileForLogging and closeLoggingFile set and
 * reset the open file, its writer chain, lastLogTime and fileIsNew together, and closing also
 * hands the file to the media scanner.
 */
package com.garleno.djisharedlibrary.logging;

import android.media.MediaScannerConnection;
import android.os.Environment;

import com.garleno.djisharedlibrary.DjiStaticApp;
import com.garleno.djisharedlibrary.dji.DjiApiWrapper;
import com.garleno.sharedlibrary.Drone;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.ignis.Ignis;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FlightLog {
    /**
     * Static, so it is shared by every instance and rebuilt by each constructor call; its Ignis
     * columns reflect whether Ignis was enabled at construction time.
     */
    private static String header;

    /**
     * Minimum gap in milliseconds between two rows written by noteState.
     */
    private static final long loggingPeriod = 90;
    /**
     * Gap after which a log is no longer continued; it applies both to resuming a file at startup
     * and to restarting logging.
     */
    private static final long timeBreakBetweenLogs = 60*2*1000;//2 minutes in milliseconds
    private static final String prefix = "flight_log_";
    private static final String extension = ".csv";
    /**
     * Uses the device's default time zone; only the utc formatter gets a zone set below.
     */
    public static final SimpleDateFormat local = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat utc = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    private File directory;
    private File currentLogFile = null;
    /**
     * Time of the last written row, or of opening or resuming a file; 0 when no file is open.
     */
    private long lastLogTime = 0;

    private FileOutputStream fos = null;
    private OutputStreamWriter outputStreamWriter = null;
    private BufferedWriter bufferedWriter = null;
    private PrintWriter out = null;

    /**
     * True from the moment a header is written until the first row after it, which alone carries
     * the drone, controller and app columns.
     */
    private boolean fileIsNew = false;

    static {
        // Runs once at class load, so every instance shares this UTC-zoned formatter.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public FlightLog() {
        //Create directory
        directory=new File(Environment.getExternalStorageDirectory().toString()+"/"+StaticApp.getStr(R.string.drone_amplified_directory)+"/"+StaticApp.getStr(R.string.flight_logs_directory));
        directory.mkdirs();

        //Look for files for continuing
        File[] files=directory.listFiles();
        long currentTime=System.currentTimeMillis();
        File spot=null;
        long maxDate=0;
        // listFiles returns null if the directory could not be read, so the scan is skipped and no
        // file is resumed.
        if (files!=null) {
            for (int i=0; i<files.length; i++) {
                if (files[i].getName().startsWith(prefix)&&files[i].getName().endsWith(extension)) {
                    long tempDate=files[i].lastModified();
                    if (tempDate>maxDate) {
                        maxDate=tempDate;
                        spot=files[i];
                    }
                }
            }
        }
        // Example: a log modified 90 s ago gives 90000 < 120000 and is reopened for appending; one
        // modified 3 minutes ago gives 180000, so no file is opened and currentLogFile stays null
        // until setLoggingState(true).
        if ((spot!=null) && (currentTime-maxDate<timeBreakBetweenLogs)) { //Only boot up a log file if it was modified recently enough
            openFileForLogging(spot);
            // Must come after openFileForLogging, which sets lastLogTime to now; using the file
            // time lets the two-minute check in setLoggingState still count the real pause.
            lastLogTime=maxDate; //Treat the file's last modification as the last log time
            if (out != null) {
                // A resumed file gets no new header, only a blank line between the old and new
                // rows.
                out.write("\n");
                out.flush();
            }
        }

        //Create header
        header = "Unix Time (ms),UTC,Local Time (" + local.getTimeZone().getDisplayName(local.getTimeZone().inDaylightTime(new Date()), TimeZone.LONG) + ")," +
                "Latitude,Longitude,Home Latitude,Home Longitude,Altitude (meters above takeoff point),Altitude (meters above ground level),Pitch (degrees up),Roll (degrees right),Yaw (degrees clockwise from north),Velocity North (m/s),Velocity East (m/s),Velocity Down (m/s),Going Home,Following Waypoints," +
                "Battery 1 Energy Remaining (%),Battery 1 Temperature (C),Battery 1 Voltage (mV),Battery 1 Current (mA),Battery 1 Full Charge Energy (mAh)," +
                "Battery 2 Energy Remaining (%),Battery 2 Temperature (C),Battery 2 Voltage (mV),Battery 2 Current (mA),Battery 2 Full Charge Energy (mAh)," +
                "Battery 3 Energy Remaining (%),Battery 3 Temperature (C),Battery 3 Voltage (mV),Battery 3 Current (mA),Battery 3 Full Charge Energy (mAh)," +
                "Battery 4 Energy Remaining (%),Battery 4 Temperature (C),Battery 4 Voltage (mV),Battery 4 Current (mA),Battery 4 Full Charge Energy (mAh)," +
                "Battery 5 Energy Remaining (%),Battery 5 Temperature (C),Battery 5 Voltage (mV),Battery 5 Current (mA),Battery 5 Full Charge Energy (mAh)," +
                "Battery 6 Energy Remaining (%),Battery 6 Temperature (C),Battery 6 Voltage (mV),Battery 6 Current (mA),Battery 6 Full Charge Energy (mAh)," +
                "Number of GPS Satellites,GPS Signal Strength (0-5),Uplink Signal Strength (%),Downlink Signal Strength (%),";
        // Ignis columns are added only when Ignis is enabled now, so rows must match this choice
        // for their columns to line up.
        if (StaticApp.getInstance().isIgnisEnabled()) {
            header += "Ignis Status,Ignis Temperature (C),Ignis Battery Voltage (V),Ignis Drop Count,";
        }
        header += "Drone Name,Drone Model Enum Name,Drone Model Display Name,Flight Controller Serial Number,Flight Controller Firmware Version,Remote Controller Name,Remote Controller Serial Number,Remote Controller Firmware Version,App Name,App Package Name,App Version\n";
    }
    private void startNewLogFile() {
        //Create file
        lastLogTime=System.currentTimeMillis();
        Date date= new Date(lastLogTime);
        // File names use local time down to the second; two starts in the same second map to the
        // same name and append to it, header included.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String dateText=sdf.format(date);
        directory.mkdirs();
        // Built from the same path strings as directory, so the file lands in the folder created
        // by the constructor.
        File file=new File(Environment.getExternalStorageDirectory().toString()+"/"+StaticApp.getStr(R.string.drone_amplified_directory)+"/"+StaticApp.getStr(R.string.flight_logs_directory), prefix+dateText+extension);

        openFileForLogging(file);
        // If opening failed, out is null and no header is written, leaving fileIsNew false.
        if (out != null) {
            //Write header
            out.write(header);
            out.flush();
            fileIsNew = true;
        }
    }
    private void closeLoggingFile() {
        if (out != null) {
            // PrintWriter.close closes the writers and stream beneath it; the closes below then
            // act only as a fallback, with their errors ignored.
            out.close();
            out = null;
        }
        if (bufferedWriter != null) {
            try {
                bufferedWriter.close();
            } catch (IOException e) {}
            bufferedWriter = null;
        }
        if (outputStreamWriter != null) {
            try {
                outputStreamWriter.close();
            } catch (IOException e) {}
            outputStreamWriter = null;
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {}
            fos = null;
        }
        if (currentLogFile != null) {
            // Registers the finished file with the media store so it becomes visible to other apps
            // and to USB file browsing.
            MediaScannerConnection.scanFile(StaticApp.getContext(),
                    new String[]{currentLogFile.getAbsolutePath()}, null,
                    null);
            currentLogFile = null;
            // Resetting here means any close, even one inside openFileForLogging, leaves
            // lastLogTime at 0 until it is set again.
            lastLogTime=0;
        }
        fileIsNew = false;
    }
    private void openFileForLogging(File file) {
        // Closing first ensures at most one file is open and that the previous file is scanned
        // before it is replaced.
        closeLoggingFile();

        currentLogFile=file;
        lastLogTime=System.currentTimeMillis();

        try {
            // Opens in append mode, so a resumed file keeps its earlier rows.
            fos = new FileOutputStream(file, true);
            outputStreamWriter = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            out = new PrintWriter(bufferedWriter);
        } catch (IOException e) {
            // Undoes the partial chain; this also clears currentLogFile, so the next
            // setLoggingState(true) will try a fresh file.
            closeLoggingFile();
        }
    }

    public void setLoggingState(boolean log) {
        if (!log) { //Stop logging
            closeLoggingFile();
        } else {
            // Example: rows stopped 3 minutes ago gives 180000 > 120000, so the current file is
            // closed and a new one started; after a 1-minute pause the same file continues.
            if (currentLogFile!=null&&System.currentTimeMillis()-lastLogTime>timeBreakBetweenLogs) {
                closeLoggingFile();
            }
            if (currentLogFile == null) { //Restart logging
                startNewLogFile();
            }
        }
    }
    public void noteState() {
        // Ordinary throttled row with no drop count.
        noteState(false);
    }
    // The app's flight logger is handed the drone it logs; the drone is the app's DJI link.
    public void setLoggingState(Drone drone, boolean log) {
        // The drone argument is not read; the call only forwards the logging state.
        setLoggingState(log);
    }
    public void noteState(Drone drone) {
        // Drone is not read; behaves exactly like noteState().
        noteState(false);
    }
    public void noteState(Drone drone, boolean noteDrop) {
        // Drone is not read; the drop flag is passed straight through.
        noteState(noteDrop);
    }
    public void noteState(boolean noteDrop) {
        // Does nothing while no file is open, so calls before setLoggingState(true) or after a
        // failed open are ignored.
        if (out != null) {
            long currentTime=System.currentTimeMillis();
            // Example: last row at 1000 ms, a call at 1050 ms gives 50 < 90 and is skipped, while
            // 1090 ms writes; a drop is always written regardless.
            if (noteDrop || currentTime-lastLogTime >= loggingPeriod) {
                lastLogTime=currentTime;

                DjiApiWrapper dji=DjiStaticApp.getInstance().djiApi;
                Ignis ignis=DjiStaticApp.getInstance().ignis;
                StringBuilder toPrint=new StringBuilder();

                toPrint.append(currentTime).append(',');
                toPrint.append(utc.format(new Date(currentTime))).append(',');
                toPrint.append(local.format(new Date(currentTime))).append(',');

                // Missing values still emit their comma, leaving an empty field so later columns
                // keep their position.
                if (dji.hasRelevantUasLocation()) {
                    toPrint.append(dji.getDroneLatitude());
                }
                toPrint.append(',');
                if (dji.hasRelevantUasLocation()) {
                    toPrint.append(dji.getDroneLongitude());
                }
                toPrint.append(',');

                if (dji.hasRelevantHomeLocation()) {
                    toPrint.append(dji.getHomeLatitude());
                }
                toPrint.append(',');
                if (dji.hasRelevantHomeLocation()) {
                    toPrint.append(dji.getHomeLongitude());
                }
                toPrint.append(',');

                if (!Double.isNaN(dji.altitude)) {
                    toPrint.append(dji.altitude);
                }
                toPrint.append(',');
                // Example: altitude 50 m above takeoff, home ground at 200 m and ground under the
                // drone at 180 m gives 50 + 200 - 180 = 70 m above ground.
                if (dji.hasRelevantHomeLocation() && dji.hasRelevantUasLocation() && !Double.isNaN(dji.altitude)) {
                    //Altitude above ground = altitude above takeoff + home elevation - ground elevation under the drone
                    double elevationOfReferenceLocation = StaticApp.getInstance().elevationMapManager.getHeight(dji.getHomeLatitude(), dji.getHomeLongitude());
                    double elevationOfDroneShadow = StaticApp.getInstance().elevationMapManager.getHeight(dji.getDroneLatitude(), dji.getDroneLongitude());
                    // If either elevation is unknown the field is left empty instead of writing
                    // NaN.
                    if (!Double.isNaN(elevationOfReferenceLocation) && !Double.isNaN(elevationOfDroneShadow)) {
                        toPrint.append(dji.altitude + elevationOfReferenceLocation - elevationOfDroneShadow);
                    }
                }
                toPrint.append(',');
                if (!Double.isNaN(dji.pitch)) {
                    toPrint.append(dji.pitch);
                }
                toPrint.append(',');
                if (!Double.isNaN(dji.roll)) {
                    toPrint.append(dji.roll);
                }
                toPrint.append(',');
                if (!Double.isNaN(dji.yaw)) {
                    toPrint.append(dji.yaw);
                }
                toPrint.append(',');
                if (!Double.isNaN(dji.velocityX)) {
                    toPrint.append(dji.velocityX);
                }
                toPrint.append(',');
                if (!Double.isNaN(dji.velocityY)) {
                    toPrint.append(dji.velocityY);
                }
                toPrint.append(',');
                if (!Double.isNaN(dji.velocityZ)) {
                    toPrint.append(dji.velocityZ);
                }
                toPrint.append(',');
                if (dji.goingHome) {
                    toPrint.append('1');
                } else {
                    toPrint.append('0');
                }
                toPrint.append(',');
                if (dji.isWaypointMissionExecuting()) {
                    toPrint.append('1');
                } else {
                    toPrint.append('0');
                }
                toPrint.append(',');

                // Always emits six battery slots of five fields each, matching the 30 battery
                // header columns; an absent battery fills its slot with five empty fields.
                for(int i=0; i<6; i++) {
                    if (i<dji.aircraftBatteries.size()) {
                        toPrint.append(dji.aircraftBatteries.get(i).energyPercentRemaining);
                        toPrint.append(',');
                        toPrint.append(dji.aircraftBatteries.get(i).batteryTemperature);
                        toPrint.append(',');
                        toPrint.append(dji.aircraftBatteries.get(i).voltage);
                        toPrint.append(',');
                        toPrint.append(dji.aircraftBatteries.get(i).currentDraw);
                        toPrint.append(',');
                        toPrint.append(dji.aircraftBatteries.get(i).fullChargeEnergy);
                        toPrint.append(',');
                    } else {
                        toPrint.append(",,,,,");
                    }
                }
                toPrint.append(dji.numGpsSatellites);
                toPrint.append(',');
                toPrint.append(dji.gpsSignalStrength);
                toPrint.append(',');

                toPrint.append(dji.uplinkAntennaPercent);
                toPrint.append(',');
                // No trailing comma here; each branch below adds the leading comma for its own
                // next field.
                toPrint.append(dji.downlinkAntennaPercent);

                // The first row after a header also fills the drone, controller and app columns;
                // later rows stop after the Ignis fields.
                if (fileIsNew) {
                    //Print the ignis info
                    if (StaticApp.getInstance().isIgnisEnabled()) {
                        toPrint.append(',');
                        toPrint.append(ignis.getStatus());
                        toPrint.append(',');
                        toPrint.append(ignis.getTemperatureCelsius());
                        toPrint.append(',');
                        toPrint.append(ignis.getBatteryVoltage());
                        toPrint.append(',');
                        // The drop count field still ends with a comma when empty, so the drone
                        // name lands in its own column.
                        if (noteDrop) {
                            toPrint.append(ignis.getDropCount());
                        }
                        toPrint.append(',');
                    } else {
                        // With Ignis disabled, one comma separates the downlink value from the
                        // drone name.
                        toPrint.append(',');
                    }

                    //Print the drone, remote controller and app info
                    String droneName=dji.getProductName();
                    // Only the product name is null-checked; other getters are appended as is, and
                    // StringBuilder writes a null String as the text null.
                    if (droneName!=null) {
                        toPrint.append(droneName);
                    }
                    toPrint.append(',');
                    toPrint.append(dji.getModelEnumName());
                    toPrint.append(',');
                    toPrint.append(dji.getModelDisplayName());
                    toPrint.append(',');
                    toPrint.append(dji.getFlightControllerSerialNumber());
                    toPrint.append(',');
                    toPrint.append(dji.getFlightControllerFirmwareVersion());
                    toPrint.append(',');
                    toPrint.append(dji.getRemoteControllerName());
                    toPrint.append(',');
                    toPrint.append(dji.getRemoteControllerSerialNumber());
                    toPrint.append(',');
                    toPrint.append(dji.getRemoteControllerFirmwareVersion());
                    toPrint.append(',');
                    toPrint.append(StaticApp.getInstance().appName);
                    toPrint.append(',');
                    toPrint.append(StaticApp.getInstance().packageName);
                    toPrint.append(',');
                    toPrint.append(StaticApp.getInstance().version);
                    toPrint.append('\n');

                    // Cleared after the first row so the device and app columns are written once
                    // per header.
                    fileIsNew = false;
                } else {
                    //Print the ignis info
                    if (StaticApp.getInstance().isIgnisEnabled()) {
                        toPrint.append(',');
                        toPrint.append(ignis.getStatus());
                        toPrint.append(',');
                        toPrint.append(ignis.getTemperatureCelsius());
                        toPrint.append(',');
                        toPrint.append(ignis.getBatteryVoltage());
                        // In later rows the drop count field, and its comma, appear only on drop
                        // rows, so other rows end after the voltage.
                        if (noteDrop) {
                            toPrint.append(',');
                            toPrint.append(ignis.getDropCount());
                        }
                        toPrint.append('\n');
                    } else {
                        toPrint.append('\n');
                    }
                }
                out.print(toPrint.toString());
                // Flushing each row pushes it out of the BufferedWriter into the file right away
                // rather than only on close.
                out.flush();
            }
        }
    }
}
