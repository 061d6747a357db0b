/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the stand-in aircraft: a flight controller, a remote controller and gimbals, with the batteries and cameras the run gives it. */
package dji.sdk.products;

import dji.common.product.Model;
import dji.sdk.base.BaseProduct;
import dji.sdk.base.DJIDiagnostics;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.remotecontroller.RemoteController;

import java.util.ArrayList;
import java.util.List;

public class Aircraft extends BaseProduct {
    private final FlightController flightController = new FlightController(this);
    private final RemoteController remoteController = new RemoteController();
    private final List<Gimbal> gimbals = new ArrayList<>();
    public DJIDiagnostics.DiagnosticsInformationCallback diagnosticsCallback;

    public Aircraft(Model model) {
        this.model = model;
        // The stub gives every model one gimbal, while the real aircraft lists the gimbals its
        // hardware has.
        gimbals.add(new Gimbal(0));
    }

    public FlightController getFlightController() { return flightController; }
    public RemoteController getRemoteController() { return remoteController; }
    public List<Gimbal> getGimbals() { return gimbals; }

    public void setDiagnosticsInformationCallback(DJIDiagnostics.DiagnosticsInformationCallback callback) {
        diagnosticsCallback = callback;
    }
}
