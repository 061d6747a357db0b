/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): a product and its parts; the run gives it batteries and cameras. */
package dji.sdk.base;

import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.sdk.airlink.AirLink;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProduct {
    protected Model model;
    public String name = "";
    public boolean connected = false;
    /**
     * The SDK fills the parts from the aircraft; here they are whatever callers add.
     */
    public final List<Battery> batteries = new ArrayList<>();
    public final List<Camera> cameras = new ArrayList<>();
    protected final AirLink airLink = new AirLink();

    public Model getModel() { return model; }
    public boolean isConnected() { return connected; }
    public List<Battery> getBatteries() { return batteries; }
    public List<Camera> getCameras() { return cameras; }
    public AirLink getAirLink() { return airLink; }

    public void getName(CommonCallbacks.CompletionCallbackWith<String> callback) {
        BaseComponent.answerWith(callback, name);
    }
}
