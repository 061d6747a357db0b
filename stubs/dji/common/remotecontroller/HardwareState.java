/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the switches, buttons and dials of the remote controller. */
package dji.common.remotecontroller;

public class HardwareState {
    private final FlightModeSwitch flightModeSwitch;
    private final Button c1Button, c2Button;
    private final int leftDial;

    /**
     * The SDK's state holds many more controls; only these exist in this stub.
     */
    public HardwareState(FlightModeSwitch flightModeSwitch, Button c1Button, Button c2Button, int leftDial) {
        this.flightModeSwitch = flightModeSwitch;
        this.c1Button = c1Button;
        this.c2Button = c2Button;
        this.leftDial = leftDial;
    }

    public enum FlightModeSwitch { POSITION_ONE, POSITION_TWO, POSITION_THREE }

    public static class Button {
        private final boolean clicked;

        public Button(boolean clicked) {
            this.clicked = clicked;
        }

        public boolean isClicked() { return clicked; }
    }

    public interface HardwareStateCallback {
        void onUpdate(HardwareState state);
    }

    public FlightModeSwitch getFlightModeSwitch() { return flightModeSwitch; }
    public Button getC1Button() { return c1Button; }
    public Button getC2Button() { return c2Button; }
    public int getLeftDial() { return leftDial; }
}
