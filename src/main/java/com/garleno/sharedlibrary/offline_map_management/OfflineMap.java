/*
 * Wraps one stored offline map region and turns its stored JSON metadata and bounds into display
 * text: a title built from the map style and centre point, a description with area and detail
 * level, and a link to any matching tile download. Row views are handed in by the bind methods and
 * kept in fields, so later refreshes can update them. Refreshing the elevation download status
 * asks the elevation map manager about the region's bounds, then recalculates elevation coverage,
 * so both texts update together.
 */
package com.garleno.sharedlibrary.offline_map_management;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.elevation_map.ElevationMapDownloadStatus;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionDefinition;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import org.json.JSONObject;

import static com.garleno.sharedlibrary.StaticApp.getInstance;
import static com.garleno.sharedlibrary.StaticApp.getStr;
import static com.garleno.sharedlibrary.units.LatLngFormatter.formatLat;
import static com.garleno.sharedlibrary.units.LatLngFormatter.formatLng;

public class OfflineMap {
    public static final String JSON_CHARSET = "UTF-8";
    public static final String JSON_FIELD_REGION_NAME = "FIELD_REGION_NAME";
    public static final String JSON_FIELD_STYLE = "FIELD_STYLE";
    public static final String JSON_FIELD_CREATION_TIME = "FIELD_CREATION_TIME";

    /**
     * Used as-is when the metadata lacks a style field; creationTime likewise stays 0, and it is
     * also the key for the download lookup.
     */
    int mapStyle = 2;
    String title;
    String description;
    OfflineRegion region;
    boolean deleting = false;
    OfflineMapDownload download = null;
    long creationTime;
    private int elevationMapCoverage;

    public OfflineMap(OfflineRegion region) {
        String regionName = null;
        //Get the region name
        try {
            byte[] metadata;
            metadata = region.getMetadata();
            // Any failure in decoding or parsing the metadata, including a malformed JSON
            // document, is caught below and yields the unknown-region name built from the region
            // id.
            String json = new String(metadata, JSON_CHARSET);
            JSONObject obj = new JSONObject(json);
            if (obj.has(JSON_FIELD_REGION_NAME)) {
                regionName = obj.getString(JSON_FIELD_REGION_NAME);
            }
            if (obj.has(JSON_FIELD_STYLE)) {
                mapStyle = obj.getInt(JSON_FIELD_STYLE);
            }
            if (obj.has(JSON_FIELD_CREATION_TIME)) {
                creationTime = obj.getLong(JSON_FIELD_CREATION_TIME);
            }
            if (regionName == null || regionName.equals("")) {
                regionName = StaticApp.getStr(R.string.format_unknown_region_name,region.getID());
            }
        } catch (Exception e) {
            regionName = StaticApp.getStr(R.string.format_unknown_region_name,region.getID());
        }

        OfflineRegionDefinition definition = region.getDefinition();
        LatLngBounds bounds = definition.getBounds();
        String style = getStr(R.string.unknown); //Used when the stored style matches none of the known styles
        // Stored style codes map to names: 0 satellite streets, 1 outdoors, 2 satellite, 3
        // streets; any other value keeps the unknown text.
        if (mapStyle == 2) {
            style = getStr(R.string.mapbox_satellite);
        } else if (mapStyle == 0) {
            style = getStr(R.string.mapbox_satellite_streets);
        } else if (mapStyle == 3) {
            style = getStr(R.string.mapbox_streets);
        } else if (mapStyle == 1) {
            style = getStr(R.string.mapbox_outdoors);
        }
        // Area feeds the description only; the title uses the style name and the formatted
        // latitude and longitude of the bounds' centre.
        double area = getArea(bounds);

        title = getStr(R.string.format_region_name, style, formatLat(bounds.getCenter().getLatitude()),formatLng(bounds.getCenter().getLongitude()));

        if (definition instanceof OfflineTilePyramidRegionDefinition) {
            OfflineTilePyramidRegionDefinition tileDefinition = (OfflineTilePyramidRegionDefinition) definition;
            // A tile pyramid reaching zoom 19 or more gets the HD description, so max zoom 18
            // gives SD. Non-pyramid definitions always get SD.
            if (tileDefinition.getMaxZoom() >= 19) {
                description = getStr(R.string.format_map_description_size_hd, getInstance().unitFormatter.formatArea(area));
            } else {
                description = getStr(R.string.format_map_description_size_sd, getInstance().unitFormatter.formatArea(area));
            }
        } else {
            description = getStr(R.string.format_map_description_size_sd, getInstance().unitFormatter.formatArea(area));
        }
        this.region = region;

        // Set last, after region, so the row adapter can show tile progress when this lookup finds
        // a download.
        download = getInstance().offlineMapDownloadManager.getDownload(creationTime);
    }

    /**
     * Projects with the southwest corner as origin, then multiplies the x offset of the east edge
     * by the y offset of the north edge to get a rectangle area.
     */
    private static double getArea(LatLngBounds bounds) {
        LatLngToMeters projection = new LatLngToMeters(bounds.getSouthWest().getLatitude(), bounds.getSouthWest().getLongitude());
        double x = projection.x(bounds.getSouthEast().getLongitude());
        double y = projection.y(bounds.getNorthWest().getLatitude());
        double result = x * y;
        return result;
    }


    private TextView elevationMapCoverageTextView = null;

    /**
     * Coverage starts at 0 until a recalculation runs, so binding before any refresh shows the
     * no-elevation-data text.
     */
    void bindElevationMapCoverage(TextView elevationMapCoverageTextView) {
        this.elevationMapCoverageTextView = elevationMapCoverageTextView;

        //Display the current value of elevation map coverage
        displayElevationMapCoverage();
    }

    /**
     * Does nothing until a view is bound. Codes are 0 none, 1 partial, and anything else full.
     */
    private void displayElevationMapCoverage() {
        if (elevationMapCoverageTextView != null) {
            if (elevationMapCoverage == 0) {
                elevationMapCoverageTextView.setText(getStr(R.string.no_elevation_data));
            } else if (elevationMapCoverage == 1) {
                elevationMapCoverageTextView.setText(getStr(R.string.partial_elevation_data));
            } else { //FULL_COVERAGE
                elevationMapCoverageTextView.setText(getStr(R.string.full_elevation_data));
            }
        }
    }

    private void recalculateElevationMapCoverage() {
        OfflineRegionDefinition definition = region.getDefinition();
        LatLngBounds bounds = definition.getBounds();
        // Bounds are passed in north, east, south, west order, the same order used for the
        // download progress query.
        elevationMapCoverage = getInstance().elevationMapManager.getElevationMapCoverage(bounds.getLatNorth(), bounds.getLonEast(), bounds.getLatSouth(), bounds.getLonWest());

        //Display the current value of elevation map coverage
        displayElevationMapCoverage();
    }


    private TextView elevationMapDownloadStatusTextView = null;
    private ProgressBar elevationMapDownloadProgressProgressBar = null;

    void bindElevationMapDownload(TextView elevationMapDownloadMessageTextView, ProgressBar elevationMapDownloadProgressProgressBar) {
        this.elevationMapDownloadStatusTextView = elevationMapDownloadMessageTextView;
        this.elevationMapDownloadProgressProgressBar = elevationMapDownloadProgressProgressBar;

        //Display the current value of elevation map download progress
        redisplayElevationMapDownloadStatus();
    }

    /**
     * The status query runs even when no views are bound, and the coverage recalculation at the
     * end always runs, so coverage stays current either way.
     */
    void redisplayElevationMapDownloadStatus() {
        //Get the current progress from the model
        LatLngBounds bounds = region.getDefinition().getBounds();
        ElevationMapDownloadStatus status = getInstance().elevationMapManager.getElevationMapDownloadProgress(bounds.getLatNorth(), bounds.getLonEast(), bounds.getLatSouth(), bounds.getLonWest());
        if (elevationMapDownloadStatusTextView != null && elevationMapDownloadProgressProgressBar != null) {
            //Set the latest progress
            if (status.status != null) {
                elevationMapDownloadStatusTextView.setText(status.status);
                elevationMapDownloadStatusTextView.setVisibility(View.VISIBLE);
                if (status.downloading) {
                    elevationMapDownloadProgressProgressBar.setVisibility(View.VISIBLE);
                    if (status.indeterminate) {
                        elevationMapDownloadProgressProgressBar.setIndeterminate(true);
                    } else {
                        elevationMapDownloadProgressProgressBar.setIndeterminate(false);
                        // Progress is scaled per thousand: for example 250 of 1000 bytes gives
                        // (250 × 1000) / 1000 = 250. The multiplication is done in long before the
                        // cast, which keeps large byte counts from overflowing int.
                        elevationMapDownloadProgressProgressBar.setProgress((int) ((status.downloadedBytes * 1000L) / status.totalBytes));
                    }
                } else {
                    // The message stays visible when not downloading, so a finished or failed
                    // status text remains on screen without a bar.
                    elevationMapDownloadProgressProgressBar.setVisibility(View.GONE);
                }
            } else {
                elevationMapDownloadStatusTextView.setVisibility(View.GONE);
                elevationMapDownloadProgressProgressBar.setVisibility(View.GONE);
            }
        }

        //Display the current value of elevation map coverage
        recalculateElevationMapCoverage();
    }
}
