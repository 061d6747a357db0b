/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): an SDK error, a description. */
package dji.common.error;

public class DJIError {
    public static final DJIError COMMON_UNSUPPORTED = new DJIError("Not supported.");
    public static final DJIError COMMAND_NOT_SUPPORTED_IN_CURRENT_STATE = new DJIError("The command is not supported in current state.");

    private final String description;

    public DJIError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
