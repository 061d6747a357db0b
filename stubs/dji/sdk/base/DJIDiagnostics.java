/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): a diagnostic message of the aircraft. */
package dji.sdk.base;

import java.util.List;

public class DJIDiagnostics {
    public final String reason;

    public DJIDiagnostics(String reason) {
        this.reason = reason;
    }

    public interface DiagnosticsInformationCallback {
        void onUpdate(List<DJIDiagnostics> diagnostics);
    }
}
