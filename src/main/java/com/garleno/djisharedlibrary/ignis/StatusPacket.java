/*
 * Decodes a status packet from a CircularByteBuffer into counters, modes, states, timing values,
 * temperature and a set of fault booleans for a puncture motor and two fluid motors, A and B.
 * parsePacket reads fixed-offset fields from offset 5 once the payload length at offset 1 is at
 * least 55, and overwrites the instance fields in place. Payloads of 58 or more also carry four
 * fault bytes whose bits map directly onto the fault booleans. For shorter payloads, those
 * booleans are derived from the arming byte, the stop code and the battery reading. The constants
 * name the codes carried in those fields.
 */
package com.garleno.djisharedlibrary.ignis;

import com.garleno.sharedlibrary.CircularByteBuffer;

class StatusPacket {
    final static int PACKET_TYPE = 2;

    /**
     * Each error flag is a single bit (1, 2, 4, 8), so one motor's error byte can report several
     * at once; for example, 3 is a timeout plus an over-current.
     */
    final static int ERROR_FLAG_NONE = 0;
    final static int ERROR_FLAG_TIMEOUT = 1;
    final static int ERROR_FLAG_OVER_CURRENT = 2;
    final static int ERROR_FLAG_COMMS_TIMEOUT = 4;
    final static int ERROR_FLAG_HATCH_DROP_TIMEOUT = 8;

    /**
     * Both injection amount fields hold this default until a packet supplies real values.
     */
    final static int INJECTION_AMOUNT_NOT_YET_READ = 255;

    final static int CURRENT_STATE_FLUID_IDLE = 0;
    final static int CURRENT_STATE_FLUID_STANDBY = 1;
    final static int CURRENT_STATE_FLUID_INJECTING = 3;
    final static int CURRENT_STATE_FLUID_INJECTING_REVERSING = 4;
    final static int CURRENT_STATE_FLUID_FILLING = 5;
    final static int CURRENT_STATE_FLUID_FILL_NEEDED = 6;
    final static int CURRENT_STATE_FLUID_EMPTYING = 7;

    final static int CURRENT_STATE_PUNCTURE_BOTH_FAST_DELAY_DROP_B_LOAD_A = 0x40; //Target mode is 0x04
    final static int CURRENT_STATE_PUNCTURE_BOTH_FAST_DELAY_DROP_A_LOAD_B = 0x44;
    final static int CURRENT_STATE_PUNCTURE_BOTH_FAST_INJECT_B_DROP_B_LOAD_A = 0x41;
    final static int CURRENT_STATE_PUNCTURE_BOTH_FAST_INJECT_B_PAUSE = 0x42;
    final static int CURRENT_STATE_PUNCTURE_BOTH_FAST_MOVE_PUNCTURE_A_DROP_B = 0x43;
    final static int CURRENT_STATE_PUNCTURE_BOTH_FAST_INJECT_A_DROP_A_LOAD_B = 0x45;
    final static int CURRENT_STATE_PUNCTURE_BOTH_FAST_INJECT_A_PAUSE = 0x46;
    final static int CURRENT_STATE_PUNCTURE_BOTH_FAST_MOVE_PUNCTURE_B_DROP_A = 0x47;

    final static int STATUS_FLAG_LOAD_DISABLED_A = 1;
    final static int STATUS_FLAG_LOAD_DISABLED_B = 2;
    /**
     * The fluid status flag values 80, 81 and 82 equal the fluid target mode values for idle,
     * inject and fill defined below.
     */
    final static int STATUS_FLAG_FLUID_IDLE = 80;
    final static int STATUS_FLAG_FLUID_INJECTING = 81;
    final static int STATUS_FLAG_FLUID_FILLING = 82;

    /**
     * Stop codes are grouped in 32-wide blocks: normal stops from 0, abnormal stops from 96 and
     * hard errors from 160. A code's block can therefore be found by comparing it with these
     * bases, which parsePacket does with the hard-error base for older packets.
     */
    final static int DROPPER_STOP_NORMAL_BASE_ADDRESS = 0*32;
    final static int DROPPER_STOP_NORMAL_CONSOLE = 1+DROPPER_STOP_NORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_NORMAL_REACHED_TARGET = 2+DROPPER_STOP_NORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_NORMAL_DJI_COMMANDED = 3+DROPPER_STOP_NORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_NORMAL_DRONEVOLT_COMMANDED = 4+DROPPER_STOP_NORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_NORMAL_APP_DISARMED = 5+DROPPER_STOP_NORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_NORMAL_CONTROLLER_DISARMED = 6+DROPPER_STOP_NORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_NORMAL_APP_COMMANDED = 7+DROPPER_STOP_NORMAL_BASE_ADDRESS;

    /**
     * Abnormal codes here run from 97 to 117; for example, DROPPER_STOP_ABNORMAL_BATTERY_LOW is 6
     * + 96 = 102.
     */
    final static int DROPPER_STOP_ABNORMAL_BASE_ADDRESS = 3*32;
    final static int DROPPER_STOP_ABNORMAL_LOST_DRONE_PWM_GENERIC = 1+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_LOST_DRONE_DATA = 2+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_DRONE_MODE_WRONG = 3+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_DRONEVOLT_EMERG_RELEASE_NOT_HOMED = 4+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_DRONEVOLT_DROP_SWITCH_NOT_HOMED = 5+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_BATTERY_LOW = 6+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_COMMS_TIMEOUT_GENERIC = 7+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_HATCH_TIMEOUT = 8+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_APP_DISARMED_TIMEOUT = 9+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_CONTROLLER_DISARMED_TIMEOUT = 10+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_DRONE_DISCONNECTED = 11+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_COMMS_TIMEOUT_PUNCTURE = 12+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_COMMS_TIMEOUT_FLUID_A = 13+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_COMMS_TIMEOUT_FLUID_B = 14+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_LOST_PWM_0 = 15+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_LOST_PWM_1 = 16+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_LOST_PWM_2 = 17+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_LOST_PWM_3 = 18+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_LOST_PWM_4 = 19+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_EMERGENCY_RELEASE_SWITCH_1_NOT_ARMED = 20+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;
    final static int DROPPER_STOP_ABNORMAL_EMERGENCY_RELEASE_SWITCH_2_NOT_ARMED = 21+DROPPER_STOP_ABNORMAL_BASE_ADDRESS;

    /**
     * Hard errors start at 160; DROPPER_STOP_HARD_ERROR_EMERGENCY_RELEASE, which is 2 + 160 = 162,
     * is the one code parsePacket tests by equality.
     */
    final static int DROPPER_STOP_HARD_ERROR_BASE_ADDRESS = 5*32;
    final static int DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_GENERIC = 1+DROPPER_STOP_HARD_ERROR_BASE_ADDRESS;
    final static int DROPPER_STOP_HARD_ERROR_EMERGENCY_RELEASE = 2+DROPPER_STOP_HARD_ERROR_BASE_ADDRESS;
    final static int DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_PUNCTURE = 3+DROPPER_STOP_HARD_ERROR_BASE_ADDRESS;
    final static int DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_FLUID_A = 4+DROPPER_STOP_HARD_ERROR_BASE_ADDRESS;
    final static int DROPPER_STOP_HARD_ERROR_MOVE_TIMEOUT_FLUID_B = 5+DROPPER_STOP_HARD_ERROR_BASE_ADDRESS;

    final static int TARGET_MODE_FLUID_IDLE = 80;
    final static int TARGET_MODE_FLUID_INJECT = 81;
    final static int TARGET_MODE_FLUID_FILL = 82;
    final static int TARGET_MODE_FLUID_EMPTY = 85;

    final static int TARGET_MODE_PUNCTURE_STOP_SAFE = 0x00;
    final static int TARGET_MODE_PUNCTURE_RUN_BOTH_FAST = 0x04;

    final static int TARGET_MODE_MASTER_STOP_SAFE = 0x00;
    final static int TARGET_MODE_MASTER_RUN_BOTH_FAST = 0x04;

    /**
     * Holds the raw stop code byte from offset 6; the default is the normal-block base 0, which is
     * none of the named stop codes.
     */
    int stopAbnormal = DROPPER_STOP_NORMAL_BASE_ADDRESS;
    int timeToWaitForInjectA;
    int timeToWaitForInjectB;
    int dropCountA = 0;
    int dropCountB = 0;
    int injectedCountA = 0;
    int injectedCountB = 0;
    int batteryVoltage = 0;
    int injectionAmountA = INJECTION_AMOUNT_NOT_YET_READ;
    int injectionAmountB = INJECTION_AMOUNT_NOT_YET_READ;
    int buttonsPunctureMotor = 0x00;
    int buttonsFluidMotorA = 0x00;
    int buttonsFluidMotorB = 0x00;
    int heartbeatHzPunctureMotor = 0;
    int heartbeatHzFluidMotorA = 0;
    int heartbeatHzFluidMotorB = 0;
    int errorFlagsPunctureMotor = ERROR_FLAG_NONE;
    int errorFlagsFluidMotorA = ERROR_FLAG_NONE;
    int errorFlagsFluidMotorB = ERROR_FLAG_NONE;
    int statusFlagsPunctureMotor = CURRENT_STATE_FLUID_IDLE;
    int statusFlagsFluidMotorA = CURRENT_STATE_FLUID_IDLE;
    int statusFlagsFluidMotorB = CURRENT_STATE_FLUID_IDLE;
    int targetModeMaster = TARGET_MODE_MASTER_STOP_SAFE;
    int targetModePunctureMotor = TARGET_MODE_PUNCTURE_STOP_SAFE;
    int targetModeFluidMotorA = 0;
    int targetModeFluidMotorB = 0;
    int currentStatePunctureMotor = CURRENT_STATE_FLUID_IDLE;
    int currentStateFluidA = CURRENT_STATE_FLUID_IDLE;
    int currentStateFluidB = CURRENT_STATE_FLUID_IDLE;
    int numMoveTimeoutsPuncture = 0;
    int numMoveTimeoutsFluidA = 0;
    int numMoveTimeoutsFluidB = 0;
    int timeToPunctureA = 0;
    int timeToPunctureB = 0;
    int timeToInjectA = 0;
    int timeToInjectB = 0;
    int temperature = -128;   //Sentinel value: no temperature available

    /**
     * True only after a packet long enough to carry fault bytes; when false, the fault booleans
     * are derived values, and most are fixed at false.
     */
    boolean receivedFaultBits = false;
    boolean unableToStartDropping = false;
    boolean faultEmergencyReleaseS2NotArmed = false;
    boolean faultEmergencyReleaseS1NotArmed = false;
    boolean faultEmergencyReleaseTriggered = false;
    boolean faultInjectorBMotorMoveTimeout = false;
    boolean faultInjectorAMotorMoveTimeout = false;
    boolean faultPunctureMotorMoveTimeout = false;
    boolean faultDroneDisconnected = false;
    boolean faultWrongDroneMode = false;
    boolean faultControllerDataTimeout = false;
    boolean faultPwm4Invalid = false;
    boolean faultPwm3Invalid = false;
    boolean faultPwm2Invalid = false;
    boolean faultPwm1Invalid = false;
    boolean faultPwm0Invalid = false;
    boolean faultInjectorBMotorBoardTimeout = false;
    boolean faultInjectorAMotorBoardTimeout = false;
    boolean faultPunctureMotorBoardTimeout = false;
    boolean faultAppTimeout = false;
    boolean faultAppDisarmed = false;
    boolean faultControlBarTimeout = false;
    boolean faultControlBarDisarmed = false;
    boolean faultLowBattery = false;

    String humanReadablePacket = "";
    StringBuilder humanReadablePacketBuilder = new StringBuilder();
    private char [] hexToAscii = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

    /**
     * Returns true when the payload length at offset 1 is at least 55; every field is then read
     * with no later failure path. Otherwise it returns false and leaves every field unchanged.
     */
    boolean parsePacket(CircularByteBuffer data) {
        boolean result = false;

        int index=1;
        int lengthOfPayload = data.getU8(index++);
        if (lengthOfPayload >= 55) {
            // Offsets 2 to 4 are skipped. Fields run contiguously from 5: 16-bit counts at 7 to
            // 14, single bytes at 15 to 39, six 16-bit times at 40 to 51 and the temperature at
            // 52.
            index = 5;
            // The arming byte at offset 5 is used only by the older-packet branch below.
            int droneArmingStatusU8 = data.getU8(index++);
            stopAbnormal = data.getU8(index++);
            // Counts and times are read with getS16, so they come back signed. Only single-byte
            // reads advance index themselves, so each 16-bit read is followed by index += 2.
            dropCountA = data.getS16(index);
            index += 2;
            dropCountB = data.getS16(index);
            index += 2;
            injectedCountA = data.getS16(index);
            index += 2;
            injectedCountB = data.getS16(index);
            index += 2;
            batteryVoltage = data.getU8(index++);
            injectionAmountA = data.getU8(index++);
            injectionAmountB = data.getU8(index++);
            buttonsPunctureMotor = data.getU8(index++);
            buttonsFluidMotorA = data.getU8(index++);
            buttonsFluidMotorB = data.getU8(index++);
            heartbeatHzPunctureMotor = data.getU8(index++);
            heartbeatHzFluidMotorA = data.getU8(index++);
            heartbeatHzFluidMotorB = data.getU8(index++);
            errorFlagsPunctureMotor = data.getU8(index++);
            errorFlagsFluidMotorA = data.getU8(index++);
            errorFlagsFluidMotorB = data.getU8(index++);
            statusFlagsPunctureMotor = data.getU8(index++);
            statusFlagsFluidMotorA = data.getU8(index++);
            statusFlagsFluidMotorB = data.getU8(index++);
            targetModeMaster = data.getU8(index++);
            targetModePunctureMotor = data.getU8(index++);
            targetModeFluidMotorA = data.getU8(index++);
            targetModeFluidMotorB = data.getU8(index++);
            currentStatePunctureMotor = data.getU8(index++);
            currentStateFluidA = data.getU8(index++);
            currentStateFluidB = data.getU8(index++);
            numMoveTimeoutsPuncture = data.getU8(index++);
            numMoveTimeoutsFluidA = data.getU8(index++);
            numMoveTimeoutsFluidB = data.getU8(index++);
            timeToPunctureA = data.getS16(index);
            index += 2;
            timeToPunctureB = data.getS16(index);
            index += 2;
            timeToWaitForInjectA = data.getS16(index);
            index += 2;
            timeToWaitForInjectB = data.getS16(index);
            index += 2;
            timeToInjectA = data.getS16(index);
            index += 2;
            timeToInjectB = data.getS16(index);
            index += 2;
            temperature = data.getS8(index++);
            // A payload length of 58 or more means four fault bytes follow the temperature, at
            // offsets 53 to 56.
            if (lengthOfPayload >= 58) {
                receivedFaultBits = true;
                // Only bit 0x80 of the first fault byte is used.
                int fault7to0U8 = data.getU8(index++);
                unableToStartDropping        	    = (fault7to0U8 & 0x80) != 0;
                // The second fault byte uses bits 0x01 to 0x20; bits 0x40 and 0x80 are ignored.
                fault7to0U8 = data.getU8(index++);
                faultEmergencyReleaseS2NotArmed     = (fault7to0U8 & 0x20) != 0;
                faultEmergencyReleaseS1NotArmed     = (fault7to0U8 & 0x10) != 0;
                faultEmergencyReleaseTriggered	    = (fault7to0U8 & 0x08) != 0;
                faultInjectorBMotorMoveTimeout	    = (fault7to0U8 & 0x04) != 0;
                faultInjectorAMotorMoveTimeout	    = (fault7to0U8 & 0x02) != 0;
                faultPunctureMotorMoveTimeout	    = (fault7to0U8 & 0x01) != 0;
                // The third and fourth fault bytes use all eight bits, assigned from 0x80 down to
                // 0x01.
                fault7to0U8 = data.getU8(index++);
                faultDroneDisconnected	            = (fault7to0U8 & 0x80) != 0;
                faultWrongDroneMode	                = (fault7to0U8 & 0x40) != 0;
                faultControllerDataTimeout	        = (fault7to0U8 & 0x20) != 0;
                faultPwm4Invalid	                = (fault7to0U8 & 0x10) != 0;
                faultPwm3Invalid	                = (fault7to0U8 & 0x08) != 0;
                faultPwm2Invalid	                = (fault7to0U8 & 0x04) != 0;
                faultPwm1Invalid	                = (fault7to0U8 & 0x02) != 0;
                faultPwm0Invalid	                = (fault7to0U8 & 0x01) != 0;
                fault7to0U8 = data.getU8(index++);
                faultInjectorBMotorBoardTimeout	    = (fault7to0U8 & 0x80) != 0;
                faultInjectorAMotorBoardTimeout	    = (fault7to0U8 & 0x40) != 0;
                faultPunctureMotorBoardTimeout	    = (fault7to0U8 & 0x20) != 0;
                faultAppTimeout	                    = (fault7to0U8 & 0x10) != 0;
                faultAppDisarmed	                = (fault7to0U8 & 0x08) != 0;
                faultControlBarTimeout  	        = (fault7to0U8 & 0x04) != 0;
                faultControlBarDisarmed	            = (fault7to0U8 & 0x02) != 0;
                faultLowBattery	                    = (fault7to0U8 & 0x01) != 0;
            }
            else {
                // Older packets carry no fault bytes; derive what can be derived from the base fields.
                receivedFaultBits = false;
                // Faults with no source in the older layout are forced false, so values left by an
                // earlier, longer packet do not linger.
                faultEmergencyReleaseS2NotArmed   	= false;
                faultEmergencyReleaseS1NotArmed   	= false;
                // Only the exact code 162 marks the emergency release as triggered here; other
                // hard-error codes do not.
                faultEmergencyReleaseTriggered        = (stopAbnormal == DROPPER_STOP_HARD_ERROR_EMERGENCY_RELEASE);
                faultInjectorBMotorMoveTimeout        = false;
                faultInjectorAMotorMoveTimeout        = false;
                faultPunctureMotorMoveTimeout         = false;
                faultDroneDisconnected                = false;
                faultWrongDroneMode                   = false;
                faultControllerDataTimeout            = false;
                faultPwm4Invalid                      = false;
                faultPwm3Invalid                      = false;
                faultPwm2Invalid                      = false;
                faultPwm1Invalid                      = false;
                faultPwm0Invalid	                  = false;
                faultInjectorBMotorBoardTimeout       = false;
                faultInjectorAMotorBoardTimeout       = false;
                faultPunctureMotorBoardTimeout        = false;
                faultAppTimeout                       = false;
                // The arming bits are set when armed. An arming byte of 0x06 leaves both disarm
                // faults false, while 0x02 has bit 0x04 clear and sets faultControlBarDisarmed.
                faultAppDisarmed                      = ((droneArmingStatusU8 & 0x02) == 0);
                faultControlBarTimeout                = false;
                faultControlBarDisarmed               = ((droneArmingStatusU8 & 0x04) == 0);
                // Compared against the raw battery byte from offset 15; for example, 109 sets the
                // fault and 110 clears it.
                faultLowBattery                       = batteryVoltage < 110;
                // Dropping counts as blocked when either disarm fault is set or the stop code is
                // in the hard-error block. For example, stopAbnormal 161 with arming byte 0x06
                // gives true, while 102 with 0x06 gives false.
                unableToStartDropping = faultAppDisarmed | faultControlBarDisarmed | (stopAbnormal >= DROPPER_STOP_HARD_ERROR_BASE_ADDRESS);
            }
            result = true;
        }
        // False only when the length check failed.
        return result;
    }
}
