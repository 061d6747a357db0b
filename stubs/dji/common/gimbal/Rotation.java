/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): a gimbal rotation request. */
package dji.common.gimbal;

public class Rotation {
    public final RotationMode mode;
    public final float pitch, roll, yaw;
    public final double time;

    private Rotation(Builder builder) {
        mode = builder.mode;
        pitch = builder.pitch;
        roll = builder.roll;
        yaw = builder.yaw;
        time = builder.time;
    }

    public static final class Builder {
        private RotationMode mode = RotationMode.RELATIVE_ANGLE;
        /**
         * Unset axes stay 0 in this stub, while the SDK marks them with Rotation.NO_ROTATION so
         * that they are left alone.
         */
        private float pitch, roll, yaw;
        private double time;

        public Builder mode(RotationMode mode) { this.mode = mode; return this; }
        public Builder pitch(float pitch) { this.pitch = pitch; return this; }
        public Builder roll(float roll) { this.roll = roll; return this; }
        public Builder yaw(float yaw) { this.yaw = yaw; return this; }
        public Builder time(double time) { this.time = time; return this; }
        public Rotation build() { return new Rotation(this); }
    }
}
