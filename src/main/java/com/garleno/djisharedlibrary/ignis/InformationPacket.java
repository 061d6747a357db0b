/*
 * Decodes an information packet held in a CircularByteBuffer into firmware version and programming
 * date/time strings for four boards, a lifetime injection count, a four-part drone protocol
 * version and an onboard SDK activation result. parsePacket first checks the payload length byte
 * at offset 1. It then reads eight NUL-terminated strings from offset 15 into reusable builders.
 * Only after all eight strings end properly does it copy them into the string fields and read the
 * fixed fields at offsets 5 to 14. parsingProblem records the outcome of the latest call whichever
 * way parsePacket returns.
 */
package com.garleno.djisharedlibrary.ignis;

import com.garleno.sharedlibrary.CircularByteBuffer;

class InformationPacket {
    final static int PACKET_TYPE = 3;

    private char [] hexToAscii = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

    final static int ONBOARD_SDK_ACTIVATION_SUCCESS = 0;
    final static int ONBOARD_SDK_ACTIVATON_INVALID_PARAMETERS = 1;
    final static int ONBOARD_SDK_ACTIVATON_CANNOT_RECOGNIZE_ENCRYPTED_PACKET = 2;
    final static int ONBOARD_SDK_ACTIVATON_NEW_DEVICE_CONNECT_ASSISTANT = 3;
    final static int ONBOARD_SDK_ACTIVATON_NO_RESPONSE_FROM_ASSISTANT = 4;
    final static int ONBOARD_SDK_ACTIVATON_ASSISTANT_COULD_NOT_CONNECT_TO_INTERNET = 5;
    final static int ONBOARD_SDK_ACTIVATON_REJECTED_BY_DJI_SERVER = 6;
    final static int ONBOARD_SDK_ACTIVATON_AUTHORIZATION_LEVEL_INSUFFICIENT = 7;
    final static int ONBOARD_SDK_ACTIVATON_WRONG_SDK_VERSION = 8;
    /**
     * Default held in onboardSdkActivationResult until a successful parse overwrites it.
     */
    final static int ONBOARD_SDK_ACTIVATION_NO_RESULT = 65535;

    long lifetimeInjections = -1;

    int droneProtocolVersionA = 0x00;
    int droneProtocolVersionB = 0x00;
    int droneProtocolVersionC = 0x00;
    int droneProtocolVersionD = 0x00;

    int onboardSdkActivationResult = ONBOARD_SDK_ACTIVATION_NO_RESULT;

    String mainBoardFirmwareVersion = "";
    String mainBoardProgrammingDateTime = "";

    String punctureBoardFirmwareVersion = "";
    String punctureBoardProgrammingDateTime = "";

    String injectorABoardFirmwareVersion = "";
    String injectorABoardProgrammingDateTime = "";

    String injectorBBoardFirmwareVersion = "";
    String injectorBBoardProgrammingDateTime = "";

    /**
     * One builder per string, in packet order, reused across calls and cleared before each string
     * is read; their text reaches the fields only after all eight terminators are found.
     */
    private StringBuilder [] stringBuilders = new StringBuilder[8];

    /**
     * Outcome of the latest parse: "Not yet parsed" before any call, "Success" after a full parse,
     * or text saying why parsing stopped.
     */
    String parsingProblem;

    InformationPacket() {
        int i=0;
        stringBuilders[i++] = new StringBuilder();
        stringBuilders[i++] = new StringBuilder();
        stringBuilders[i++] = new StringBuilder();
        stringBuilders[i++] = new StringBuilder();
        stringBuilders[i++] = new StringBuilder();
        stringBuilders[i++] = new StringBuilder();
        stringBuilders[i++] = new StringBuilder();
        stringBuilders[i++] = new StringBuilder();

        parsingProblem = "Not yet parsed";
    }

    boolean parsePacket(CircularByteBuffer data) {
        boolean result = false;
        int index=1;
        // Offset 1 holds the payload length, which sets both the minimum-size check and the end of
        // the string scan.
        int lengthOfPayload = data.getU8(index++);
        if (lengthOfPayload >= 25) {
            // The strings begin right after the fixed fields at offsets 5 to 14 (a u32, four u8
            // and a u16), which are read afterwards.
            index = 15;

            // Eight NUL-terminated strings, in order:
            //	- Main Firmware Version
            //	- Main Firmware Date/Time
            //	- Puncture Firmware Version
            //	- Puncture Firmware Date/Time
            //	- Injector A Firmware Version
            //	- Injector A Firmware Date/Time
            //	- Injector B Firmware Version
            //	- Injector B Firmware Date/Time
            boolean [] foundNulChar = new boolean[stringBuilders.length];
            for (int stringIndex = 0; stringIndex < stringBuilders.length; ++stringIndex) {
                stringBuilders[stringIndex].setLength(0);
                foundNulChar[stringIndex] = false;
                // The scan stops when index reaches lengthOfPayload - 2; with the minimum length
                // of 25 that leaves offsets 15 to 22, exactly room for eight empty strings.
                while (index < lengthOfPayload - 2) {
                    char character = (char) data.get(index++);
                    if (character == 0) {
                        foundNulChar[stringIndex] = true;
                        break;
                    }
                    stringBuilders[stringIndex].append(character);
                }
                // Returning here happens before any field is assigned, so every field keeps its
                // value from the previous successful parse.
                if (foundNulChar[stringIndex] == false) {
                    parsingProblem = "Ran out of packet data while looking for nul char to end string " + stringIndex;
                    return result;
                }
            }

            mainBoardFirmwareVersion = stringBuilders[0].toString();
            mainBoardProgrammingDateTime = stringBuilders[1].toString();
            punctureBoardFirmwareVersion = stringBuilders[2].toString();
            punctureBoardProgrammingDateTime = stringBuilders[3].toString();
            injectorABoardFirmwareVersion = stringBuilders[4].toString();
            injectorABoardProgrammingDateTime = stringBuilders[5].toString();
            injectorBBoardFirmwareVersion = stringBuilders[6].toString();
            injectorBBoardProgrammingDateTime = stringBuilders[7].toString();

            //	- {u32} lifetimeInjections
            //	- {u8}x4 Drone Protocol Version (Major, Minor, Patch, Subrevision)
            //	- {u16} Onboard SDK Activation Result
            index = 5;
            // index jumps back to the fixed fields, which come before the strings.
            lifetimeInjections = data.getU32(index);
            index += 4;

            // When the first version byte is 255, all four parts become 0, but index still
            // advances by four, so the activation result is read from offset 13 either way.
            if (data.getU8(index) != 255) {         // 0xFF if not available
                droneProtocolVersionA = data.getU8(index++);
                droneProtocolVersionB = data.getU8(index++);
                droneProtocolVersionC = data.getU8(index++);
                droneProtocolVersionD = data.getU8(index++);
            } else {
                droneProtocolVersionA = 0;
                index++;
                droneProtocolVersionB = 0;
                index++;
                droneProtocolVersionC = 0;
                index++;
                droneProtocolVersionD = 0;
                index++;
            }
            onboardSdkActivationResult = data.getU16(index);
            index += 2;
        }
        else {
            // A short payload changes no field except parsingProblem.
            parsingProblem = "Insufficient length: " + lengthOfPayload;
            return result;
        }

        parsingProblem = "Success";
        result = true;
        return result;
    }

}
