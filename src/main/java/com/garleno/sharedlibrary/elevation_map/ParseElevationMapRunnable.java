/*
 * Builds an elevation map for a latitude/longitude box from zipped tiles on external storage, and
 * passes it to the app's elevation map manager when run. getElevationMap normalizes the longitudes
 * and asks the manager for the south-west corners of the tiles the box touches. For each tile
 * whose coverage type calls for a file, and whose zip is present, it calls
 * getPartialElevationMapFromZip. That method unzips the archive into a temporary directory and
 * reads optional header values. It then works out which grid rows and columns fall inside the box,
 * reads only those 16-bit samples, and deletes the temporary directory. Each non-null result
 * becomes one rectangle in a shared ElevationMap.
 */
package com.garleno.sharedlibrary.elevation_map;

import android.os.Environment;
import android.util.Log;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Holds the requested box so that whatever executes this Runnable can process it later; the four
 * bounds are set only in the constructor.
 */
class ParseElevationMapRunnable implements Runnable {
    private static final String tag = "ElevationMap";
    private double northLatitude;
    private double westLongitude;
    private double southLatitude;
    private double eastLongitude;

    ParseElevationMapRunnable(double northLatitude, double westLongitude, double southLatitude, double eastLongitude) {
        this.northLatitude = northLatitude;
        this.westLongitude = westLongitude;
        this.southLatitude = southLatitude;
        this.eastLongitude = eastLongitude;
    }

    @Override
    public void run() {
        // The manager receives a map even when no tile produced data; in that case the
        // ElevationMap simply holds no rectangles.
        StaticApp.getInstance().elevationMapManager.setElevationMap(getElevationMap(northLatitude, westLongitude, southLatitude, eastLongitude));
    }

    /**
     * Extracts each archive entry below targetDirectory, creating parent directories as needed and
     * overwriting files of the same name. It throws on the first entry that cannot be placed or
     * written, and entries already extracted stay on disk.
     */
    private static void unzip(File zipFile, File targetDirectory) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            // The trailing separator makes the prefix test below match only paths inside the
            // directory, so a sibling such as ".../abc" is not accepted for a target ".../ab".
            String canonicalTarget = targetDirectory.getCanonicalPath() + File.separator;

            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                // Reject entries that would be written outside the target directory
                if (!file.getCanonicalPath().startsWith(canonicalTarget)) {
                    throw new IOException("Zip entry outside target directory: " + ze.getName());
                }
                // A file entry can arrive before any entry for its directory, so its parent
                // directory is created here as well.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                }
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so the next getNextEntry call carries on with the following entry.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Deletes depth-first, because a directory must be empty before delete can succeed. For a
     * plain file, listFiles returns null and only the delete runs. Only the result for the
     * top-level path is returned: failures of children are ignored, and any exception yields
     * false.
     */
    private static boolean deleteDirectory(File directoryToBeDeleted) {
        boolean result = false;
        try {
            File[] allContents = directoryToBeDeleted.listFiles();
            if (allContents != null) {
                for (File file : allContents) {
                    deleteDirectory(file);
                }
            }
            Log.d("Elevation", "Deleting " + directoryToBeDeleted.getName());
            result = directoryToBeDeleted.delete();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Reads the part of one tile archive that overlaps the requested box. dataNorthLatitude and
     * dataWestLongitude give the tile's north-west corner unless the header overrides them.
     * Returns null when nothing was extracted or no data file is found, when the box overlaps
     * fewer than two rows or columns, when a read falls short, or when an IOException or
     * RuntimeException is thrown.
     */
    private static RectangularElevationMap getPartialElevationMapFromZip(File zipfile, double northLatitude, double westLongitude, double southLatitude, double eastLongitude, int dataNorthLatitude, int dataWestLongitude) {
        BufferedReader br = null;
        FileInputStream fis = null;
        // Each archive gets its own folder under a hidden .temp directory, named after the zip
        // file with ".zip" removed.
        File destinationDir = new File( Environment.getExternalStorageDirectory().toString() + "/" + StaticApp.getStr(R.string.drone_amplified_directory) + "/.temp/" + zipfile.getName().replace(".zip", ""));
        try {
            unzip(zipfile, destinationDir);
            File[] files = destinationDir.listFiles();
            if (files != null) {
                Log.d(tag, "successfully unzipped file");
                File bilFile = null;
                File hdrFile = null;

                // If several files match, the last one listed wins. A .hgt file is read the same
                // way as a .bil file, but its samples are big-endian.
                for (int i = 0; i < files.length; ++i) {
                    String name = files[i].getName();
                    if (name.endsWith(".bil")) {
                        bilFile = files[i];
                    } else if (name.endsWith(".hdr")) {
                        hdrFile = files[i];
                    } else if (name.endsWith(".hgt")) {
                        bilFile = files[i];
                    }
                }

                if (bilFile != null) {
                    // Defaults used when there is no header file: a one-degree tile of 3601 x 3601
                    // samples, 1/3600 degree apart
                    int NROWS = 3601;
                    int NCOLS = 3601;
                    int NBANDS = 1;
                    int NODATA = -32767;
                    double XDIM = 1.0 / 3600;
                    double YDIM = 1.0 / 3600;
                    ByteOrder byteOrder = bilFile.getName().endsWith(".hgt") ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;

                    if (hdrFile != null) {
                        String line;
                        fis = new FileInputStream(hdrFile);
                        br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

                        // Only the first two whitespace-separated tokens of each line matter. Keys
                        // are matched case-sensitively, and unknown keys or lines with fewer than
                        // two tokens are ignored. A malformed number throws NumberFormatException,
                        // which the outer catch turns into a null result.
                        while ((line = br.readLine()) != null) {
                            StringTokenizer tokens = new StringTokenizer(line);
                            String token1 = tokens.hasMoreTokens() ? tokens.nextToken() : null;
                            String token2 = tokens.hasMoreTokens() ? tokens.nextToken() : null;
                            if (token1 != null && token2 != null) {
                                if (token1.equals("NROWS")) {
                                    NROWS = Integer.parseInt(token2);
                                    Log.d(tag, "NROWS = " + NROWS);
                                } else if (token1.equals("NCOLS")) {
                                    NCOLS = Integer.parseInt(token2);
                                    Log.d(tag, "NCOLS = " + NCOLS);
                                } else if (token1.equals("NBANDS")) {
                                    NBANDS = Integer.parseInt(token2);
                                    Log.d(tag, "NBANDS = " + NBANDS);
                                } else if (token1.equals("ULXMAP")) {
                                    // Corner coordinates are rounded to whole degrees, so the tile
                                    // bounds computed below stay integers.
                                    dataWestLongitude = (int) Math.round(Double.parseDouble(token2));
                                    Log.d(tag, "ULXMAP = " + dataWestLongitude);
                                } else if (token1.equals("ULYMAP")) {
                                    dataNorthLatitude = (int) Math.round(Double.parseDouble(token2));
                                    Log.d(tag, "ULYMAP = " + dataNorthLatitude);
                                } else if (token1.equals("XDIM")) {
                                    XDIM = Double.parseDouble(token2);
                                    Log.d(tag, "XDIM = " + XDIM);
                                } else if (token1.equals("YDIM")) {
                                    YDIM = Double.parseDouble(token2);
                                    Log.d(tag, "YDIM = " + YDIM);
                                } else if (token1.equals("NODATA")) {
                                    NODATA = Integer.parseInt(token2);
                                    Log.d(tag, "NODATA = " + NODATA);
                                }
                            }
                        }
                        // Closing here and clearing the references stops the finally block from
                        // closing them again, and frees fis for reuse with the data file.
                        br.close();
                        br = null;
                        fis.close();
                        fis = null;
                    }
                    // With the defaults, (3601 - 1) / 3600 rounds to one degree, so a tile whose
                    // north edge is 48 gets a south edge of 47; the east edge is found the same
                    // way.
                    int dataSouthLatitude = dataNorthLatitude - (int) Math.round((NROWS - 1) * YDIM);
                    int dataEastLongitude = dataWestLongitude + (int) Math.round((NCOLS - 1) * XDIM);
                    Log.d(tag, "North Latitude Bound: " + northLatitude + " \tSouth Latitude Bound: " + southLatitude);
                    Log.d(tag, "West Longitude Bound: " + westLongitude + " \tEast Longitude Bound: " + eastLongitude);
                    Log.d(tag, "Data North Latitude Bound: " + dataNorthLatitude + " \tData  South Latitude Bound: " + dataSouthLatitude);
                    Log.d(tag, "Data West Longitude Bound: " + dataWestLongitude + " \tData  East Longitude Bound: " + dataEastLongitude);

                    // The latitude range is negative because row numbers grow southward; dividing
                    // by it turns a drop in latitude into a rising row index.
                    double dataLatitudeRange = (dataSouthLatitude - dataNorthLatitude);
                    double dataLongitudeRange = (dataEastLongitude - dataWestLongitude);
                    // Example on the default grid with north edge 48: northLatitude 47.5 gives
                    // (47.5 - 48) * 3600 / -1 = 1800, and southLatitude 47.25 gives lastRow 2700.
                    // floor and ceil widen the window outward so the box stays covered, and the
                    // clamps keep it inside the grid.
                    int firstRow = (int) Math.round(Math.floor(((northLatitude - dataNorthLatitude) * (NROWS - 1)) / dataLatitudeRange));
                    if (firstRow < 0) {
                        firstRow = 0;
                    }
                    int lastRow = (int) Math.round(Math.ceil(((southLatitude - dataNorthLatitude) * (NROWS - 1)) / dataLatitudeRange));
                    if (lastRow > (NROWS - 1)) {
                        lastRow = (NROWS - 1);
                    }
                    // With west edge 11 and a range of 1, westLongitude 11.25 gives firstColumn
                    // 900, and eastLongitude 11.5 gives lastColumn 1800.
                    int firstColumn = (int) Math.round(Math.floor(((westLongitude - dataWestLongitude) * (NCOLS - 1)) / dataLongitudeRange));
                    if (firstColumn < 0) {
                        firstColumn = 0;
                    }
                    int lastColumn = (int) Math.round(Math.ceil(((eastLongitude - dataWestLongitude) * (NCOLS - 1)) / dataLongitudeRange));
                    if (lastColumn > (NCOLS - 1)) {
                        lastColumn = (NCOLS - 1);
                    }
                    Log.d(tag, "firstRow: " + firstRow + " lastRow: " + lastRow);
                    Log.d(tag, "firstColumn: " + firstColumn + " lastColumn: " + lastColumn);
                    // A box that misses the tile, or covers only a single row or column of it,
                    // ends with first >= last and yields no map.
                    if (firstRow >= lastRow || firstColumn >= lastColumn) {
                        Log.d(tag, "According to the header, this bil file doesn't actually cover the area");
                        return null;
                    } else {
                        RectangularElevationMap partialElevationMap = new RectangularElevationMap();
                        partialElevationMap.noData = NODATA;
                        // The stored bounds are those of the selected grid lines, which can lie
                        // slightly outside the requested box because of the outward rounding; in
                        // the example they are 47.5 to 47.25 and 11.25 to 11.5.
                        partialElevationMap.elevationsNorthLatitude = dataNorthLatitude + ((firstRow * dataLatitudeRange) / (NROWS - 1));
                        partialElevationMap.elevationsSouthLatitude = dataNorthLatitude + ((lastRow * dataLatitudeRange) / (NROWS - 1));
                        partialElevationMap.elevationsWestLongitude = dataWestLongitude + ((firstColumn * dataLongitudeRange) / (NCOLS - 1));
                        partialElevationMap.elevationsEastLongitude = dataWestLongitude + ((lastColumn * dataLongitudeRange) / (NCOLS - 1));
                        Log.d(tag, "Rows: " + firstRow + " (" + partialElevationMap.elevationsNorthLatitude + ") - " + lastRow + " (" + partialElevationMap.elevationsSouthLatitude + ") Columns: " + firstColumn + " (" + partialElevationMap.elevationsWestLongitude + ") - " + lastColumn + " (" + partialElevationMap.elevationsEastLongitude + ")");
                        partialElevationMap.elevations = new double[lastRow - firstRow + 1][lastColumn - firstColumn + 1];
                        int rowToReadData = 0;
                        boolean error = false;
                        // These start outside the range of any 16-bit sample, so the first valid
                        // sample replaces them; if every sample is NODATA, they keep these values.
                        partialElevationMap.lowestElevation = 1000000;
                        partialElevationMap.highestElevation = -1000000;
                        // Byte offsets into the band-interleaved 16-bit data
                        long numRowsBeforeFirstRow = firstRow;
                        long numColumnsBeforeFirstColumn = firstColumn;
                        long numBytesPerEntry = 2;
                        // A row holds NBANDS runs of NCOLS two-byte samples. Only the first band's
                        // run is read; the other bands are skipped as part of each row's tail.
                        long numBytesPerRow = ((long) NCOLS) * numBytesPerEntry * NBANDS;
                        long numColumnsAfterLastColumn = NCOLS - (partialElevationMap.elevations[0].length) - numColumnsBeforeFirstColumn;
                        long numBytesAtBeginningOfEachRow = numColumnsBeforeFirstColumn * numBytesPerEntry;
                        long numBytesAtEndOfEachRow = numColumnsAfterLastColumn * numBytesPerEntry + (NBANDS - 1) * NCOLS * numBytesPerEntry;
                        // Counts the whole rows before firstRow plus the leading columns of
                        // firstRow itself: 1800 * 7202 + 1800 bytes in the example.
                        long numBytesBeforeFirstRow = numRowsBeforeFirstRow * numBytesPerRow + numBytesAtBeginningOfEachRow;
                        // Example with NCOLS 3601, one band and columns 900 to 1800: 1800 bytes
                        // lead each row, 1802 are read and 3600 trail it, which adds up to the
                        // 7202-byte row. The gap skipped between rows is 3600 + 1800 = 5400.
                        long numBytesBetweenRows = numBytesAtEndOfEachRow + numBytesAtBeginningOfEachRow;
                        long numBytesInRow = (partialElevationMap.elevations[0].length) * numBytesPerEntry;
                        fis = new FileInputStream(bilFile);
                        try {
                            // Any shortfall from skip or read sets error, so the map is discarded
                            // rather than returned with unfilled rows.
                            long actually_skipped = fis.skip(numBytesBeforeFirstRow);
                            if (actually_skipped != numBytesBeforeFirstRow) {
                                Log.d("Elevation", "Unable to skip " + numBytesBeforeFirstRow + " bytes at the beginning of the file. Skipped " + actually_skipped);
                                error = true;
                            } else {
                                byte[] row = new byte[(int) numBytesInRow];
                                long bytes_read = fis.read(row);
                                if (bytes_read != row.length) {
                                    Log.d("Elevation", "Unable to read " + row.length + " bytes from the first row. Read " + bytes_read);
                                    error = true;
                                } else {
                                    // Samples are signed 16-bit values, widened to double. NODATA
                                    // values are stored unchanged but left out of the range.
                                    ByteBuffer bb = ByteBuffer.wrap(row).order(byteOrder);
                                    for (int column = 0; column < partialElevationMap.elevations[0].length; ++column) {
                                        // getShort advances the buffer by two bytes, so the
                                        // columns are filled in file order.
                                        partialElevationMap.elevations[rowToReadData][column] = bb.getShort();
                                        if (partialElevationMap.elevations[rowToReadData][column] != NODATA) {
                                            partialElevationMap.lowestElevation = Math.min(partialElevationMap.lowestElevation, partialElevationMap.elevations[rowToReadData][column]);
                                            partialElevationMap.highestElevation = Math.max(partialElevationMap.highestElevation, partialElevationMap.elevations[rowToReadData][column]);
                                        }
                                    }
                                    rowToReadData++;
                                }
                                // The first row is read on its own because no gap comes before it.
                                // Each later row skips the gap and then reads the same number of
                                // bytes into the reused buffer.
                                if (!error) {
                                    while (rowToReadData < partialElevationMap.elevations.length) {
                                        actually_skipped = fis.skip(numBytesBetweenRows);
                                        if (actually_skipped != numBytesBetweenRows) {
                                            Log.d("Elevation", "Unable to skip " + numBytesBetweenRows + " bytes between rows. Skipped " + actually_skipped);
                                            error = true;
                                            break;
                                        }
                                        bytes_read = fis.read(row);
                                        if (bytes_read != row.length) {
                                            Log.d("Elevation", "Unable to read " + row.length + " bytes from the row. Read " + bytes_read);
                                            error = true;
                                            break;
                                        }
                                        ByteBuffer bb = ByteBuffer.wrap(row).order(byteOrder);
                                        for (int column = 0; column < partialElevationMap.elevations[0].length; ++column) {
                                            partialElevationMap.elevations[rowToReadData][column] = bb.getShort();
                                            if (partialElevationMap.elevations[rowToReadData][column] == NODATA) {
                                                continue;
                                            }
                                            if (partialElevationMap.elevations[rowToReadData][column] < partialElevationMap.lowestElevation) {
                                                partialElevationMap.lowestElevation = partialElevationMap.elevations[rowToReadData][column];
                                            }
                                            if (partialElevationMap.elevations[rowToReadData][column] > partialElevationMap.highestElevation) {
                                                partialElevationMap.highestElevation = partialElevationMap.elevations[rowToReadData][column];
                                            }
                                        }
                                        rowToReadData++;
                                    }
                                }
                            }
                        } finally {
                            fis.close();
                        }
                        if (!error) {
                            return partialElevationMap;
                        }
                    }
                } else {
                    Log.d(tag, "zip file does not contain a .hdr file and a .bil file");
                }
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught as well, so a bad header value or an out-of-range index
            // ends in a logged null result instead of propagating into run.
            Log.e(tag, "Error reading bil.zip: " + Log.getStackTraceString(e));
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException closeError) {
                    Log.e(tag, "Error freeing BufferedReader: " + Log.getStackTraceString(closeError));
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException closeError) {
                    Log.e(tag, "Error freeing FileInputStream: " + Log.getStackTraceString(closeError));
                }
            }
            // This runs on early returns and on errors too, so the extracted files are removed
            // whichever way the method exits.
            deleteDirectory(destinationDir);
        }
        return null;
    }

    /**
     * Builds one ElevationMap from the tiles that touch the box. The result is never null but may
     * contain no rectangles. Latitudes are passed on unchanged.
     */
    private static ElevationMap getElevationMap(double northLatitude, double westLongitude, double southLatitude, double eastLongitude) {
        // Normalize longitudes into [-180, 180]
        while (westLongitude > 180) {
            westLongitude = westLongitude - 360;
        }
        while (westLongitude < -180) {
            westLongitude = westLongitude + 360;
        }
        while (eastLongitude > 180) {
            eastLongitude = eastLongitude - 360;
        }
        while (eastLongitude < -180) {
            eastLongitude = eastLongitude + 360;
        }

        ElevationMap elevationMap = new ElevationMap();

        // The arguments are passed in the order north, east, south, west. Each returned pair is a
        // tile's south-west corner, latitude first and longitude second.
        int[][] swCornerLatLngsOfSrtmFiles = ElevationMapManager.getSrtmElevationMapSwCornerLatLngs(northLatitude, eastLongitude, southLatitude, westLongitude);
        for (int iSrtmFile = 0; iSrtmFile < swCornerLatLngsOfSrtmFiles.length; ++iSrtmFile) {
            int swCornerLatitude = swCornerLatLngsOfSrtmFiles[iSrtmFile][0];
            int swCornerLongitude = swCornerLatLngsOfSrtmFiles[iSrtmFile][1];
            // Types 0 and 1 are only logged; any other value leads to a lookup of the tile's zip
            // file in the elevation maps directory.
            int coverageType = ElevationMapCoverage.coverageType(swCornerLatitude, swCornerLongitude);
            String fileName = ElevationMapManager.getBilZipFileName(swCornerLatitude, swCornerLongitude);
            if (coverageType == 0) {
                Log.d("Elevation", fileName + " is not covered");
            } else if (coverageType == 1) {
                Log.d("Elevation", fileName + " is in the ocean");
            } else {
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + StaticApp.getStr(R.string.drone_amplified_directory) + "/" + StaticApp.getStr(R.string.elevation_maps_directory) + "/" + fileName);
                if (file.exists()) {
                    Log.d("Elevation", fileName + " exists");
                    RectangularElevationMap partialElevationMap;
                    // The requested area crosses the antimeridian; shift one bound so the range is continuous
                    if (eastLongitude < westLongitude) {
                        // Example: west 179.5 and east -179.5. For a tile with a negative corner
                        // longitude such as -180, west becomes -180.5, so the box spans -180.5 to
                        // -179.5; for the tile at 179, east becomes 180.5 instead.
                        if (swCornerLongitude < 0) {
                            partialElevationMap = getPartialElevationMapFromZip(file, northLatitude, westLongitude - 360.0, southLatitude, eastLongitude, swCornerLatitude + 1, swCornerLongitude);
                        } else {
                            partialElevationMap = getPartialElevationMapFromZip(file, northLatitude, westLongitude, southLatitude, eastLongitude + 360.0, swCornerLatitude + 1, swCornerLongitude);
                        }
                    } else {
                        // swCornerLatitude + 1 is the tile's north edge, and it is used unless the
                        // header supplies ULYMAP.
                        partialElevationMap = getPartialElevationMapFromZip(file, northLatitude, westLongitude, southLatitude, eastLongitude, swCornerLatitude + 1, swCornerLongitude);
                    }
                    // Tiles with no overlap or with a read error add nothing to the map.
                    if (partialElevationMap != null) {
                        elevationMap.elevationMaps.add(partialElevationMap);
                    }
                } else {
                    Log.d("Elevation", fileName + " does not exist");
                }
            }
        }

        return elevationMap;
    }
}
