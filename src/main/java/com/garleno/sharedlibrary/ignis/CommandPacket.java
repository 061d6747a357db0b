package com.garleno.sharedlibrary.ignis;

/**
 * Builds the 23-byte command frame sent to Ignis. Each one-shot command is a byte counter that is
 * sent in every packet. It goes up by one per call and drops back to 0 once commandResetTime
 * passes with no repeat. The counters are signed bytes, so the 128th call wraps 127 to -128 and
 * goes out as 0x80.
 */
public class CommandPacket {
    private int sequenceNumber = 0;  //Incremented with each packet sent
    private int packetType = 1;  //1 = command packet
    private boolean armIgnis = false; //Toggles whether Ignis is allowed to drop cups
    private boolean continuousDropping = false; //Toggles whether Ignis drops continuously; otherwise, it drops once
    private boolean verbose = true; //Continue sending packets until request is toggled off by sender
    private int droppingPeriod = -1; //Number of 0.1-second ticks above the lower limit Ignis will wait between drops
    private int injectionAmountA = -1; //0-250 indicates the number of 0.1 second ticks Ignis will inject fluid for when dropping cup, 255 = no override
    private long lastTimeInjectionAmountAUpdated = 0; //Injection amount override is only sent if updated within commandResetTime
    private int injectionAmountB = -1; //0-250 indicates the number of 0.1 second ticks Ignis will inject fluid for when dropping cup, 255 = no override
    private long lastTimeInjectionAmountBUpdated = 0; //Injection amount override is only sent if updated within commandResetTime
    private int dropGroupSize = -1; //0-253 indicates the number of cups to drop, 254 = until commanded to stop
    private long lastClearErrorsCommandTime = 0; //Used to know when to reset the number of "clear errors" commands
    private byte numClearErrorsCommands = 0; //Incremented with each "clear errors" command
    private long lastEmergencyReleaseCommandTime = 0; //Used to know when to reset the number of "emergency release" commands
    private byte numEmergencyReleaseCommands = 0; //Incremented with each "emergency release" command
    private long lastEmptyACommandTime = 0; //Used to know when to reset the number of "empty A" commands
    private byte numEmptyACommands = 0; //Incremented with each "empty A" command
    private long lastEmptyBCommandTime = 0; //Used to know when to reset the number of "empty B" commands
    private byte numEmptyBCommands = 0; //Incremented with each "empty B" command
    private long lastFillACommandTime = 0; //Used to know when to reset the number of "fill A" commands
    private byte numFillACommands = 0; //Incremented with each "fill A" command
    private long lastFillBCommandTime = 0; //Used to know when to reset the number of "fill B" commands
    private byte numFillBCommands = 0; //Incremented with each "fill B" command
    private long lastPurgeACommandTime = 0; //Used to know when to reset the number of "purge A" commands
    private byte numPurgeACommands = 0; //Incremented with each "purge A" command
    private long lastPurgeBCommandTime = 0; //Used to know when to reset the number of "purge B" commands
    private byte numPurgeBCommands = 0; //Incremented with each "purge B" command
    private long lastAgitateCommandTime = 0; //Used to know when to reset the number of "agitate" commands
    private byte numAgitateHopperCommands = 0; //Incremented with each "agitate" command
    private long lastDropGroupCommandTime = 0; //Used to know when to reset the number of "drop group" commands
    private byte numDropGroupCommands = 0; //Incremented with each "drop group" command
    private long lastStopDroppingGroupCommandTime = 0; //Used to know when to reset the number of "stop dropping group" commands
    private byte numStopDroppingGroupCommands = 0; //Incremented with each "stop dropping group" command
    private long commandResetTime = 5000; //ms required to pass without getting command before resetting corresponding number of commands to 0

    public boolean isArmed() {
        return armIgnis;
    }

    public void arm() {
        armIgnis = true;
    }

    public void disarm() {
        armIgnis = false;
    }

    /**
     * The override is sent only for commandResetTime (5000 ms) after this call, so callers must
     * keep calling it to keep the value active. Range clamping happens in createTransmission, not
     * here.
     */
    public void setInjectionAmountA(int injectionAmountA) {
        this.injectionAmountA = injectionAmountA;
        lastTimeInjectionAmountAUpdated = System.currentTimeMillis();
    }

    public void setInjectionAmountB(int injectionAmountB) {
        this.injectionAmountB = injectionAmountB;
        lastTimeInjectionAmountBUpdated = System.currentTimeMillis();
    }

    public void requestInformationPackets() {
        verbose = true;
    }

    public void stopRequestingInformationPackets() {
        verbose = false;
    }

    public int getCommandedInjectionAmountA() {
        return injectionAmountA;
    }

    public int getCommandedInjectionAmountB() {
        return injectionAmountB;
    }

    //Register clear-errors command
    public void clearErrors() {
        lastClearErrorsCommandTime = System.currentTimeMillis();
        numClearErrorsCommands++;
    }

    //Register emergency release command
    public void emergencyRelease() {
        lastEmergencyReleaseCommandTime = System.currentTimeMillis();
        numEmergencyReleaseCommands++;
    }

    //Register empty A command
    public void emptyA() {
        lastEmptyACommandTime = System.currentTimeMillis();
        numEmptyACommands++;
    }

    //Register empty B command
    public void emptyB() {
        lastEmptyBCommandTime = System.currentTimeMillis();
        numEmptyBCommands++;
    }

    //Register fill A command
    public void fillA() {
        lastFillACommandTime = System.currentTimeMillis();
        numFillACommands++;
    }

    //Register fill B command
    public void fillB() {
        lastFillBCommandTime = System.currentTimeMillis();
        numFillBCommands++;
    }

    //Register purge A command
    public void purgeA() {
        lastPurgeACommandTime = System.currentTimeMillis();
        numPurgeACommands++;
    }

    //Register purge B command
    public void purgeB() {
        lastPurgeBCommandTime = System.currentTimeMillis();
        numPurgeBCommands++;
    }

    //Register agitate command
    public void agitate() {
        lastAgitateCommandTime = System.currentTimeMillis();
        numAgitateHopperCommands++;
    }

    //Register command to change dropping period
    public void setDroppingPeriod(int lowerLimit, int droppingPeriodInDeciseconds, int upperLimit) {
        if (droppingPeriodInDeciseconds < lowerLimit) {
            this.droppingPeriod = 0; //Minimum limit
        } else if (droppingPeriodInDeciseconds > upperLimit) {
            this.droppingPeriod = upperLimit - lowerLimit; //Maximum limit
        } else {
            this.droppingPeriod = droppingPeriodInDeciseconds - lowerLimit;
        }
    }

    //Register command to drop a certain number of cups
    public void dropGroup(int dropGroupSize) {
        //Only drop the group if Ignis is armed
        if (armIgnis) {
            // While disarmed, the call leaves size, timestamp and counter all unchanged.
            this.dropGroupSize = dropGroupSize;
            lastDropGroupCommandTime = System.currentTimeMillis();
            numDropGroupCommands++;
        }
    }

    /**
     * Not gated on armIgnis, so a stop is always registered.
     */
    public void stopDroppingGroup() {
        lastStopDroppingGroupCommandTime = System.currentTimeMillis();
        numStopDroppingGroupCommands++;
    }

    //Creates a packet to transmit to Ignis
    public byte[] createTransmission() {
        // One timestamp serves every counter reset and both injection windows, so all of them are
        // judged against the same instant.
        long currentTime = System.currentTimeMillis();
        //Reset the number of commands to 0 if sufficient time has passed
        if ((currentTime - lastClearErrorsCommandTime) > commandResetTime) {
            numClearErrorsCommands = 0;
        }
        if ((currentTime - lastEmergencyReleaseCommandTime) > commandResetTime) {
            numEmergencyReleaseCommands = 0;
        }
        if ((currentTime - lastEmptyACommandTime) > commandResetTime) {
            numEmptyACommands = 0;
        }
        if ((currentTime - lastEmptyBCommandTime) > commandResetTime) {
            numEmptyBCommands = 0;
        }
        if ((currentTime - lastFillACommandTime) > commandResetTime) {
            numFillACommands = 0;
        }
        if ((currentTime - lastFillBCommandTime) > commandResetTime) {
            numFillBCommands = 0;
        }
        if ((currentTime - lastPurgeACommandTime) > commandResetTime) {
            numPurgeACommands = 0;
        }
        if ((currentTime - lastPurgeBCommandTime) > commandResetTime) {
            numPurgeBCommands = 0;
        }
        if ((currentTime - lastAgitateCommandTime) > commandResetTime) {
            numAgitateHopperCommands = 0;
        }
        if ((currentTime - lastDropGroupCommandTime) > commandResetTime) {
            numDropGroupCommands = 0;
        }
        if ((currentTime - lastStopDroppingGroupCommandTime) > commandResetTime) {
            numStopDroppingGroupCommands = 0;
        }
        // Layout: 0 start, 1 length, 2 sequence, 3 version, 4 type, 5 flags, 6 period, 7-8
        // injection A/B, 9 group size, 10-20 command counters, 21-22 checksum.
        byte[] commandPacket = new byte[23];
        commandPacket[0] = (byte) 0xDA; //Start byte
        commandPacket[1] = (byte) commandPacket.length;
        // Only the low 8 bits are sent, so a sequenceNumber of 256 goes out as 0 while the int
        // keeps growing.
        commandPacket[2] = (byte) sequenceNumber;
        sequenceNumber++;
        commandPacket[3] = 1; //Version 1
        commandPacket[4] = (byte) packetType;
        commandPacket[5] = 0;
        // Flag bits: bit 0 armed, bit 1 continuous dropping, bit 2 verbose.
        if (armIgnis) {
            commandPacket[5] = (byte) (commandPacket[5] | 0b001);
        }
        if (continuousDropping) {
            commandPacket[5] = (byte) (commandPacket[5] | 0b010);
        }
        if (verbose) {
            commandPacket[5] = (byte) (commandPacket[5] | 0b100);
        }
        // The default of -1, meaning never set, is sent as 0.
        if (droppingPeriod > 254) {
            commandPacket[6] = (byte) 0xFE; //Use 254 if greater than 254
        } else if (droppingPeriod < 0) {
            commandPacket[6] = (byte) 0; //Use 0 if less than 0
        } else {
            commandPacket[6] = (byte) droppingPeriod;
        }
        //Only send if updated within commandResetTime
        if ((currentTime - lastTimeInjectionAmountAUpdated) > commandResetTime) {
            commandPacket[7] = (byte) 0xFF; //Don't specify injection amount
        } else {
            if (injectionAmountA > 250) {
                commandPacket[7] = (byte) 0xFA; //Use 250 if greater than 250
            } else if (injectionAmountA < 0) {
                commandPacket[7] = (byte) 0xFF; //Don't specify injection amount if less than 0
            } else {
                commandPacket[7] = (byte) injectionAmountA;
            }
        }
        //Only send if updated within commandResetTime
        if ((currentTime - lastTimeInjectionAmountBUpdated) > commandResetTime) {
            commandPacket[8] = (byte) 0xFF; //Don't specify injection amount
        } else {
            if (injectionAmountB > 250) {
                commandPacket[8] = (byte) 0xFA; //Use 250 if greater than 250
            } else if (injectionAmountB < 0) {
                commandPacket[8] = (byte) 0xFF; //Don't specify injection amount if less than 0
            } else {
                commandPacket[8] = (byte) injectionAmountB;
            }
        }
        // Any size of 254 or more, such as 10000, is sent as 254. The default of -1 is sent as 0.
        if (dropGroupSize >= 254) {
            commandPacket[9] = (byte) 0xFE; //Keep dropping until commanded to stop
        } else if (dropGroupSize < 0) {
            commandPacket[9] = (byte) 0x00; //Don't specify group size
        } else {
            commandPacket[9] = (byte) dropGroupSize; //Use group size if not greater than 253 or less than 0
        }
        commandPacket[10] = numClearErrorsCommands;
        commandPacket[11] = numEmergencyReleaseCommands;
        commandPacket[12] = numEmptyACommands;
        commandPacket[13] = numEmptyBCommands;
        commandPacket[14] = numFillACommands;
        commandPacket[15] = numFillBCommands;
        commandPacket[16] = numPurgeACommands;
        commandPacket[17] = numPurgeBCommands;
        commandPacket[18] = numAgitateHopperCommands;
        commandPacket[19] = numDropGroupCommands;
        commandPacket[20] = numStopDroppingGroupCommands;
        // Covers bytes 0-20. It must match the parser's Fletcher16, which XORs every byte with
        // 0xDA first.
        int checksum = GarleNoProtocol.Fletcher16(commandPacket, 0, commandPacket.length - 2);
        // High byte first. Example: 0x1A2B is sent as 0x1A then 0x2B.
        commandPacket[commandPacket.length - 2] = (byte) (checksum >> 8);
        commandPacket[commandPacket.length - 1] = (byte) checksum; //This works b/c more significant bits are dropped
        return commandPacket;
    }
}
