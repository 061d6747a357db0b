package com.garleno.sharedlibrary;

import com.garleno.sharedlibrary.geometry3d.Quaternion;
import com.garleno.sharedlibrary.geometry3d.Vec3;

// Camera specifications
public class CameraSpecs {
    // "Unknown camera": callers compare against it by identity
    public static CameraSpecs default_CameraSpecs = new CameraSpecs(0.0, 4000, 3000);

    /**
     * All FOV fields are in radians.
     */
    public int pixelsWide, pixelsHigh;      // In pixels
    public double aspectRatio;              // Ratio of horizontal side length to vertical side length in pixels
    public double horizontalFov;            // In radians
    public double verticalFov;
    public double diagonalFov;

    public CameraSpecs(double diagonalFovDegrees, int pixelsWide, int pixelsHigh) {
        this.pixelsWide = pixelsWide;
        this.pixelsHigh = pixelsHigh;
        // The cast avoids integer division. For example, 4000 / 3000 = 1.333.
        aspectRatio = pixelsWide/(double)pixelsHigh;
        // Angle of the image diagonal from the horizontal edge. For 4000×3000 it is about 0.6435
        // rad (36.87°).
        double diagonalRollAngle = Math.atan2(pixelsHigh, pixelsWide);
        // The given FOV is the diagonal FOV
        // To compute the other FOV's, we take the unit vector pointed in the (0,1,0) direction, and rotate it down and away from that direction
        // Start with unit vector
        Quaternion q = new Quaternion();
        Vec3 v = new Vec3(0.0, 1.0, 0.0);
        // Rotate it downward from horizontal so as to form a line which intersects the corner of the field-of-view
        q.initialize(0.0, 0.0, 1.0, -Math.PI/180*diagonalFovDegrees/2.0);
        q.rotate(v);
        // Now rotate the vector in the horizontal plane, so that it intersects one edge of the field-of-view
        q.initialize(0.0, 1.0, 0.0, -diagonalRollAngle);
        q.rotate(v);
        // Compute the horizontal and vertical FOV by getting the angles the vector makes with the positive y direction
        horizontalFov = 2.0*Math.atan2(v.x, v.y);
        // Derived from the same corner ray, so the horizontal and vertical FOVs follow the pixel
        // aspect ratio.
        verticalFov = 2.0*Math.atan2(v.z, v.y);
        // Convert FOV's from degrees to radians
        diagonalFov = (Math.PI/180.0)*(diagonalFovDegrees);
    }

    public static CameraSpecs fromHandVFov(double horizontalFovDegrees, double verticalFovDegrees, int pixelsWide, int pixelsHigh) {
        double horizontalFovRadians = Math.PI/180.0*horizontalFovDegrees;
        double verticalFovRadians = Math.PI/180.0*verticalFovDegrees;
        double aspectRatio = pixelsWide/(double)pixelsHigh;
        // First, compute diagFov, then create a CameraSpecs object (which will in turn set h and v fov)
        // Ray pierces the (x,1,z) plane at z = tan(vFov/2), x = tan(hFov/2)
        double x = Math.tan(horizontalFovRadians/2.0), z = Math.tan(verticalFovRadians/2.0), norm = Math.sqrt(x*x + z*z + 1);
        double unusedDiagonalFov = Math.acos(1.0/norm)*2.0;
        // Average two different methods of computing diag fov
        // Ray pierces the (w, h/w, 1) plane at (tan(hFov/2), tan(hFov/2)/aspectRatio)
        double pixelAspectRatio = (float)pixelsWide/(float)pixelsHigh;
        x = Math.tan(horizontalFovRadians/2.0);
        // Diagonal taken from hFov, assuming square pixels. For hFov 90° at 4:3, x = 1 and z =
        // 0.75, giving a diagonal of about 102.7°.
        z = x/pixelAspectRatio;
        norm = Math.sqrt(x*x + z*z + 1);
        double hDiagonalFov = Math.acos(1.0/norm)*2.0;
        z = Math.tan(verticalFovRadians/2.0);
        // The same diagonal taken from vFov. The result is averaged with the hFov estimate.
        x = z*pixelAspectRatio;
        norm = Math.sqrt(x*x + z*z + 1);
        double vDiagonalFov = Math.acos(1.0/norm)*2.0;
        double diagonalFovDegrees = (hDiagonalFov + vDiagonalFov)/2*180/Math.PI;
        // The constructor recomputes h and v FOV from this diagonal. If the inputs don't match the
        // pixel aspect, they can differ from the arguments.
        return new CameraSpecs(diagonalFovDegrees, pixelsWide, pixelsHigh);
    }

    // Update only the horizontal and vertical FOV's (after computing true horizontal and vertical FOV's for a camera)
    public void updateFov(double horizontalFovRadians, double verticalFovRadians) {
        // Set internal values for horizontal and vertical FOV
        horizontalFov = horizontalFovRadians;
        // Pixel counts and aspectRatio are left unchanged here.
        verticalFov = verticalFovRadians;
        // Update diagonal fov
        double x = Math.tan(horizontalFov/2.0), z = Math.tan(verticalFov/2.0), norm = Math.sqrt(x*x + z*z + 1);
        // Corner-ray angle. For h = v = 90°, norm = √3, giving a diagonal of about 109.5°.
        diagonalFov = Math.acos(1.0/norm)*2.0;
    }
}
