/*
 * Builds a rotation quaternion from an axis and an angle and applies it to vectors in place; a new
 * instance is the identity until initialize is called.
 */
package com.garleno.sharedlibrary.geometry3d;

/** A unit quaternion for rotations by the right-hand rule. */
public class Quaternion {
    public double w = 1.0, x, y, z;

    /** Rotation by angle (radians) about the axis (ax, ay, az), which need not be normalised. */
    public void initialize(double ax, double ay, double az, double angle) {
        double norm = Math.sqrt(ax * ax + ay * ay + az * az);
        // Dividing by the norm makes the axis a unit vector: axis (0, 0, 2) with angle π/2 gives w
        // = z ≈ 0.7071 and x = y = 0.
        double s = Math.sin(angle / 2.0) / norm;
        w = Math.cos(angle / 2.0);
        x = ax * s;
        y = ay * s;
        z = az * s;
    }

    /** Rotates v in place: v' = q v q*. */
    public void rotate(Vec3 v) {
        // t = 2 (q.xyz × v); v' = v + w t + q.xyz × t
        double tx = 2.0 * (y * v.z - z * v.y);
        double ty = 2.0 * (z * v.x - x * v.z);
        double tz = 2.0 * (x * v.y - y * v.x);
        double rx = v.x + w * tx + (y * tz - z * ty);
        double ry = v.y + w * ty + (z * tx - x * tz);
        double rz = v.z + w * tz + (x * ty - y * tx);
        // The results are held in temporaries because each formula reads all of v. With the
        // quaternion above, (1, 0, 0) becomes (0, 1, 0).
        v.x = rx;
        v.y = ry;
        v.z = rz;
    }
}
