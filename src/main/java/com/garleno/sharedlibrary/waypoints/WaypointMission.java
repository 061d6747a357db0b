/*
 * Keeps waypoint missions as JSON files in a missions folder on external storage, and turns each
 * one into a list entry with a title, a short date and a 256-pixel path icon. createNewMission
 * copies the caller's waypoints, names the file from the current time, writes it with writeJson
 * and only then builds the summary. getWaypointMissions lists the folder and parses each file
 * through loadFromFile, dropping any file that fails. Both paths end in generateSummary, which
 * reads waypoints and lastModified, so those must be filled in first. remove deletes the file
 * found by the same folder path and filename.
 */
package com.garleno.sharedlibrary.waypoints;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.geometry2d.Point;
import com.garleno.sharedlibrary.maps.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class WaypointMission
{
    /**
     * Bare file name, not a path; writeJson and remove join it to the missions folder each time
     * they run.
     */
    String filename;
    /**
     * Milliseconds since the epoch; the summary's date text is made from it. It holds the creation
     * time for new missions and the file's modification time for loaded ones.
     */
    long lastModified = 0;

    LatLng referenceLocation;
    double referenceLocationElevation = Double.NaN; //This is optional. For reference. Can be NaN.

    /**
     * Kept in flight order; each segment in the icon joins an entry to the one before it.
     */
    ArrayList<WaypointMissionWaypoint> waypoints = new ArrayList<>();

    class WaypointMissionWaypoint
    {
        LatLng location;
        double altitude;
        /**
         * Describes the segment leading into this waypoint from the previous one, so the first
         * waypoint's value draws nothing.
         */
        boolean previousSegmentActivated;
    }

    String title;
    String description;
    Bitmap icon;

    private WaypointMission()
    {

    }

    /**
     * Writes the file before building the summary. The list date comes from the same timestamp
     * used in the file name. Returns null when the file could not be written.
     */
    static WaypointMission createNewMission(LatLng referenceLocation, double referenceAltitudeAgl, ArrayList<WaypointInfo> waypoints)
    {
        WaypointMission mission = new WaypointMission();

        long time = System.currentTimeMillis();
        Date date = new Date(time);
        // Second precision: two missions created in the same second get the same file name, and
        // the later write replaces the earlier file. HH is the 24-hour clock, so 2:05:09 PM
        // formats its time part as 14_05_09.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String formattedDate = sdf.format(date);
        mission.filename = "mission_"+formattedDate+".json";
        mission.lastModified = time;

        // referenceLocationElevation is left NaN here, so files written by this path carry no
        // ref_elevation key.
        mission.referenceLocation = referenceLocation;

        //Waypoints
        for(int i=0; i<waypoints.size(); i++)
        {
            // Inner class, so each waypoint is created through the mission instance that owns it.
            WaypointMissionWaypoint wp = mission.new WaypointMissionWaypoint();
            wp.location = waypoints.get(i).position;
            wp.altitude = waypoints.get(i).altitude;
            wp.previousSegmentActivated = waypoints.get(i).activated;
            mission.waypoints.add(wp);
        }

        // A write failure returns null before the summary is built, so callers never get a mission
        // that writeJson reported as unwritten.
        if(!mission.writeJson())
        {
            return null;
        }

        mission.generateSummary();

        return mission;
    }

    //From file
    static WaypointMission loadFromFile(File f)
    {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        JsonReader reader = null;

        WaypointMission ret = new WaypointMission();
        ret.filename = f.getName();
        // Starts at (0,0) so a file without ref_lat or ref_lng still yields a non-null reference
        // location.
        ret.referenceLocation = new LatLng(0,0);
        // The file's own time, not a stored JSON field, drives the date shown in the list.
        ret.lastModified = f.lastModified();

        try
        {
            fis = new FileInputStream(f);
            isr = new InputStreamReader(fis, "UTF-8");
            reader = new JsonReader(isr);
            //Entire thing should be surrouned by {}
            reader.beginObject();
            while(reader.hasNext())
            {
                String name = reader.nextName();
                // Keys are matched by name, so their order in the file does not matter, and
                // unknown keys are skipped so extra fields don't stop parsing.
                if(name.equals("waypoints"))
                {
                    reader.beginArray();
                    while(reader.hasNext())
                    {
                        reader.beginObject();
                        WaypointMissionWaypoint waypoint = ret.new WaypointMissionWaypoint();
                        // Missing lat, lng or alt keys leave 0, and a missing
                        // previous_segment_active leaves false.
                        waypoint.location = new LatLng(0,0);
                        while(reader.hasNext())
                        {
                            String name2 = reader.nextName();
                            if(name2.equals("lat"))
                            {
                                waypoint.location.latitude = reader.nextDouble();
                            }
                            else if(name2.equals("lng"))
                            {
                                waypoint.location.longitude = reader.nextDouble();
                            }
                            else if(name2.equals("alt"))
                            {
                                waypoint.altitude = reader.nextDouble();
                            }
                            else if(name2.equals("previous_segment_active"))
                            {
                                waypoint.previousSegmentActivated = reader.nextBoolean();
                            }
                            else
                            {
                                reader.skipValue();
                            }
                        }
                        ret.waypoints.add(waypoint);
                        reader.endObject();
                    }
                    reader.endArray();
                }
                else if(name.equals("ref_lat"))
                {
                    ret.referenceLocation.latitude = reader.nextDouble();
                }
                else if(name.equals("ref_lng"))
                {
                    ret.referenceLocation.longitude = reader.nextDouble();
                }
                else if(name.equals("ref_elevation"))
                {
                    ret.referenceLocationElevation = reader.nextDouble();
                }
                else
                {
                    reader.skipValue();
                }
            }
            reader.endObject();

            ret.generateSummary();

            return ret;
        }
        catch(Exception e)
        {
            // Any parse or I/O error, such as malformed JSON or a value of the wrong type, returns
            // null; getWaypointMissions relies on this to leave such files out.
            Log.e("Load WP Json", e.toString());

            return null;
        }
        finally
        {
            try
            {
                // Closes the outermost wrapper that was created, which also covers the streams
                // under it; a close failure is ignored because the mission has already been built
                // or discarded.
                if(reader != null)
                {
                    reader.close();
                    isr.close();
                    fis.close();
                }
                else if(isr != null)
                {
                    isr.close();
                    fis.close();
                }
                else if(fis != null)
                {
                    fis.close();
                }
            }
            catch (IOException e)
            {

            }
        }
    }

    /**
     * Overwrites any existing file with this name. Failures are logged, and false is returned.
     */
    boolean writeJson()
    {
        // Same path expression as in remove and getWaypointMissions; all three must stay in step
        // or files written here won't be listed or deleted.
        String missionsDirectoryPath = Environment.getExternalStorageDirectory().toString()+"/"+StaticApp.getStr(R.string.drone_amplified_directory)+"/"+StaticApp.getStr(R.string.missions_directory);
        File missionsDirectory = new File(missionsDirectoryPath);
        if(!missionsDirectory.exists())
        {
            // The mkdirs result is not checked; if the folder still doesn't exist, the
            // FileOutputStream below throws and the catch leaves written false.
            missionsDirectory.mkdirs();
        }

        String missionFilePath = missionsDirectoryPath+"/"+filename;
        File missionFile = new File(missionFilePath);

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        JsonWriter writer = null;
        boolean written = false;
        try
        {
            // Opening the stream truncates any existing file with this name.
            fos = new FileOutputStream(missionFile);
            osw = new OutputStreamWriter(fos, "UTF-8");
            writer = new JsonWriter(osw);

            writer.setIndent("\t");

            writer.beginObject();

            writer.name("ref_lat").value(referenceLocation.latitude);
            writer.name("ref_lng").value(referenceLocation.longitude);
            // Elevation is written only when set, matching loadFromFile's NaN default when the key
            // is absent.
            if(!Double.isNaN(referenceLocationElevation))
            {
                writer.name("ref_elevation").value(referenceLocationElevation);
            }

            writer.name("waypoints");
            writer.beginArray();
            for(int i=0; i<waypoints.size(); i++)
            {
                writer.beginObject();
                writer.name("lat").value(waypoints.get(i).location.latitude);
                writer.name("lng").value(waypoints.get(i).location.longitude);
                writer.name("alt").value(waypoints.get(i).altitude);
                writer.name("previous_segment_active").value(waypoints.get(i).previousSegmentActivated);
                writer.endObject();
            }
            writer.endArray();

            writer.endObject();
            // Set only after the closing brace is emitted, so any exception earlier leaves the
            // result false.
            written = true;
        }
        catch(Exception e)
        {
            Log.e("Save WP Json", e.toString());
        }
        finally
        {
            try
            {
                // Closing the JsonWriter first flushes its buffered text through the writer below
                // it; a failure here clears written because the data may not have reached the
                // file.
                if(writer != null)
                {
                    writer.close();
                    osw.close();
                    fos.close();
                }
                else if(osw != null)
                {
                    osw.close();
                    fos.close();
                }
                else if(fos != null)
                {
                    fos.close();
                }
            }
            catch (IOException e)
            {
                written = false;
            }
        }
        //Let the media scanner index the file
        MediaScannerConnection.scanFile(StaticApp.getContext(), new String[]{missionFile.getAbsolutePath()}, null, null);
        return written;
    }

    void remove()
    {
        String missionsDirectoryPath = Environment.getExternalStorageDirectory().toString()+"/"+StaticApp.getStr(R.string.drone_amplified_directory)+"/"+StaticApp.getStr(R.string.missions_directory);
        String missionFilePath = missionsDirectoryPath+"/"+filename;
        File missionFile = new File(missionFilePath);
        // The delete result is ignored, so callers are not told whether a file was removed.
        missionFile.delete();
    }

    static ArrayList<WaypointMission> getWaypointMissions()
    {
        ArrayList<WaypointMission> ret = new ArrayList<>();

        String missionsDirectoryPath = Environment.getExternalStorageDirectory().toString()+"/"+StaticApp.getStr(R.string.drone_amplified_directory)+"/"+StaticApp.getStr(R.string.missions_directory);
        File missionsDirectory = new File(missionsDirectoryPath);

        // Every entry in the folder is tried, and anything that is not readable mission JSON is
        // dropped by the null check below.
        File[] missionFiles = missionsDirectory.listFiles();
        if(missionFiles != null) //I.e. if the directory exists
        {
            for(int f=0; f<missionFiles.length; f++)
            {
                WaypointMission mission = WaypointMission.loadFromFile(missionFiles[f]);
                if(mission != null)
                {
                    ret.add(mission);
                }
            }
        }

        return ret;
    }

    private void generateSummary()
    {
        // Icon edge in pixels; the scale below fits the path into size - 2 pixels.
        int size = 256;

        Date date = new Date(lastModified);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

        description = dateFormat.format(date);
        // Title is the localized mission_description string with the waypoint count as its
        // argument.
        title = StaticApp.getStr(R.string.mission_description, waypoints.size());

        icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);

        //Figure out how many meters are being represented
        double minLatitude = 1000000.0;
        double maxLatitude = -1000000.0;
        double minLongitude = 1000000.0;
        double maxLongitude = -1000000.0;

        for(int i=0; i<waypoints.size(); i++)
        {
            LatLng latLng = waypoints.get(i).location;
            if(latLng.latitude < minLatitude)
            {
                minLatitude = latLng.latitude;
            }
            if(latLng.latitude > maxLatitude)
            {
                maxLatitude = latLng.latitude;
            }

            if(latLng.longitude < minLongitude)
            {
                minLongitude = latLng.longitude;
            }
            if(latLng.longitude > maxLongitude)
            {
                maxLongitude = latLng.longitude;
            }
        }

        //Only draw when the bounds were set by at least one waypoint
        if(maxLatitude < 1000000.0 && minLatitude > -1000000.0
                && maxLongitude < 1000000.0 && minLongitude > -1000000.0)

        {

            // Midpoint of the bounding box, used as the origin for the meter conversion.
            double centerLatitude = (maxLatitude + minLatitude) / 2.0;
            double centerLongitude = (maxLongitude + minLongitude) / 2.0;

            LatLngToMeters lltm = new LatLngToMeters(centerLatitude, centerLongitude);

            double minX = lltm.x(minLongitude);
            double maxX = lltm.x(maxLongitude);
            double minY = lltm.y(minLatitude);
            double maxY = lltm.y(maxLatitude);

            double metersEastWest = maxX - minX;
            double metersNorthSouth = maxY - minY;
            float pixelsPerMeter;
            // Scale fits the longer side into size - 2 pixels. Example: spans of 500 m east-west
            // and 200 m north-south give 254 / 500 = 0.508 pixels per meter, so a point with x =
            // 250 lands at 250 × 0.508 + 128 = 255.
            if (metersEastWest > metersNorthSouth) {
                pixelsPerMeter = ((float) size - 2) / (float) metersEastWest;
            } else {
                pixelsPerMeter = ((float) size - 2) / (float) metersNorthSouth;
            }

            // One Path and Paint per segment so that each can take its own color; with fewer than
            // two waypoints nothing is drawn.
            for (int i = 1; i < waypoints.size(); i++)
            {
                Path polylinePath = new Path();

                Point xy = lltm.xy(waypoints.get(i - 1).location);
                xy.x = xy.x * pixelsPerMeter + (float) size / 2;
                // Canvas y grows downward, so y is negated to put larger y values nearer the top;
                // adding size / 2 moves the origin to the icon's middle.
                xy.y = -xy.y * pixelsPerMeter + (float) size / 2;
                polylinePath.moveTo((float) xy.x, (float) xy.y);

                xy = lltm.xy(waypoints.get(i).location);
                xy.x = xy.x * pixelsPerMeter + (float) size / 2;
                xy.y = -xy.y * pixelsPerMeter + (float) size / 2;
                polylinePath.lineTo((float) xy.x, (float) xy.y);

                Paint polylinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Yellow marks segments whose end waypoint has previousSegmentActivated set, blue
                // the rest.
                if (waypoints.get(i).previousSegmentActivated)
                {
                    polylinePaint.setColor(Color.YELLOW);
                }
                else
                {
                    polylinePaint.setColor(Color.BLUE);
                }
                polylinePaint.setStyle(Paint.Style.STROKE);
                polylinePaint.setStrokeWidth(1f);
                canvas.drawPath(polylinePath, polylinePaint);
            }
        }
    }

    //For the UI.
    private boolean expanded = false;
    /**
     * Read and set by the adapter's row click listener; binding shows buttons from the adapter's
     * expandedMission index rather than from this flag.
     */
    boolean isExpanded()
    {
        return expanded;
    }
    void expand()
    {
        expanded = true;
    }
    void minimize()
    {
        expanded = false;
    }
}
