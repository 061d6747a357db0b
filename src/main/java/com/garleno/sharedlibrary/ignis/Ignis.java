/*
 * Holds an app-side model of a dropper device as an abstract subclass of MapAnnotation. Incoming
 * packets in a CircularByteBuffer are decoded into many status, fault and version fields. Operator
 * actions are forwarded to a shared CommandPacket, and the decoded state is turned into localized
 * status text. The status-type-2 and information-type-3 parsers set ignisType to 1, and the
 * status-type-5 and information-type-6 parsers set it to 2; each successful parse also writes that
 * number to the app preferences as the control interface. That type then picks the battery limits,
 * the minimum dropping period and the sections of the status report. Stopping reasons fall in
 * three bands (normal below 96, abnormal 96 to 159, hard error from 160), which drive the stop
 * classifiers and the messages.
 */
package com.garleno.sharedlibrary.ignis;

import android.util.Log;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.CircularByteBuffer;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.maps.MapAnnotation;

/**
 * Subclasses must supply setDroppingPeriod; dropGroup relies on it. The parse methods are
 * protected and return whether the packet was long enough (and, for information packets, well
 * formed) to be applied.
 */
public abstract class Ignis extends MapAnnotation {
    public static final int ONBOARD_SDK_ACTIVATION_SUCCESS = 0;
    /**
     * Equal to the 0xFFFF starting value of onboardSdkActivationResult, so the report says "no
     * result" until an information packet supplies a code.
     */
    public static final int ONBOARD_SDK_ACTIVATION_NO_RESULT = 65535;

    /**
     * Codes 1 through 8 each get their own message in buildStatusString. Any other value except 0
     * and 65535 is shown as an unknown failure with its number.
     */
    public static final int ONBOARD_SDK_ACTIVATON_INVALID_PARAMETERS = 1;
    public static final int ONBOARD_SDK_ACTIVATON_CANNOT_RECOGNIZE_ENCRYPTED_PACKET = 2;
    public static final int ONBOARD_SDK_ACTIVATON_NEW_DEVICE_CONNECT_ASSISTANT = 3;
    public static final int ONBOARD_SDK_ACTIVATON_NO_RESPONSE_FROM_ASSISTANT = 4;
    public static final int ONBOARD_SDK_ACTIVATON_ASSISTANT_COULD_NOT_CONNECT_TO_INTERNET = 5;
    public static final int ONBOARD_SDK_ACTIVATON_REJECTED_BY_DJI_SERVER = 6;
    public static final int ONBOARD_SDK_ACTIVATON_AUTHORIZATION_LEVEL_INSUFFICIENT = 7;
    public static final int ONBOARD_SDK_ACTIVATON_WRONG_SDK_VERSION = 8;

    /**
     * The stop codes are grouped by range, not by exact value. Any stoppingReason below
     * DROPPER_STOP_ABNORMAL_BASE_ADDRESS (96) counts as a normal stop in isNormalStop.
     */
    static final int DROPPER_STOP_NORMAL_BASE_ADDRESS = 0;
    static final int DROPPER_STOP_NORMAL_CONSOLE = 1;
    static final int DROPPER_STOP_NORMAL_REACHED_TARGET = 2;
    static final int DROPPER_STOP_NORMAL_DJI_COMMANDED = 3;
    static final int DROPPER_STOP_NORMAL_DRONEVOLT_COMMANDED = 4;
    static final int DROPPER_STOP_NORMAL_APP_DISARMED = 5;
    static final int DROPPER_STOP_NORMAL_CONTROLLER_DISARMED = 6;
    static final int DROPPER_STOP_NORMAL_APP_COMMANDED = 7;
    static final int DROPPER_STOP_NORMAL_BUTTON_ON_IGNIS_COMMANDED = 8;

    /**
     * Codes from 96 up to 159 are abnormal stops. getStatusTempIndependent maps each one listed
     * here to its own message and any other value in the band to a generic "unknown abnormal
     * stop".
     */
    static final int DROPPER_STOP_ABNORMAL_BASE_ADDRESS = 96;
    static final int DROPPER_STOP_ABNORMAL_LOST_DRONE_PWM_GENERIC = 97;
    static final int DROPPER_STOP_ABNORMAL_LOST_DRONE_DATA = 98;
    static final int DROPPER_STOP_ABNORMAL_DRONE_MODE_WRONG = 99;
    static final int DROPPER_STOP_ABNORMAL_DRONEVOLT_EMERG_RELEASE_NOT_HOMED = 100;
    static final int DROPPER_STOP_ABNORMAL_DRONEVOLT_DROP_SWITCH_NOT_HOMED = 101;
    static final int DROPPER_STOP_ABNORMAL_BATTERY_LOW = 102;
    static final int DROPPER_STOP_ABNORMAL_COMMS_TIMEOUT_GENERIC = 103;
    static final int DROPPER_STOP_ABNORMAL_HATCH_TIMEOUT = 104;
    static final int DROPPER_STOP_ABNORMAL_APP_DISARMED_TIMEOUT = 105;
    static final int DROPPER_STOP_ABNORMAL_CONTROLLER_DISARMED_TIMEOUT = 106;
    static final int DROPPER_STOP_ABNORMAL_DRONE_DISCONNECTED = 107;
    static final int DROPPER_STOP_ABNORMAL_COMMS_TIMEOUT_PUNCTURE = 108;
    static final int DROPPER_STOP_ABNORMAL_COMMS_TIMEOUT_FLUID_A = 109;
    static final int DROPPER_STOP_ABNORMAL_COMMS_TIMEOUT_FLUID_B = 110;
    static final int DROPPER_STOP_ABNORMAL_LOST_PWM_0 = 111;
    static final int DROPPER_STOP_ABNORMAL_LOST_PWM_1 = 112;
    static final int DROPPER_STOP_ABNORMAL_LOST_PWM_2 = 113;
    static final int DROPPER_STOP_ABNORMAL_LOST_PWM_3 = 114;
    static final int DROPPER_STOP_ABNORMAL_LOST_PWM_4 = 115;
    static final int DROPPER_STOP_ABNORMAL_EMERGENCY_RELEASE_SWITCH_1_NOT_ARMED = 116;
    static final int DROPPER_STOP_ABNORMAL_EMERGENCY_RELEASE_SWITCH_2_NOT_ARMED = 117;
    static final int DROPPER_STOP_ABNORMAL_COMMS_TIMEOUT_WITH_ATMEL = 118;
    static final int DROPPER_STOP_ABNORMAL_MOSFET_OFF = 119;
    static final int DROPPER_STOP_ABNORMAL_HALL_A_FAR_CALIBRATION_ERROR = 120;
    static final int DROPPER_STOP_ABNORMAL_HALL_A_NEAR_CALIBRATION_ERROR = 121;
    static final int DROPPER_STOP_ABNORMAL_HALL_B_FAR_CALIBRATION_ERROR = 123;
    static final int DROPPER_STOP_ABNORMAL_HALL_B_NEAR_CALIBRATION_ERROR = 122;

    /**
     * Codes of 160 and above are hard errors. They make isHardErrorStop and isConditionRed true,
     * and in short type-2 status packets they also set unableToStartDropping.
     */
    static final int DROPPER_STOP_HARD_ERROR_BASE_ADDRESS = 160;
    /**
     * A device report of 161 is narrowed by parseIgnisStatusPacketType2 to 163, 164 or 165 when a
     * motor's error flag shows which motor timed out.
     */
    static final int DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_GENERIC = 161;
    static final int DROPPER_STOP_HARD_ERROR_EMERGENCY_RELEASE = 162;
    static final int DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_PUNCTURE = 163;
    static final int DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_FLUID_A = 164;
    static final int DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_FLUID_B = 165;
    static final int DROPPER_STOP_HARD_ERROR_OVER_CURRENT_DURING_CALIBRATION = 166;

    /**
     * Only compared with disarmReason, to pick the message shown when faultAppDisarmed is set. Any
     * value other than 0 or 1 falls back to the geofence text.
     */
    protected static int DISARMED_BECAUSE_FLYING_OUTSIDE_GEOFENCE = 0;
    protected static int DISARMED_BECAUSE_STOPPED_RECEIVING_STATUS = 1;

    /**
     * actualCommandPacketPeriod copies this value once, at construction. Later changes to
     * commandPacketPeriod do not reach it unless another assignment is made.
     */
    public long commandPacketPeriod = 90;
    public long actualCommandPacketPeriod = commandPacketPeriod;

    /**
     * Overwritten by every successful status parse. Its starting value of 0 falls in the normal
     * band, so no stop is reported before the first status.
     */
    protected int stoppingReason = 0;

    /**
     * getParsingProblem delegates to this object.
     */
    protected GarleNoProtocol garleNoProtocol = new GarleNoProtocol();

    /**
     * isConnected compares the current time with this value. Because it starts at 0, the device
     * reads as disconnected until a receive time in milliseconds is stored here.
     */
    public long lastTimeReceivedStatus = 0;
    public long lastTimeReceivedInfo = 0;

    /**
     * Shared target for every command method below (arm, drop, fill, purge and the rest). The
     * status parsers also adjust its injection amounts when the device echoes them back.
     */
    protected CommandPacket commandPacket = new CommandPacket();

    /**
     * Set to the wall-clock time in milliseconds when the object is built.
     */
    public long timeDroppingStarted = System.currentTimeMillis();

    protected int numRecordedDrops = 100000000;
    protected int numRecordedInjections = 100000000;

    public int numCallsToParseAndProcessPacket = 0;

        // Copy of received data for parsing.
    protected CircularByteBuffer dataCopy = new CircularByteBuffer();

    /**
     * Starts at 0xFFFF, the same value as ONBOARD_SDK_ACTIVATION_NO_RESULT. Only the information
     * parsers replace it, with an unsigned 16-bit value from bytes 13 and 14.
     */
    int onboardSdkActivationResult = 0xFFFF;

    /**
     * Stays -1 until an information packet is parsed. After that it holds the unsigned 32-bit
     * value at bytes 5 to 8.
     */
    long lifetimeInjections = -1;

    /**
     * Four version bytes from bytes 9 to 12 of an information packet. All four are forced to 0
     * when the first of those bytes is 0xFF.
     */
    int droneProtocolVersionA = 0;
    int droneProtocolVersionB = 0;
    int droneProtocolVersionC = 0;
    int droneProtocolVersionD = 0;

    /**
     * The eight strings here are filled only by parseIgnisInformationPacketType3, in this order.
     * parseIgnisInformationPacketType6 empties them.
     */
    String mainBoardFirmwareVersion = "";
    String mainBoardProgrammingDateTime = "";
    String punctureBoardFirmwareVersion = "";
    String punctureBoardProgrammingDateTime = "";
    String injectorABoardFirmwareVersion = "";
    String injectorABoardProgrammingDateTime = "";
    String injectorBBoardFirmwareVersion = "";
    String injectorBBoardProgrammingDateTime = "";

    /**
     * Filled only by parseIgnisInformationPacketType6, from its four strings.
     * parseIgnisInformationPacketType3 empties them, so only one family of version strings is ever
     * non-empty.
     */
    String tiProcessorFirmwareVersion = "";
    String tiProcessorProgrammingDateTime = "";
    String atmelProcessorFirmwareVersion = "";
    String atmelProcessorProgrammingDateTime = "";

    /**
     * 0 until the first successful parse, 1 or 2 after. Type 0 falls to the non-1 branch in the
     * battery and period getters, and buildStatusString omits its type-specific sections.
     */
    protected int ignisType = 0;

    /**
     * Scratch buffers reused by both information parsers to avoid allocating per packet. Type 3
     * uses all eight and type 6 only the first four. A failed parse can leave partial text here,
     * but that text is copied to fields only on success.
     */
    StringBuilder stringBuilders[] = new StringBuilder[8];

    /**
     * Fills every slot of stringBuilders, because the information parsers call setLength on them
     * without null checks.
     */
    public Ignis() {
        stringBuilders[0] = new StringBuilder();
        stringBuilders[1] = new StringBuilder();
        stringBuilders[2] = new StringBuilder();
        stringBuilders[3] = new StringBuilder();
        stringBuilders[4] = new StringBuilder();
        stringBuilders[5] = new StringBuilder();
        stringBuilders[6] = new StringBuilder();
        stringBuilders[7] = new StringBuilder();
    }

    /**
     * Returns whatever GarleNoProtocol last recorded. This class never writes it.
     */
    public String getParsingProblem() {
        return garleNoProtocol.getParsingProblem();
    }

    /**
     * Connected means a status time stored within the last 3000 ms. For example, a status stored
     * 2500 ms ago gives true, and one stored 3001 ms ago gives false.
     */
    public boolean isConnected() {
        return System.currentTimeMillis() - lastTimeReceivedStatus <= 3000;
    }

    protected boolean notifiedDisconnection = true;

    protected long lastTimeCommandPacketSent = 0;

    /**
     * Chooses between the geofence and lost-connection wording when the device reports the app
     * side as disarmed.
     */
    protected int disarmReason = DISARMED_BECAUSE_STOPPED_RECEIVING_STATUS;
    public int oldNumCallsToParseAndProcessPacket = 0;

    /**
     * Recomputed by each status parse from the master target mode: anything other than 0 counts as
     * dropping.
     */
    protected boolean isDropping = false;
    boolean isFilling = false;
    protected int dropCount = 0;
    protected int dropCountAtTakeoff = 0;
    protected int injectionCount = 0;
    double batteryVoltage = 0;
    /**
     * 0xFF means no amount reported yet. increaseInjectionAmount treats 254 and above as invalid,
     * so the starting value never takes part in its maximum. Values are hundredths of a
     * millilitre, shown divided by 100.
     */
    int injectionAmountA = 0xFF;
    int injectionAmountB = 0xFF;
    int punctureHz = 0;
    int fluidAHz = 0;
    int fluidBHz = 0;
    /**
     * Byte.MIN_VALUE marks "unknown" for knowsTemperature. A real reading of -128 from the signed
     * byte is therefore also shown as unknown.
     */
    int temperature = Byte.MIN_VALUE;

    /**
     * Set from device data by each status parse. canStartDropping and isConditionYellow read it.
     */
    private boolean unableToStartDropping = false;

    /**
     * The fault flags are rewritten on every successful status parse. Each one maps to a message
     * in getStatusTempIndependent and buildStatusString.
     */
    private boolean faultOvervoltage = false;
    private boolean faultEmergencyReleaseOverCurrent = false;
    private boolean faultIdleOverCurrent = false;
    private boolean faultIdleOverCurrentPuncture = false;
    private boolean faultOverCurrentDuringCalibration = false;
    private boolean faultHallBFarCalibrationError = false;
    private boolean faultHallBNearCalibrationError = false;
    private boolean faultHallANearCalibrationError = false;
    private boolean faultHallAFarCalibrationError = false;
    private boolean faultMosfetOff = false;
    private boolean faultAbnormalCommunicationWithAtmel = false;

    private boolean faultEmergencyReleaseS2NotArmed = false;
    private boolean faultEmergencyReleaseS1NotArmed = false;
    private boolean faultEmergencyReleaseTriggered = false;
    private boolean faultInjectorBMotorMoveTimeout = false;
    private boolean faultInjectorAMotorMoveTimeout = false;
    private boolean faultPunctureMotorMoveTimeout = false;
    private boolean faultDroneDisconnected = false;

    private boolean faultWrongDroneMode = false;
    private boolean faultControllerDataTimeout = false;
    private boolean faultPwm4Invalid = false;
    private boolean faultPwm3Invalid = false;
    private boolean faultPwm2Invalid = false;
    private boolean faultPwm1Invalid = false;
    private boolean faultPwm0Invalid = false;
    private boolean faultInjectorBMotorBoardTimeout = false;
    private boolean faultInjectorAMotorBoardTimeout = false;
    private boolean faultPunctureMotorBoardTimeout = false;
    private boolean faultAppTimeout = false;
    private boolean faultAppDisarmed = false;
    private boolean faultControlBarTimeout = false;
    private boolean faultControlBarDisarmed = false;
    private boolean faultLowBattery = false;
    /**
     * Set only by the type-5 parse and cleared by the type-2 parse. The status texts in this class
     * do not read them.
     */
    private boolean statusDidNotReachHallBFar = false;
    private boolean statusDidNotReachHallBNear = false;
    private boolean statusDidNotReachHallAFar = false;
    private boolean statusDidNotReachHallANear = false;

    /**
     * Decodes the longer status layout, which starts at byte 5 with an arming-state byte. Packets
     * with a length byte of 55 to 57 use the older form, where faults are derived from arming bits
     * and the stopping reason. Packets of 58 and above carry four fault-flag bytes at bytes 51 to
     * 54. A packet that is too short changes nothing and returns false.
     */
    protected boolean parseIgnisStatusPacketType2(CircularByteBuffer dataCopy) {
        // Byte 1 holds the packet length that gates both the minimum size and the short-or-long
        // fault layout.
        int packetLength = dataCopy.getU8(1);
        boolean justParsed = false;
        if (packetLength >= 55) {
                // Status fields start at byte 5.
            int index = 5;

                // Dropping and injection numbers greater than 32767 are encoded as negative numbers.
            int dropCountA, dropCountB, injectedCountA, injectedCountB;
            int targetModeMaster, targetModeFluidMotorA, targetModeFluidMotorB;
            int errorFlagsPunctureMotor, errorFlagsFluidMotorA, errorFlagsFluidMotorB;

            // Byte map: 5 arming state, 6 stopping reason, 7–14 four signed 16-bit counts, 15
            // battery, 16–17 injection amounts, 18–26 duty, heartbeat and motor error bytes, 27–37
            // mode and analog bytes, 38–49 six signed 16-bit values, 50 temperature.
            int armingState = dataCopy.getU8(index);
            index++;
            stoppingReason = dataCopy.getU8(index);
            index++;
            // Drop count A plus drop count B gives dropCount, and the two injected counts give
            // injectionCount. The sums use the signed values as read.
            dropCountA = dataCopy.getS16(index);
            index += 2;
            dropCountB = dataCopy.getS16(index);
            index += 2;
            injectedCountA = dataCopy.getS16(index);
            index += 2;
            injectedCountB = dataCopy.getS16(index);
            index += 2;
            // The battery byte is in tenths of a volt. For example, 126 becomes 12.6 V.
            batteryVoltage = dataCopy.getU8(index) / 10.0;
            index++;
            injectionAmountA = dataCopy.getU8(index);
            index++;
            injectionAmountB = dataCopy.getU8(index);
            index++;
            // Once the device reports the same amount the app commanded, that side of the command
            // packet is set to -1. Each side is checked on its own.
            if (injectionAmountA == commandPacket.getCommandedInjectionAmountA())
                commandPacket.setInjectionAmountA(-1);
            if (injectionAmountB == commandPacket.getCommandedInjectionAmountB())
                commandPacket.setInjectionAmountB(-1);
            // Each field must be read in its wire order and width, even when it is kept only as a
            // local. Otherwise every later offset, including the fault bytes at 51 onward, would
            // be misread.
            int dutyCycle1 = dataCopy.getU8(index);
            index++;
            int dutyCycle2 = dataCopy.getU8(index);
            index++;
            int dutyCycle3 = dataCopy.getU8(index);
            index++;
            punctureHz = dataCopy.getU8(index);
            index++;
            fluidAHz = dataCopy.getU8(index);
            index++;
            fluidBHz = dataCopy.getU8(index);
            index++;
            errorFlagsPunctureMotor = dataCopy.getU8(index);
            index++;
            errorFlagsFluidMotorA = dataCopy.getU8(index);
            index++;
            errorFlagsFluidMotorB = dataCopy.getU8(index);
            index++;
            int lastCommandedAction = dataCopy.getU8(index);
            index++;
            int executedIndex = dataCopy.getU8(index);
            index++;
            targetModeMaster = dataCopy.getU8(index);
            index++;
            int offTargetCount = dataCopy.getU8(index);
            index++;
            targetModeFluidMotorA = dataCopy.getU8(index);
            index++;
            targetModeFluidMotorB = dataCopy.getU8(index);
            index++;
            int analogCommand1 = dataCopy.getU8(index);
            index++;
            int analogCommand2 = dataCopy.getU8(index);
            index++;
            int analogCommand3 = dataCopy.getU8(index);
            index++;
            int analogCommand4 = dataCopy.getU8(index);
            index++;
            int analogCommand5 = dataCopy.getU8(index);
            index++;
            int pwmUDuty = dataCopy.getS16(index);
            index += 2;
            int pwmBDuty = dataCopy.getS16(index);
            index += 2;
            int pwmCDuty = dataCopy.getS16(index);
            index += 2;
            int pwmDDuty = dataCopy.getS16(index);
            index += 2;
            int pwmADuty = dataCopy.getS16(index);
            index += 2;
            int timeSinceZeroCrossing = dataCopy.getS16(index);
            index += 2;
            // Byte 50 is a signed Celsius reading. It is the only temperature source for type-1
            // devices.
            int mastercomTempCelius = dataCopy.getS8(index);
            index++;

            temperature = mastercomTempCelius;

            // Lowering dropCountAtTakeoff when the new total falls below it keeps
            // getDropCountThisFlight from going negative after the device's counters drop. For
            // example, a takeoff mark of 40 and a new count of 5 move the mark to 5.
            dropCount = dropCountA + dropCountB;

            if (dropCount < dropCountAtTakeoff)
                dropCountAtTakeoff = dropCount;

            injectionCount = injectedCountA + injectedCountB;

            final int TARGET_MODE_MASTER_STOP_SAFE = 0;
            final int TARGET_MODE_FLUID_FILL = 82;
            // Mode 82 on either fluid motor counts as filling. Dropping and filling are tracked
            // separately, so both can be true.
            isDropping = (targetModeMaster != TARGET_MODE_MASTER_STOP_SAFE);
            isFilling = targetModeFluidMotorA == TARGET_MODE_FLUID_FILL || targetModeFluidMotorB == TARGET_MODE_FLUID_FILL;

                // If the status reports a generic move timeout, try to figure out
                // which motor actually caused it.
            if (stoppingReason == DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_GENERIC) {
                // Bit 0 of each motor's error byte is checked in the order puncture, fluid A,
                // fluid B, and the first one set wins. If none is set, the code stays at the
                // generic 161.
                if ((errorFlagsPunctureMotor & 0x01) != 0) {
                    stoppingReason = DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_PUNCTURE;
                } else if ((errorFlagsFluidMotorA & 0x01) != 0) {
                    stoppingReason = DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_FLUID_A;
                } else if ((errorFlagsFluidMotorB & 0x01) != 0) {
                    stoppingReason = DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_FLUID_B;
                }
            }

            // These flags exist only in the type-5 layout. Clearing them here stops values from an
            // earlier type-5 packet from lingering.
            faultOvervoltage = false;
            faultEmergencyReleaseOverCurrent = false;
            faultIdleOverCurrent = false;
            faultIdleOverCurrentPuncture = false;
            faultOverCurrentDuringCalibration = false;
            faultHallBFarCalibrationError = false;
            faultHallBNearCalibrationError = false;
            faultHallANearCalibrationError = false;
            faultHallAFarCalibrationError = false;
            statusDidNotReachHallBFar = false;
            statusDidNotReachHallBNear = false;
            statusDidNotReachHallAFar = false;
            statusDidNotReachHallANear = false;

            faultMosfetOff = false;
            faultAbnormalCommunicationWithAtmel = false;

            // Below 58 bytes the fault-flag bytes are absent, so most flags are cleared and a few
            // are inferred instead.
            if (packetLength < 58) {
                faultEmergencyReleaseS2NotArmed = false;
                faultEmergencyReleaseS1NotArmed = false;
                // Inferred from the stop code alone: 162 counts as a triggered emergency release.
                faultEmergencyReleaseTriggered = stoppingReason == DROPPER_STOP_HARD_ERROR_EMERGENCY_RELEASE;
                faultInjectorBMotorMoveTimeout = false;
                faultInjectorAMotorMoveTimeout = false;
                faultPunctureMotorMoveTimeout = false;
                faultDroneDisconnected = false;

                faultWrongDroneMode = false;
                faultControllerDataTimeout = false;
                faultPwm4Invalid = false;
                faultPwm3Invalid = false;
                faultPwm2Invalid = false;
                faultPwm1Invalid = false;
                faultPwm0Invalid = false;
                faultInjectorBMotorBoardTimeout = false;
                faultInjectorAMotorBoardTimeout = false;
                faultPunctureMotorBoardTimeout = false;
                faultAppTimeout = false;
                // A clear bit 0x02 in the arming byte means app-side disarmed, and a clear bit
                // 0x04 means control-bar disarmed. For example, 0x06 marks both armed, and 0x02
                // leaves the control bar disarmed.
                faultAppDisarmed = (armingState & 2) == 0;
                faultControlBarTimeout = false;
                faultControlBarDisarmed = (armingState & 4) == 0;

                // Uses a fixed 11.0 V threshold on the decoded voltage. For example, 10.9 V is
                // low.
                faultLowBattery = batteryVoltage < 11.0;
                // Dropping is blocked if either side is disarmed or the stop code is a hard error.
                // For example, arming byte 0x06 with stop code 3 leaves dropping allowed.
                unableToStartDropping = faultAppDisarmed || faultControlBarDisarmed || stoppingReason >= DROPPER_STOP_HARD_ERROR_BASE_ADDRESS;
            } else {
                // Byte 51: only bit 0x80 is used, as the device's own "unable to start dropping"
                // flag.
                int errorFlags = dataCopy.getU8(index);
                index++;
                unableToStartDropping = (errorFlags & 0x80) != 0;
                // Byte 52 holds the emergency-release switches, the triggered flag and the three
                // motor move timeouts.
                errorFlags = dataCopy.getU8(index);
                index++;
                faultEmergencyReleaseS2NotArmed = ((errorFlags & 0x20) != 0);
                faultEmergencyReleaseS1NotArmed = ((errorFlags & 0x10) != 0);
                faultEmergencyReleaseTriggered = ((errorFlags & 0x08) != 0);
                faultInjectorBMotorMoveTimeout = ((errorFlags & 0x04) != 0);
                faultInjectorAMotorMoveTimeout = ((errorFlags & 0x02) != 0);
                faultPunctureMotorMoveTimeout = ((errorFlags & 0x01) != 0);
                // Byte 53 holds drone-link faults and one bit per PWM input, 0 to 4.
                errorFlags = dataCopy.getU8(index);
                index++;
                faultDroneDisconnected = (errorFlags & 0x80) != 0;
                faultWrongDroneMode = (errorFlags & 0x40) != 0;
                faultControllerDataTimeout = (errorFlags & 0x20) != 0;
                faultPwm4Invalid = (errorFlags & 0x10) != 0;
                faultPwm3Invalid = (errorFlags & 0x08) != 0;
                faultPwm2Invalid = (errorFlags & 0x04) != 0;
                faultPwm1Invalid = (errorFlags & 0x02) != 0;
                faultPwm0Invalid = (errorFlags & 0x01) != 0;
                // Byte 54 holds board communication timeouts, app and control-bar state, and low
                // battery.
                errorFlags = dataCopy.getU8(index);
                index++;
                faultInjectorBMotorBoardTimeout = (errorFlags & 0x80) != 0;
                faultInjectorAMotorBoardTimeout = (errorFlags & 0x40) != 0;
                faultPunctureMotorBoardTimeout = (errorFlags & 0x20) != 0;
                faultAppTimeout = (errorFlags & 0x10) != 0;
                faultAppDisarmed = (errorFlags & 0x08) != 0;
                faultControlBarTimeout = (errorFlags & 0x04) != 0;
                faultControlBarDisarmed = (errorFlags & 0x02) != 0;
                faultLowBattery = (errorFlags & 0x01) != 0;
            }

            ignisType = 1;

                // Set the control interface to match the detected Ignis type.
            StaticApp.getInstance().preferences.setIgnisControlInterface(1);
            // Reached only when the length check passed. The type and the preference are updated
            // before returning.
            justParsed = true;
        }

        return justParsed;
    }

    /**
     * Decodes the shorter status layout, which starts with the stopping reason at byte 5 and
     * always carries six fault-flag bytes. A packet whose length byte is below 34 changes nothing
     * and returns false.
     */
    protected boolean parseIgnisStatusPacketType5(CircularByteBuffer dataCopy) {
        int packetLength = dataCopy.getU8(1);

        final int TARGET_MODE_MASTER_STOP_SAFE = 0;

        boolean justParsed = false;
        // The fields read below end at byte 31, so the 34-byte minimum covers every read.
        if (packetLength >= 34) {
                // Status fields start at byte 5.
            int index = 5;

            int dropCountA, dropCountB, injectedCountA, injectedCountB;
            int targetModeMaster;

            // Byte map: 5 stop code, 6–13 four signed 16-bit counts, 14 battery, 15 injection
            // amount, 16 master mode, 17–20 two signed 16-bit values, 21–23 signed temperature and
            // ranger bytes, 24–31 flags and zero-crossing bytes.
            stoppingReason = dataCopy.getU8(index);
            index++;
            dropCountA = dataCopy.getS16(index);
            index += 2;
            dropCountB = dataCopy.getS16(index);
            index += 2;
            injectedCountA = dataCopy.getS16(index);
            index += 2;
            injectedCountB = dataCopy.getS16(index);
            index += 2;
            batteryVoltage = dataCopy.getU8(index) / 10.0;
            index++;
            // This layout has a single amount byte, copied to both sides. Both echo checks below
            // compare against the same value.
            injectionAmountA = injectionAmountB = dataCopy.getU8(index);
            index++;
            if (injectionAmountA == commandPacket.getCommandedInjectionAmountA())
                commandPacket.setInjectionAmountA(-1);
            if (injectionAmountB == commandPacket.getCommandedInjectionAmountB())
                commandPacket.setInjectionAmountB(-1);

            // Only zero versus non-zero matters, as in the type-2 parse.
            targetModeMaster = dataCopy.getU8(index);
            index++;

            // These locals are read only to keep the offsets aligned for the temperature and flag
            // bytes that follow.
            int remainingVerticalDrop = dataCopy.getS16(index);
            index += 2;
            int timeRemainingDeciSec = dataCopy.getS16(index);
            index += 2;

            int irTemperature = dataCopy.getS8(index);
            index++;
            int ranger1 = dataCopy.getS8(index);
            index++;
            int ranger2 = dataCopy.getS8(index);
            index++;

            // Byte 21, the signed IR reading, becomes the temperature used for the
            // high-temperature checks.
            temperature = irTemperature;

            // Unlike the type-2 parse, the takeoff mark is not adjusted here.
            // getDropCountThisFlight applies the same lowering when it is read.
            dropCount = dropCountA + dropCountB;
            injectionCount = injectedCountA + injectedCountB;

            isDropping = (targetModeMaster != TARGET_MODE_MASTER_STOP_SAFE);
            // This layout has no fill mode, so filling always reads false for type-2 devices.
            isFilling = false;

            // Byte 24: bit 0x80 is the device's unable-to-start flag. The other bits are not used.
            int errorFlags = dataCopy.getU8(index);
            index++;

            unableToStartDropping = (errorFlags & 0x80) != 0;

            // Bytes 25 and 26 are read only to reach the remaining flag bytes.
            int zeroCrossingVoltage = dataCopy.getU8(index);
            index++;

            int timeSinceZeroCrossing = dataCopy.getU8(index);
            index++;

            // Byte 27 holds the overvoltage, overcurrent and first hall-calibration flags.
            errorFlags = dataCopy.getU8(index);
            index++;

            faultOvervoltage = ((errorFlags & 0x20) != 0);
            faultEmergencyReleaseOverCurrent = ((errorFlags & 0x10) != 0);
            faultIdleOverCurrent = ((errorFlags & 0x08) != 0);
            faultIdleOverCurrentPuncture = ((errorFlags & 0x04) != 0);
            faultOverCurrentDuringCalibration = ((errorFlags & 0x02) != 0);
            faultHallBFarCalibrationError = (errorFlags & 0x01) != 0;

            // Byte 28 holds the remaining hall-calibration flags, the did-not-reach flags and the
            // first emergency-release bit.
            errorFlags = dataCopy.getU8(index);
            index++;

            faultHallBNearCalibrationError = ((errorFlags & 0x80) != 0);
            faultHallANearCalibrationError = ((errorFlags & 0x40) != 0);
            faultHallAFarCalibrationError = ((errorFlags & 0x20) != 0);
            statusDidNotReachHallBFar = ((errorFlags & 0x10) != 0);
            statusDidNotReachHallBNear = ((errorFlags & 0x08) != 0);
            statusDidNotReachHallAFar = ((errorFlags & 0x04) != 0);
            statusDidNotReachHallANear = ((errorFlags & 0x02) != 0);
            // This is the first of two emergency-release bits. The second, in byte 29, is ORed in
            // below, so either one sets the flag.
            faultEmergencyReleaseTriggered = ((errorFlags & 0x01) != 0);

            // Byte 29 has the same meaning as byte 52 of a long type-2 packet, plus the MOSFET and
            // Atmel-communication bits at 0x80 and 0x40.
            errorFlags = dataCopy.getU8(index);
            index++;

            faultMosfetOff = ((errorFlags & 0x80) != 0);
            faultAbnormalCommunicationWithAtmel = ((errorFlags & 0x40) != 0);
            faultEmergencyReleaseS2NotArmed = ((errorFlags & 0x20) != 0);
            faultEmergencyReleaseS1NotArmed = ((errorFlags & 0x10) != 0);
            // This must stay an OR that comes after the byte-28 assignment. A plain assignment
            // would drop the earlier bit.
            faultEmergencyReleaseTriggered |= ((errorFlags & 0x08) != 0);
            faultInjectorBMotorMoveTimeout = ((errorFlags & 0x04) != 0);
            faultInjectorAMotorMoveTimeout = ((errorFlags & 0x02) != 0);
            faultPunctureMotorMoveTimeout = ((errorFlags & 0x01) != 0);

            // Byte 30 has the same bit layout as byte 53 of a long type-2 packet.
            errorFlags = dataCopy.getU8(index);
            index++;

            faultDroneDisconnected = ((errorFlags & 0x80) != 0);
            faultWrongDroneMode = ((errorFlags & 0x40) != 0);
            faultControllerDataTimeout = ((errorFlags & 0x20) != 0);
            faultPwm4Invalid = ((errorFlags & 0x10) != 0);
            faultPwm3Invalid = ((errorFlags & 0x08) != 0);
            faultPwm2Invalid = ((errorFlags & 0x04) != 0);
            faultPwm1Invalid = ((errorFlags & 0x02) != 0);
            faultPwm0Invalid = ((errorFlags & 0x01) != 0);

            // Byte 31 has the same bit layout as byte 54 of a long type-2 packet.
            errorFlags = dataCopy.getU8(index);
            index++;

            faultInjectorBMotorBoardTimeout = ((errorFlags & 0x80) != 0);
            faultInjectorAMotorBoardTimeout = ((errorFlags & 0x40) != 0);
            faultPunctureMotorBoardTimeout = ((errorFlags & 0x20) != 0);
            faultAppTimeout = ((errorFlags & 0x10) != 0);
            faultAppDisarmed = ((errorFlags & 0x08) != 0);
            faultControlBarTimeout = ((errorFlags & 0x04) != 0);
            faultControlBarDisarmed = ((errorFlags & 0x02) != 0);
            faultLowBattery = ((errorFlags & 0x01) != 0);

            // Marks a type-2 device. The stored preference is updated along with it.
            ignisType = 2;

                // Set the control interface to match the detected Ignis type.
            StaticApp.getInstance().preferences.setIgnisControlInterface(2);
            justParsed = true;
        }

        return justParsed;
    }

    public int getIgnisType() {
        return ignisType;
    }

    protected boolean parseIgnisInformationPacketType3(CircularByteBuffer dataCopy) {
        int index = 1;

        int packetLength = dataCopy.getU8(index);
        index++;

        boolean justParsed = false;
        // The scan stops before byte packetLength - 2. At the minimum length of 25 that leaves
        // bytes 15 to 22, exactly enough for eight empty strings of one null byte each.
        if (packetLength >= 25) {
            boolean ranOutOfData = false;
            int stringIndex = 0;

                // The null terminated strings follow each other starting at byte 15.
            index = 15;
            // Ends once all eight strings are found or a string runs past the scan limit.
            while (!ranOutOfData && stringIndex < 8) {
                // Clears the reused builder so text from an earlier packet is not carried over.
                stringBuilders[stringIndex].setLength(0);
                boolean terminated = false;

                // The last two bytes of the counted length are never read as string data. A string
                // that reaches that limit without a null byte marks the packet as unusable.
                while (index < packetLength - 2) {
                    // Each byte is cast to a char, so the strings are read one byte per character
                    // with no multi-byte decoding.
                    char nextChar = (char)dataCopy.get(index);
                    index++;
                    if (nextChar != '\0')
                        stringBuilders[stringIndex].append(nextChar);
                    else {
                        stringIndex++;
                        terminated = true;
                        break;
                    }
                }
                // One unterminated string is enough to reject the whole packet, even if the
                // earlier strings were complete.
                if (!terminated) {
                    ranOutOfData = true;
                }
            }

                // Only do everything below if all 8 null terminated strings
                // were found.
            if (!ranOutOfData) {
                // The order is fixed: firmware version then programming date, for the main,
                // puncture, injector A and injector B boards.
                mainBoardFirmwareVersion = stringBuilders[0].toString();
                mainBoardProgrammingDateTime = stringBuilders[1].toString();
                punctureBoardFirmwareVersion = stringBuilders[2].toString();
                punctureBoardProgrammingDateTime = stringBuilders[3].toString();
                injectorABoardFirmwareVersion = stringBuilders[4].toString();
                injectorABoardProgrammingDateTime = stringBuilders[5].toString();
                injectorBBoardFirmwareVersion = stringBuilders[6].toString();
                injectorBBoardProgrammingDateTime = stringBuilders[7].toString();

                // Emptied so that strings from an earlier type-6 packet do not remain beside
                // these.
                tiProcessorFirmwareVersion = "";
                tiProcessorProgrammingDateTime = "";
                atmelProcessorFirmwareVersion = "";
                atmelProcessorProgrammingDateTime = "";

                // Fixed header after the strings check: bytes 5–8 are the unsigned 32-bit total,
                // 9–12 the version bytes, and 13–14 the activation result.
                index = 5;
                lifetimeInjections = dataCopy.getU32(index);
                index += 4;

                // A first version byte of 0xFF zeros all four versions, but index still advances
                // by four so the activation result is read from byte 13.
                if (dataCopy.getU8(index) == 0xFF) {
                    droneProtocolVersionA = 0;
                    index++;
                    droneProtocolVersionB = 0;
                    index++;
                    droneProtocolVersionC = 0;
                    index++;
                    droneProtocolVersionD = 0;
                    index++;
                } else {
                    droneProtocolVersionA = dataCopy.getU8(index);
                    index++;
                    droneProtocolVersionB = dataCopy.getU8(index);
                    index++;
                    droneProtocolVersionC = dataCopy.getU8(index);
                    index++;
                    droneProtocolVersionD = dataCopy.getU8(index);
                    index++;
                }

                // Read as unsigned 16 bits, so 0xFFFF here matches
                // ONBOARD_SDK_ACTIVATION_NO_RESULT.
                onboardSdkActivationResult = dataCopy.getU16(index);
                index += 2;

                ignisType = 1;

                    // Set the control interface to match the detected Ignis type.
                StaticApp.getInstance().preferences.setIgnisControlInterface(1);
                justParsed = true;
            }
        }

        return justParsed;
    }

    protected boolean parseIgnisInformationPacketType6(CircularByteBuffer dataCopy) {
        int index = 1;

        int packetLength = dataCopy.getU8(index);
        index++;

        boolean justParsed = false;
        if (packetLength >= 25) {
            boolean ranOutOfData = false;
            int stringIndex = 0;

                // The null terminated strings follow each other starting at byte 15.
            index = 15;
            // Only the first four builders are touched, so slots 4 to 7 keep any older text, which
            // is not read here.
            while (!ranOutOfData && stringIndex < 4) {
                stringBuilders[stringIndex].setLength(0);
                boolean terminated = false;

                while (index < packetLength - 2) {
                    char nextChar = (char)dataCopy.get(index);
                    index++;
                    if (nextChar != '\0')
                        stringBuilders[stringIndex].append(nextChar);
                    else {
                        stringIndex++;
                        terminated = true;
                        break;
                    }
                }
                if (!terminated) {
                    ranOutOfData = true;
                }
            }

                // Only do everything below if all 4 null terminated strings
                // were found.
            if (!ranOutOfData) {
                // Emptied so the report for a type-2 device never shows board strings left over
                // from a type-3 packet.
                mainBoardFirmwareVersion = "";
                mainBoardProgrammingDateTime = "";
                punctureBoardFirmwareVersion = "";
                punctureBoardProgrammingDateTime = "";
                injectorABoardFirmwareVersion = "";
                injectorABoardProgrammingDateTime = "";
                injectorBBoardFirmwareVersion = "";
                injectorBBoardProgrammingDateTime = "";

                // The order is fixed: version then date for the ti* fields, then the same for the
                // atmel* fields.
                tiProcessorFirmwareVersion = stringBuilders[0].toString();
                tiProcessorProgrammingDateTime = stringBuilders[1].toString();
                atmelProcessorFirmwareVersion = stringBuilders[2].toString();
                atmelProcessorProgrammingDateTime = stringBuilders[3].toString();

                index = 5;
                lifetimeInjections = dataCopy.getU32(index);
                index += 4;

                // Same header handling as the type-3 parse: 0xFF zeros the versions but still
                // skips their four bytes.
                if (dataCopy.getU8(index) == 0xFF) {
                    droneProtocolVersionA = 0;
                    index++;
                    droneProtocolVersionB = 0;
                    index++;
                    droneProtocolVersionC = 0;
                    index++;
                    droneProtocolVersionD = 0;
                    index++;
                } else {
                    droneProtocolVersionA = dataCopy.getU8(index);
                    index++;
                    droneProtocolVersionB = dataCopy.getU8(index);
                    index++;
                    droneProtocolVersionC = dataCopy.getU8(index);
                    index++;
                    droneProtocolVersionD = dataCopy.getU8(index);
                    index++;
                }

                onboardSdkActivationResult = dataCopy.getU16(index);
                index += 2;

                // Set only after the strings and header are applied. A rejected packet leaves the
                // earlier type in place.
                ignisType = 2;

                    // Set the control interface to match the detected Ignis type.
                StaticApp.getInstance().preferences.setIgnisControlInterface(2);
                justParsed = true;
            }
        }

        return justParsed;
    }

    public boolean isDropping() {
        return isDropping;
    }

    public boolean isFilling() {
        return isFilling;
    }

    public int getDropCount() {
        return dropCount;
    }

    /**
     * Repeats the parser's lowering of the takeoff mark, so a counter reset between parses still
     * yields 0 instead of a negative count. For example, a mark of 40 and a count of 52 give 12.
     */
    public int getDropCountThisFlight() {
        if (dropCount < dropCountAtTakeoff)
            dropCountAtTakeoff = dropCount;

        return dropCount - dropCountAtTakeoff;
    }

    public double getBatteryVoltage() {
        return batteryVoltage;
    }

    /**
     * The full-battery voltage for the report: 12.6 V for type 1, and 8.4 V for any other type,
     * including the unknown type 0.
     */
    public double getMaxBatteryVoltage() {
        return ignisType == 1 ? 12.6 : 8.4;
    }

    /**
     * The empty-battery voltage: 11.3 V for type 1 and 6.8 V otherwise. It is separate from the
     * 11.0 V low-battery test used by short type-2 packets.
     */
    public double getMinBatteryVoltage() {
        return ignisType == 1 ? 11.3 : 6.8;
    }

    /**
     * Logs the bytes of a freshly built transmission as space-separated two-digit hex. For
     * example, the bytes 10 and -1 log as "0A FF ".
     */
    public void testCommandPacket() {
        byte[] transmission = commandPacket.createTransmission();

        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < transmission.length; i++) {
            // Formatting a byte with %X gives its unsigned form, so negative bytes print as 80 to
            // FF rather than with a minus sign.
            buffer.append(String.format("%02X ", transmission[i]));
        }
        Log.d("Transmission", buffer.toString());
    }

    /**
     * Armed state is the commanded state held in commandPacket, not a value reported by the
     * device.
     */
    public boolean isArmed() {
        return commandPacket.isArmed();
    }

    public void arm() {
        commandPacket.arm();
    }

    public void disarm() {
        commandPacket.disarm();
    }

    protected abstract void setDroppingPeriod(boolean fastestSpeed);

    /**
     * The period is set before the group is queued, so the subclass's speed choice is in place
     * when the command packet takes the drop request.
     */
    public void dropGroup(int groupSize, boolean fastestSpeed) {
        setDroppingPeriod(fastestSpeed);
        commandPacket.dropGroup(groupSize);
    }

    /**
     * Returns the minimum period in tenths of a second: 24 (2.4 s) for type 1, and 5 (0.5 s) for
     * every other type, including unknown.
     */
    public int minDroppingPeriodValueDeciSeconds() {
        return ignisType == 1 ? 24 : 5;
    }

    /**
     * Only updates commandPacket. isDropping changes only when a later status packet reports it.
     */
    public void stopDropping() {
        commandPacket.stopDroppingGroup();
    }

    public void emergencyRelease() {
        commandPacket.emergencyRelease();
    }

    public void fillA() {
        commandPacket.fillA();
    }

    public void purgeA() {
        commandPacket.purgeA();
    }

    public void emptyA() {
        commandPacket.emptyA();
    }

    public void fillB() {
        commandPacket.fillB();
    }

    public void purgeB() {
        commandPacket.purgeB();
    }

    public void emptyB() {
        commandPacket.emptyB();
    }

    public void agitate() {
        commandPacket.agitate();
    }

    public int getInjectionAmountA() {
        return injectionAmountA;
    }

    public int getInjectionAmountB() {
        return injectionAmountB;
    }

    public int getPunctureHz() {
        return punctureHz;
    }

    public int getFluidAHz() {
        return fluidAHz;
    }

    public int getFluidBHz() {
        return fluidBHz;
    }

    public int getDroneProtocolVersionA() {
        return droneProtocolVersionA;
    }

    public int getDroneProtocolVersionB() {
        return droneProtocolVersionB;
    }

    public int getDroneProtocolVersionC() {
        return droneProtocolVersionC;
    }

    public int getDroneProtocolVersionD() {
        return droneProtocolVersionD;
    }

    public int getOnboardSdkActivationResult() {
        return onboardSdkActivationResult;
    }

    public String getMainFirmwareVersion() {
        return mainBoardFirmwareVersion;
    }

    public String getMainProgDate() {
        return mainBoardProgrammingDateTime;
    }

    public String getPunctureFirmwareVersion() {
        return punctureBoardFirmwareVersion;
    }

    public String getPunctureProgDate() {
        return punctureBoardProgrammingDateTime;
    }

    public String getInjectionAFirmwareVersion() {
        return injectorABoardFirmwareVersion;
    }

    public String getInjectionAProgDate() {
        return injectorABoardProgrammingDateTime;
    }

    public String getInjectionBFirmwareVersion() {
        return injectorBBoardFirmwareVersion;
    }

    public String getInjectionBProgDate() {
        return injectorBBoardProgrammingDateTime;
    }

    public String getTiFirmwareVersion() {
        return tiProcessorFirmwareVersion;
    }

    public String getTiProgDate() {
        return tiProcessorProgrammingDateTime;
    }

    public String getAtmelFirmwareVersion() {
        return atmelProcessorFirmwareVersion;
    }

    public String getAtmelProgDate() {
        return atmelProcessorProgrammingDateTime;
    }

    /**
     * Takes the larger valid reported amount, adds the step, clamps the result to 0 to 250, and
     * commands it on both sides. If both sides are 254 or above, nothing is sent.
     */
    public void increaseInjectionAmount(int hundredthsOfMilliliters) {
            // Amounts of 254 and above are not valid injection amounts.
        if (injectionAmountA < 254 || injectionAmountB < 254) {
            // The larger of the two is taken first, and then an invalid side is overridden by the
            // valid one. For example, A=255 and B=120 give 120, not 255.
            int maxValue = injectionAmountA;
            if (injectionAmountB > injectionAmountA)
                maxValue = injectionAmountB;
            if (injectionAmountA >= 254)
                maxValue = injectionAmountB;
            else if (injectionAmountB >= 254)
                maxValue = injectionAmountA;
            // The step can be negative. For example, A=100 and B=120 with +10 command 130 on both
            // sides, and B=120 with -200 clamps to 0.
            maxValue += hundredthsOfMilliliters;
            if (maxValue < 0)
                maxValue = 0;
            else if (maxValue > 250)
                maxValue = 250;

            // Both sides get the same value even if they were reported differently. The device's
            // echo of this amount then triggers the -1 reset in the status parsers.
            commandPacket.setInjectionAmountA(maxValue);
            commandPacket.setInjectionAmountB(maxValue);
        }
    }

    /**
     * The threshold is strictly above 60 °C. The unknown marker of -128 never counts as high.
     */
    public boolean isHighTemperature() {
        return temperature > 60;
    }

    /**
     * These three checks split stoppingReason into disjoint bands at 96 and 160, so exactly one of
     * them is true for any value.
     */
    public boolean isNormalStop() {
        return stoppingReason < DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    }

    public boolean isAbnormalStop() {
        return stoppingReason >= DROPPER_STOP_ABNORMAL_BASE_ADDRESS && stoppingReason < DROPPER_STOP_HARD_ERROR_BASE_ADDRESS;
    }

    public boolean isHardErrorStop() {
        return stoppingReason >= DROPPER_STOP_HARD_ERROR_BASE_ADDRESS;
    }

    /**
     * Yellow means the device is either disconnected or reports that it cannot start. It does not
     * exclude red, which is checked separately.
     */
    public boolean isConditionYellow() {
        return !isConnected() || unableToStartDropping;
    }

    /**
     * Red covers a triggered emergency release, a puncture-motor move timeout, any hard-error
     * code, or a temperature above 60 °C. Any one of these is enough.
     */
    public boolean isConditionRed() {
        return faultEmergencyReleaseTriggered || faultPunctureMotorMoveTimeout || isHardErrorStop() || isHighTemperature();
    }

    /**
     * The unknown marker stays in place until a status parse writes a real reading.
     */
    public boolean knowsTemperature() {
        return temperature != Byte.MIN_VALUE;
    }

    public int getTemperatureCelsius() {
        return temperature;
    }

    /**
     * Returns one headline message. The first matching case wins, in this order: disconnected,
     * dropping, each fault flag, abnormal-stop code, hard-error code, then idle or filling.
     * Reordering the branches changes which fault the user sees when several are set at once.
     */
    String getStatusTempIndependent() {
        String statusString = "";

        // Checked first, so a stale device never shows the last decoded fault as current.
        if (isConnected()) {
            // Dropping takes priority over every fault flag, so a device that is dropping shows
            // only the dropping text, with "and filling" when both modes are set.
            if (isDropping()) {
                if (isFilling())
                    statusString = StaticApp.getStr(R.string.ignis_dropping_and_filling);
                else
                    statusString = StaticApp.getStr(R.string.ignis_dropping);
            } else if (faultOvervoltage) {
                statusString = StaticApp.getStr(R.string.ignis_battery_high);
            } else if (faultIdleOverCurrentPuncture) {
                statusString = StaticApp.getStr(R.string.ignis_overcurrent_idle_puncture_error);
            } else if (faultEmergencyReleaseOverCurrent) {
                statusString = StaticApp.getStr(R.string.ignis_overcurrent_idle_emg_release_error);
            } else if (faultIdleOverCurrent) {
                statusString = StaticApp.getStr(R.string.ignis_overcurrent_idle_misc_error);
            } else if (faultOverCurrentDuringCalibration) {
                statusString = StaticApp.getStr(R.string.ignis_overcurrent_calibration_error);
            } else if (faultHallAFarCalibrationError) {
                statusString = StaticApp.getStr(R.string.ignis_hall_a_far_calibration_error);
            } else if (faultHallANearCalibrationError) {
                statusString = StaticApp.getStr(R.string.ignis_hall_a_near_calibration_error);
            } else if (faultHallBFarCalibrationError) {
                statusString = StaticApp.getStr(R.string.ignis_hall_b_far_calibration_error);
            } else if (faultHallBNearCalibrationError) {
                statusString = StaticApp.getStr(R.string.ignis_hall_b_near_calibration_error);
            } else if (faultEmergencyReleaseTriggered) {
                statusString = StaticApp.getStr(R.string.ignis_emergency_release_triggered);
            } else if (faultMosfetOff) {
                statusString = StaticApp.getStr(R.string.ignis_mosfet_off);
            } else if (faultInjectorBMotorMoveTimeout) {
                statusString = StaticApp.getStr(R.string.ignis_injection_b_motion_error);
            } else if (faultInjectorAMotorMoveTimeout) {
                statusString = StaticApp.getStr(R.string.ignis_injection_a_motion_error);
            } else if (faultPunctureMotorMoveTimeout) {
                statusString = StaticApp.getStr(R.string.ignis_puncture_motor_motion_error);
            } else if (faultAbnormalCommunicationWithAtmel) {
                statusString = StaticApp.getStr(R.string.ignis_abnormal_communication_with_atmel);
            } else if (faultEmergencyReleaseS2NotArmed) {
                statusString = StaticApp.getStr(R.string.ignis_emergency_release_s2_not_armed);
            } else if (faultEmergencyReleaseS1NotArmed) {
                statusString = StaticApp.getStr(R.string.ignis_emergency_release_s1_not_armed);
            } else if (faultControlBarDisarmed) {
                statusString = StaticApp.getStr(R.string.ignis_control_bar_disarmed);
            } else if (faultAppDisarmed) {
                // The reason is recorded by the app, not by the device. Any value other than the
                // two known codes gets the geofence text.
                if (disarmReason == DISARMED_BECAUSE_FLYING_OUTSIDE_GEOFENCE) {
                    statusString = StaticApp.getStr(R.string.ignis_flying_outside_geofence);
                } else if (disarmReason == DISARMED_BECAUSE_STOPPED_RECEIVING_STATUS) {
                    statusString = StaticApp.getStr(R.string.ignis_app_lost_connection_to_ignis);
                } else {
                    statusString = StaticApp.getStr(R.string.ignis_flying_outside_geofence);
                }
            } else if (faultWrongDroneMode) {
                statusString = StaticApp.getStr(R.string.ignis_wrong_drone_mode);
            } else if (faultControllerDataTimeout) {
                statusString = StaticApp.getStr(R.string.ignis_lost_drone_data);
            } else if (faultPwm2Invalid && faultPwm1Invalid && faultPwm0Invalid) {
                statusString = StaticApp.getStr(R.string.ignis_lost_drone_pwm);
            } else if (faultPwm2Invalid) {
                statusString = StaticApp.getStr(R.string.ignis_lost_drone_pwm_2);
            } else if (faultPwm1Invalid) {
                statusString = StaticApp.getStr(R.string.ignis_lost_drone_pwm_1);
            } else if (faultPwm0Invalid) {
                statusString = StaticApp.getStr(R.string.ignis_lost_drone_pwm_0);
            } else if (faultInjectorBMotorBoardTimeout && faultInjectorAMotorBoardTimeout && faultPunctureMotorBoardTimeout) {
                statusString = StaticApp.getStr(R.string.ignis_comms_timeout);
            } else if (faultInjectorBMotorBoardTimeout) {
                statusString = StaticApp.getStr(R.string.ignis_injection_b_comms_timeout);
            } else if (faultInjectorAMotorBoardTimeout) {
                statusString = StaticApp.getStr(R.string.ignis_injection_a_comms_timeout);
            } else if (faultPunctureMotorBoardTimeout) {
                statusString = StaticApp.getStr(R.string.ignis_puncture_comms_timeout);
            } else if (faultDroneDisconnected) {
                statusString = StaticApp.getStr(R.string.ignis_disconnected_from_drone);
            } else if (faultAppTimeout) {
                statusString = StaticApp.getStr(R.string.ignis_app_disarmed_timeout);
            } else if (faultControlBarTimeout) {
                statusString = StaticApp.getStr(R.string.ignis_control_bar_disarmed_timeout);
            } else if (faultLowBattery) {
                statusString = StaticApp.getStr(R.string.ignis_battery_low);
            } else if (isAbnormalStop()) {
                String errorStr;
                if (stoppingReason == DROPPER_STOP_ABNORMAL_LOST_DRONE_PWM_GENERIC) {
                    errorStr = StaticApp.getStr(R.string.ignis_lost_drone_pwm);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_LOST_DRONE_DATA) {
                    errorStr = StaticApp.getStr(R.string.ignis_lost_drone_data);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_DRONE_MODE_WRONG) {
                    errorStr = StaticApp.getStr(R.string.ignis_wrong_drone_mode);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_BATTERY_LOW) {
                    errorStr = StaticApp.getStr(R.string.ignis_battery_low);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_COMMS_TIMEOUT_GENERIC) {
                    errorStr = StaticApp.getStr(R.string.ignis_comms_timeout);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_HATCH_TIMEOUT) {
                    errorStr = StaticApp.getStr(R.string.ignis_hatch_timeout);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_APP_DISARMED_TIMEOUT) {
                    errorStr = StaticApp.getStr(R.string.ignis_app_disarmed_timeout);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_CONTROLLER_DISARMED_TIMEOUT) {
                    errorStr = StaticApp.getStr(R.string.ignis_control_bar_disarmed_timeout);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_DRONE_DISCONNECTED) {
                    errorStr = StaticApp.getStr(R.string.ignis_disconnected_from_drone);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_COMMS_TIMEOUT_PUNCTURE) {
                    errorStr = StaticApp.getStr(R.string.ignis_puncture_comms_timeout);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_COMMS_TIMEOUT_FLUID_A) {
                    errorStr = StaticApp.getStr(R.string.ignis_injection_a_comms_timeout);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_COMMS_TIMEOUT_FLUID_B) {
                    errorStr = StaticApp.getStr(R.string.ignis_injection_b_comms_timeout);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_LOST_PWM_0) {
                    errorStr = StaticApp.getStr(R.string.ignis_lost_drone_pwm_0);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_LOST_PWM_1) {
                    errorStr = StaticApp.getStr(R.string.ignis_lost_drone_pwm_1);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_LOST_PWM_2) {
                    errorStr = StaticApp.getStr(R.string.ignis_lost_drone_pwm_2);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_LOST_PWM_3) {
                    errorStr = StaticApp.getStr(R.string.ignis_lost_drone_pwm_3);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_LOST_PWM_4) {
                    errorStr = StaticApp.getStr(R.string.ignis_lost_drone_pwm_4);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_EMERGENCY_RELEASE_SWITCH_1_NOT_ARMED) {
                    errorStr = StaticApp.getStr(R.string.ignis_emergency_release_s1_not_armed);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_EMERGENCY_RELEASE_SWITCH_2_NOT_ARMED) {
                    errorStr = StaticApp.getStr(R.string.ignis_emergency_release_s2_not_armed);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_COMMS_TIMEOUT_WITH_ATMEL) {
                    errorStr = StaticApp.getStr(R.string.ignis_abnormal_communication_with_atmel);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_MOSFET_OFF) {
                    errorStr = StaticApp.getStr(R.string.ignis_mosfet_off);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_HALL_A_FAR_CALIBRATION_ERROR) {
                    errorStr = StaticApp.getStr(R.string.ignis_hall_a_far_calibration_error);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_HALL_A_NEAR_CALIBRATION_ERROR) {
                    errorStr = StaticApp.getStr(R.string.ignis_hall_a_near_calibration_error);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_HALL_B_NEAR_CALIBRATION_ERROR) {
                    errorStr = StaticApp.getStr(R.string.ignis_hall_b_near_calibration_error);
                } else if (stoppingReason == DROPPER_STOP_ABNORMAL_HALL_B_FAR_CALIBRATION_ERROR) {
                    errorStr = StaticApp.getStr(R.string.ignis_hall_b_far_calibration_error);
                } else {
                    errorStr = StaticApp.getStr(R.string.ignis_unknown_abnormal_stop);
                }
                // The named reason is passed as an argument to a format string, so each wrapper
                // string must contain one placeholder.
                if (isFilling())
                    statusString = StaticApp.getStr(R.string.ignis_filling_with_stopping_reason, errorStr);
                else
                    statusString = StaticApp.getStr(R.string.ignis_idle_with_stopping_reason, errorStr);
            } else if (isHardErrorStop()) {
                if (stoppingReason == DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_GENERIC) {
                    statusString = StaticApp.getStr(R.string.ignis_move_timeout);
                } else if (stoppingReason == DROPPER_STOP_HARD_ERROR_EMERGENCY_RELEASE) {
                    statusString = StaticApp.getStr(R.string.ignis_emergency_release_triggered);
                } else if (stoppingReason == DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_PUNCTURE) {
                    statusString = StaticApp.getStr(R.string.ignis_puncture_motor_motion_error);
                } else if (stoppingReason == DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_FLUID_A) {
                    statusString = StaticApp.getStr(R.string.ignis_injection_a_motion_error);
                } else if (stoppingReason == DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_FLUID_B) {
                    statusString = StaticApp.getStr(R.string.ignis_injection_b_motion_error);
                } else if (stoppingReason == DROPPER_STOP_HARD_ERROR_OVER_CURRENT_DURING_CALIBRATION) {
                    statusString = StaticApp.getStr(R.string.ignis_overcurrent_calibration_error);
                } else {
                    statusString = StaticApp.getStr(R.string.ignis_unknown_hard_stop);
                }
            } else {
                // No fault, abnormal stop or hard stop remains, so only the filling mode sets the
                // wording.
                if (isFilling())
                    statusString = StaticApp.getStr(R.string.ignis_filling);
                else
                    statusString = StaticApp.getStr(R.string.ignis_idle);
            }
        } else {
            // Uses the same wording that faultAppDisarmed uses with the lost-status reason.
            statusString = StaticApp.getStr(R.string.ignis_app_lost_connection_to_ignis);
        }

        return statusString;
    }

    /**
     * Wraps the headline in the high-temperature format when the temperature is above 60 °C. The
     * headline is still built by the temperature-independent method.
     */
    public String getStatus() {
        String statusString = "";

        if (isHighTemperature())
            statusString = StaticApp.getStr(R.string.ignis_format_status_high_temperature, getStatusTempIndependent());
        else
            statusString = getStatusTempIndependent();

        return statusString;
    }

    /**
     * Needs a status within the last 3000 ms and no unable-to-start flag. This is the opposite of
     * isConditionYellow.
     */
    public boolean canStartDropping() {
        return isConnected() && !unableToStartDropping;
    }

    /**
     * Rebuilds the full multi-line report into the caller's builder. It contains the headline,
     * counts, battery, type-specific amounts and heartbeat rates, versions, activation result,
     * firmware by type, and then one line for every active fault flag.
     */
    public void buildStatusString(StringBuilder buf) {
        StaticApp app = StaticApp.getInstance();

        // The buffer is cleared first, so callers can reuse one builder without old report text
        // remaining.
        buf.setLength(0);

        // getStatus already handles the disconnected case, so both branches produce the
        // lost-connection line when the device is stale.
        if (isConnected()) {
            buf.append(getStatus());
            buf.append("\n");
        } else {
            buf.append(app.getStr(R.string.ignis_app_lost_connection_to_ignis));
            buf.append("\n");
        }
        // Shows the running total from the device, not the per-flight count from
        // getDropCountThisFlight.
        buf.append(app.getStr(R.string.ignis_spheres_dropped, getDropCount()));
        buf.append("\n");
        buf.append(app.getStr(R.string.ignis_battery_voltage_format, app.getStr(R.string.format_volts, getBatteryVoltage())));
        buf.append("\n");
        // Type 1 shows both sides in millilitres, for example 150 and 75 as 1.5 and 0.75. Type 2
        // shows the single shared amount, and type 0 shows neither.
        if (getIgnisType() == 1) {
            buf.append(app.getStr(R.string.ignis_injection_amount_both_sides, getInjectionAmountA() / 100.0, getInjectionAmountB() / 100.0));
            buf.append("\n");
        } else if (getIgnisType() == 2) {
            buf.append(app.getStr(R.string.ignis_injection_amount, getInjectionAmountA() / 100.0));
            buf.append("\n");
        }

        buf.append("\n");
        // Falls back to the formatter's unknown-temperature text while temperature still holds the
        // Byte.MIN_VALUE marker.
        if (knowsTemperature()) {
            buf.append(app.getStr(R.string.ignis_temperature, app.unitFormatter.formatTemperature(getTemperatureCelsius())));
            buf.append("\n");
        }
        else {
            buf.append(app.getStr(R.string.ignis_temperature, app.unitFormatter.formatUnknownTemperature()));
            buf.append("\n");
        }
        // Heartbeat rates are listed only for type 1, because the type-5 status layout does not
        // supply them.
        if (getIgnisType() == 1) {
            buf.append(app.getStr(R.string.ignis_puncture_heartbeat_rate, getPunctureHz()));
            buf.append("\n");
            buf.append(app.getStr(R.string.ignis_fluid_a_heartbeat_rate, getFluidAHz()));
            buf.append("\n");
            buf.append(app.getStr(R.string.ignis_fluid_b_heartbeat_rate, getFluidBHz()));
            buf.append("\n");
        }
        // Shows all four version bytes, including the zeros stored when the first byte was 0xFF.
        buf.append(app.getStr(R.string.ignis_drone_protocol_version, getDroneProtocolVersionA(), getDroneProtocolVersionB(), getDroneProtocolVersionC(), getDroneProtocolVersionD()));
        buf.append("\n");
        int onboardSdkActivationResult = getOnboardSdkActivationResult();
        // 65535 and 0 each get a single line. Any other value adds a failure line followed by an
        // indented cause line.
        if (onboardSdkActivationResult == ONBOARD_SDK_ACTIVATION_NO_RESULT) {
            buf.append(app.getStr(R.string.ignis_onboard_sdk_no_result));
        } else if (onboardSdkActivationResult == ONBOARD_SDK_ACTIVATION_SUCCESS) {
            buf.append(app.getStr(R.string.ignis_onboard_sdk_success));
        } else {
            buf.append(app.getStr(R.string.ignis_onboard_sdk_failed));
            buf.append("\n   ");

            if (onboardSdkActivationResult == ONBOARD_SDK_ACTIVATON_INVALID_PARAMETERS) {
                buf.append(app.getStr(R.string.ignis_onboard_sdk_invalid_param));
            } else if (onboardSdkActivationResult == ONBOARD_SDK_ACTIVATON_CANNOT_RECOGNIZE_ENCRYPTED_PACKET) {
                buf.append(app.getStr(R.string.ignis_onboard_sdk_encrypted_packet));
            } else if (onboardSdkActivationResult == ONBOARD_SDK_ACTIVATON_NEW_DEVICE_CONNECT_ASSISTANT) {
                buf.append(app.getStr(R.string.ignis_onboard_sdk_new_device));
            } else if (onboardSdkActivationResult == ONBOARD_SDK_ACTIVATON_NO_RESPONSE_FROM_ASSISTANT) {
                buf.append(app.getStr(R.string.ignis_onboard_sdk_no_response));
            } else if (onboardSdkActivationResult == ONBOARD_SDK_ACTIVATON_ASSISTANT_COULD_NOT_CONNECT_TO_INTERNET) {
                buf.append(app.getStr(R.string.ignis_onboard_sdk_no_internet));
            } else if (onboardSdkActivationResult == ONBOARD_SDK_ACTIVATON_REJECTED_BY_DJI_SERVER) {
                buf.append(app.getStr(R.string.ignis_onboard_sdk_rejected));
            } else if (onboardSdkActivationResult == ONBOARD_SDK_ACTIVATON_AUTHORIZATION_LEVEL_INSUFFICIENT) {
                buf.append(app.getStr(R.string.ignis_onboard_sdk_authorization));
            } else if (onboardSdkActivationResult == ONBOARD_SDK_ACTIVATON_WRONG_SDK_VERSION) {
                buf.append(app.getStr(R.string.ignis_onboard_sdk_wrong_version));
            } else {
                buf.append(app.getStr(R.string.ignis_onboard_sdk_unknown, onboardSdkActivationResult));
            }
        }
        buf.append("\n");

        // Only the family of strings that matches the current type is listed. The other family was
        // emptied by the information parser anyway.
        if (getIgnisType() == 1) {
            buf.append(app.getStr(R.string.ignis_main_firmware));
            buf.append("\n   ");
            buf.append(app.getStr(R.string.ignis_firmware_version, getMainFirmwareVersion()));
            buf.append("\n   ");
            buf.append(app.getStr(R.string.ignis_firmware_programming_date, getMainProgDate()));
            buf.append("\n");
            buf.append(app.getStr(R.string.ignis_puncture_firmware));
            buf.append("\n   ");
            buf.append(app.getStr(R.string.ignis_firmware_version, getPunctureFirmwareVersion()));
            buf.append("\n   ");
            buf.append(app.getStr(R.string.ignis_firmware_programming_date, getPunctureProgDate()));
            buf.append("\n");
            buf.append(app.getStr(R.string.ignis_fluid_a_firmware));
            buf.append("\n   ");
            buf.append(app.getStr(R.string.ignis_firmware_version, getInjectionAFirmwareVersion()));
            buf.append("\n   ");
            buf.append(app.getStr(R.string.ignis_firmware_programming_date, getInjectionAProgDate()));
            buf.append("\n");
            buf.append(app.getStr(R.string.ignis_fluid_b_firmware));
            buf.append("\n   ");
            buf.append(app.getStr(R.string.ignis_firmware_version, getInjectionBFirmwareVersion()));
            buf.append("\n   ");
            buf.append(app.getStr(R.string.ignis_firmware_programming_date, getInjectionBProgDate()));
            buf.append("\n");
        } else if (getIgnisType() == 2) {
            buf.append(app.getStr(R.string.ignis_ti_firmware));
            buf.append("\n   ");
            buf.append(app.getStr(R.string.ignis_firmware_version, getTiFirmwareVersion()));
            buf.append("\n   ");
            buf.append(app.getStr(R.string.ignis_firmware_programming_date, getTiProgDate()));
            buf.append("\n");
            buf.append(app.getStr(R.string.ignis_atmel_firmware));
            buf.append("\n   ");
            buf.append(app.getStr(R.string.ignis_firmware_version, getAtmelFirmwareVersion()));
            buf.append("\n   ");
            buf.append(app.getStr(R.string.ignis_firmware_programming_date, getAtmelProgDate()));
            buf.append("\n");
        }

        // Every active flag is listed independently, so the fault chosen as the headline can
        // appear a second time here.
        if (faultEmergencyReleaseOverCurrent) {
            buf.append(app.getStr(R.string.ignis_overcurrent_idle_emg_release_error));
            buf.append("\n");
        }
        if (faultIdleOverCurrent) {
            buf.append(app.getStr(R.string.ignis_overcurrent_idle_misc_error));
            buf.append("\n");
        }
        if (faultIdleOverCurrentPuncture) {
            buf.append(app.getStr(R.string.ignis_overcurrent_idle_puncture_error));
            buf.append("\n");
        }
        if (faultOverCurrentDuringCalibration) {
            buf.append(app.getStr(R.string.ignis_overcurrent_calibration_error));
            buf.append("\n");
        }
        if (faultHallBFarCalibrationError) {
            buf.append(app.getStr(R.string.ignis_hall_b_far_calibration_error));
            buf.append("\n");
        }
        if (faultHallBNearCalibrationError) {
            buf.append(app.getStr(R.string.ignis_hall_b_near_calibration_error));
            buf.append("\n");
        }
        if (faultHallANearCalibrationError) {
            buf.append(app.getStr(R.string.ignis_hall_a_near_calibration_error));
            buf.append("\n");
        }
        if (faultHallAFarCalibrationError) {
            buf.append(app.getStr(R.string.ignis_hall_a_far_calibration_error));
            buf.append("\n");
        }
        if (faultMosfetOff) {
            buf.append(app.getStr(R.string.ignis_mosfet_off));
            buf.append("\n");
        }
        if (faultAbnormalCommunicationWithAtmel) {
            buf.append(app.getStr(R.string.ignis_abnormal_communication_with_atmel));
            buf.append("\n");
        }
        if (faultEmergencyReleaseS2NotArmed) {
            buf.append(app.getStr(R.string.ignis_emergency_release_s2_not_armed));
            buf.append("\n");
        }
        if (faultEmergencyReleaseS1NotArmed) {
            buf.append(app.getStr(R.string.ignis_emergency_release_s1_not_armed));
            buf.append("\n");
        }
        if (faultEmergencyReleaseTriggered) {
            buf.append(app.getStr(R.string.ignis_emergency_release_triggered));
            buf.append("\n");
        }
        if (faultInjectorBMotorMoveTimeout) {
            buf.append(app.getStr(R.string.ignis_injection_b_motion_error));
            buf.append("\n");
        }
        if (faultInjectorAMotorMoveTimeout) {
            buf.append(app.getStr(R.string.ignis_injection_a_motion_error));
            buf.append("\n");
        }
        if (faultPunctureMotorMoveTimeout) {
            buf.append(app.getStr(R.string.ignis_puncture_motor_motion_error));
            buf.append("\n");
        }
        if (faultDroneDisconnected) {
            buf.append(app.getStr(R.string.ignis_disconnected_from_drone));
            buf.append("\n");
        }
        if (faultWrongDroneMode) {
            buf.append(app.getStr(R.string.ignis_wrong_drone_mode));
            buf.append("\n");
        }
        if (faultControllerDataTimeout) {
            buf.append(app.getStr(R.string.ignis_lost_drone_data));
            buf.append("\n");
        }
        if (faultPwm4Invalid) {
            buf.append(app.getStr(R.string.ignis_lost_drone_pwm_4));
            buf.append("\n");
        }
        if (faultPwm3Invalid) {
            buf.append(app.getStr(R.string.ignis_lost_drone_pwm_3));
            buf.append("\n");
        }
        if (faultPwm2Invalid) {
            buf.append(app.getStr(R.string.ignis_lost_drone_pwm_2));
            buf.append("\n");
        }
        if (faultPwm1Invalid) {
            buf.append(app.getStr(R.string.ignis_lost_drone_pwm_1));
            buf.append("\n");
        }
        if (faultPwm0Invalid) {
            buf.append(app.getStr(R.string.ignis_lost_drone_pwm_0));
            buf.append("\n");
        }
        if (faultInjectorBMotorBoardTimeout) {
            buf.append(app.getStr(R.string.ignis_injection_b_comms_timeout));
            buf.append("\n");
        }
        if (faultInjectorAMotorBoardTimeout) {
            buf.append(app.getStr(R.string.ignis_injection_a_comms_timeout));
            buf.append("\n");
        }
        if (faultPunctureMotorBoardTimeout) {
            buf.append(app.getStr(R.string.ignis_puncture_comms_timeout));
            buf.append("\n");
        }
        if (faultAppTimeout) {
            buf.append(app.getStr(R.string.ignis_app_disarmed_timeout));
            buf.append("\n");
        }
        // Uses the same disarmReason rule as the headline: an unrecognized value gets the geofence
        // text.
        if (faultAppDisarmed) {
            if (disarmReason == DISARMED_BECAUSE_FLYING_OUTSIDE_GEOFENCE) {
                buf.append(app.getStr(R.string.ignis_flying_outside_geofence));
            } else if (disarmReason == DISARMED_BECAUSE_STOPPED_RECEIVING_STATUS) {
                buf.append(app.getStr(R.string.ignis_app_lost_connection_to_ignis));
            } else {
                buf.append(app.getStr(R.string.ignis_flying_outside_geofence));
            }
            buf.append("\n");
        }
        if (faultControlBarTimeout) {
            buf.append(app.getStr(R.string.ignis_control_bar_disarmed_timeout));
            buf.append("\n");
        }
        if (faultControlBarDisarmed) {
            buf.append(app.getStr(R.string.ignis_control_bar_disarmed));
            buf.append("\n");
        }
        if (faultLowBattery) {
            buf.append(app.getStr(R.string.ignis_battery_low));
            buf.append("\n");
        }
        // Overvoltage is listed last here, although it is the first fault checked for the
        // headline.
        if (faultOvervoltage) {
            buf.append(app.getStr(R.string.ignis_battery_high));
            buf.append("\n");
        }
    }
}
