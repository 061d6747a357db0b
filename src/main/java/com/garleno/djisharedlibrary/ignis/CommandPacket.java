/*
 * Holds the latest commands for the Ignis and packs them into a fixed 23-byte frame. Setters and
 * one-shot command methods only record values, timestamps and counters. createTransmission reads
 * all of them, zeroes counters whose last command is older than commandResetTime, clamps each
 * value into its byte range, and appends a Fletcher-16 checksum from GarleNoProtocol. One-shot
 * commands go out as running counts rather than single flags, so the same count repeats in every
 * frame until it times out. The sequence number advances once per frame built.
 */
package com.garleno.djisharedlibrary.ignis;

class CommandPacket {
    //==============COMMAND PACKET CONTENTS========================
        private int sequenceNumber = 0; // 0-255
        private int packetType = 1;
        private boolean armIgnis = false; // Arm: bit 0 0=Disarmed, 1=Armed
        private boolean continuousDropping = false; // Mode: bit 1 0=Single-Shot, 1= Continuous.
        private boolean verbose = true; // Mode: bit 2 0=Minimal Output, 1=Verbose.
        /**
         * -1 means never set; createTransmission sends any negative period as 0.
         */
        private int droppingPeriod=-1; // 0-254 deciseconds
        private int injectionAmountA=-1; // 0-250, 255=undetermined.
        /**
         * Once this timestamp is older than commandResetTime, the frame sends 255 (undetermined)
         * instead of the stored A amount.
         */
        private long lastTimeInjectionAmountAUpdated = 0;
        private int injectionAmountB=-1; // 0-250, 255=undetermined.
        private long lastTimeInjectionAmountBUpdated = 0;
        private int dropGroupSize=-1; // 0-254 drops
        /**
         * Each one-shot command keeps a last-call time and a byte count. The count goes out as-is
         * in bytes 10 to 20 and falls back to 0 once its time is more than commandResetTime old.
         */
        private long lastClearErrorsCommandTime = 0; private byte numClearErrorsCommands = 0;
        private long lastEmergencyReleaseCommandTime = 0; private byte numEmergencyReleaseCommands = 0;
        private long lastEmptyACommandTime = 0; private byte numEmptyACommands = 0;
        private long lastEmptyBCommandTime = 0; private byte numEmptyBCommands = 0;
        private long lastFillACommandTime = 0; private byte numFillACommands = 0;
        private long lastFillBCommandTime = 0; private byte numFillBCommands = 0;
        private long lastPurgeACommandTime = 0; private byte numPurgeACommands = 0;
        private long lastPurgeBCommandTime = 0; private byte numPurgeBCommands = 0;
        private long lastAgitateCommandTime = 0; private byte numAgitateHopperCommands = 0;
        private long lastDropGroupCommandTime = 0; private byte numDropGroupCommands = 0;
        private long lastStopDroppingGroupCommandTime = 0; private byte numStopDroppingGroupCommands = 0;
        /**
         * One timeout shared by every counter and by both injection amounts.
         */
        private long commandResetTime = 5000; //Number of milliseconds after which all Cumulative Commands are reset.

    public boolean isArmed() {return armIgnis;}

    public void arm() {armIgnis = true;}
    public void disarm() {armIgnis = false;}

    /**
     * The amount is in hundredths of a millilitre. It must be set again within commandResetTime of
     * each frame, or the frame reports it as undetermined (255).
     */
    public void setInjectionAmountA(int hundredthsOfMilliliters){
        injectionAmountA = hundredthsOfMilliliters;
        lastTimeInjectionAmountAUpdated = System.currentTimeMillis();
    }
    public void setInjectionAmountB(int hundredthsOfMilliliters){
        injectionAmountB = hundredthsOfMilliliters;
        lastTimeInjectionAmountBUpdated = System.currentTimeMillis();
    }

    public void requestInformationPackets() { this.verbose = true; }
    public void stopRequestingInformationPackets() { this.verbose = false; }


    public int getCommandedInjectionAmountA() {return this.injectionAmountA;}
    public int getCommandedInjectionAmountB() {return this.injectionAmountB;}

    /**
     * Each call bumps the count and restarts that command's timeout, so repeated calls add up: two
     * calls 1 s apart give a count of 2 in the next frame.
     */
    public void clearErrors() {lastClearErrorsCommandTime = System.currentTimeMillis(); numClearErrorsCommands += 1;}
    public void emergencyRelease() {lastEmergencyReleaseCommandTime = System.currentTimeMillis(); numEmergencyReleaseCommands += 1;}
    public void emptyA() {lastEmptyACommandTime = System.currentTimeMillis(); numEmptyACommands += 1;}
    public void emptyB() {lastEmptyBCommandTime = System.currentTimeMillis(); numEmptyBCommands += 1;}
    public void fillA() {lastFillACommandTime = System.currentTimeMillis(); numFillACommands += 1;}
    public void fillB() {lastFillBCommandTime = System.currentTimeMillis(); numFillBCommands += 1;}
    public void purgeA() {lastPurgeACommandTime = System.currentTimeMillis(); numPurgeACommands += 1;}
    public void purgeB() {lastPurgeBCommandTime = System.currentTimeMillis(); numPurgeBCommands += 1;}
    public void agitate() {lastAgitateCommandTime = System.currentTimeMillis(); numAgitateHopperCommands += 1;}


    /**
     * Stores the period as an offset above the base timing. With base 10 and max 50: desired 35
     * gives 25, desired 5 gives 0, and desired 80 gives 40.
     */
    public void setDroppingPeriod(int baseTimingDeciSeconds, int desiredDroppingPeriod, int maxDroppingPeriod)
    {
        if(desiredDroppingPeriod < baseTimingDeciSeconds){
            droppingPeriod = 0;
        }else if(desiredDroppingPeriod > maxDroppingPeriod){
            droppingPeriod = maxDroppingPeriod - baseTimingDeciSeconds;
        }else{
            droppingPeriod = desiredDroppingPeriod - baseTimingDeciSeconds;
        }
    }

    /**
     * Ignored while disarmed, so the size, timestamp and counter change only after arm().
     */
    public void dropGroup(int groupSize)
    {
        if(armIgnis) {
            dropGroupSize = groupSize;
            lastDropGroupCommandTime = System.currentTimeMillis();
            numDropGroupCommands += 1;
        }
    }

    public void stopDroppingGroup()
    {
        lastStopDroppingGroupCommandTime = System.currentTimeMillis();
        numStopDroppingGroupCommands += 1;
    }

    byte[] createTransmission()
    {
        //Ensure cumulative commands are reset after commandResetTime number of milliseconds.
        long currentTime = System.currentTimeMillis();
        // Example: fillA at t=0 and t=1000 sends count 2 in a frame at t=3000. A frame at t=7000
        // is 6000 ms after the last call, so it sends 0. Commands never called keep time 0 and so
        // stay at 0.
        if(currentTime - lastClearErrorsCommandTime > commandResetTime) {numClearErrorsCommands = 0;}
        if(currentTime - lastEmergencyReleaseCommandTime > commandResetTime) {numEmergencyReleaseCommands = 0;}
        if(currentTime - lastEmptyACommandTime > commandResetTime) {numEmptyACommands = 0;}
        if(currentTime - lastEmptyBCommandTime > commandResetTime) {numEmptyBCommands = 0;}
        if(currentTime - lastFillACommandTime > commandResetTime) {numFillACommands = 0;}
        if(currentTime - lastFillBCommandTime > commandResetTime) {numFillBCommands = 0;}
        if(currentTime - lastPurgeACommandTime > commandResetTime) {numPurgeACommands = 0;}
        if(currentTime - lastPurgeBCommandTime > commandResetTime) {numPurgeBCommands = 0;}
        if(currentTime - lastAgitateCommandTime > commandResetTime) {numAgitateHopperCommands = 0;}
        if(currentTime - lastDropGroupCommandTime > commandResetTime) {numDropGroupCommands = 0;}
        if(currentTime - lastStopDroppingGroupCommandTime > commandResetTime) {numStopDroppingGroupCommands = 0;}

        //Create byte packet
        byte[] packet = new byte[23];

        //Assemble packet
        packet[0] = (byte)218; //Static start byte;
        packet[1] = (byte)packet.length; //Length of entire packet in bytes, including magic byte
        // The int keeps rising, but the byte cast keeps only its low 8 bits, so the wire value
        // goes from 255 back to 0.
        packet[2] = (byte)sequenceNumber; //0-255, resets to 0 when it reaches its max
        sequenceNumber++;
        packet[3] = 1; //Command packet protocol version number.
        packet[4] = 1; //Packet type. 1=Command
        packet[5] = 0; //Mode
        // Bit 0 is armed, bit 1 continuous and bit 2 verbose; armed and verbose together give
        // 0b101 = 5.
        if(armIgnis) {packet[5] |= (1<<0);}
        if(continuousDropping) {packet[5] |= (1<<1);}
        if(verbose) {packet[5] |= (1<<2);}

        if(droppingPeriod > 254) {packet[6] = (byte)254;}
        else if(droppingPeriod < 0) {packet[6] = (byte)0;}
        else {packet[6] = (byte)droppingPeriod;} //0-254 deciseconds

        // The age check comes first, so a stale amount is sent as 255 whatever its value. A fresh
        // 300 is sent as 250, and a fresh -1 as 255.
        if(currentTime - lastTimeInjectionAmountAUpdated > commandResetTime) {packet[7] = (byte)255;}
        else if(injectionAmountA > 250) {packet[7] = (byte)250;}
        else if(injectionAmountA < 0) {packet[7] = (byte)255;}
        else {packet[7] = (byte)injectionAmountA;} //0-250, 255=undetermined.

        if(currentTime - lastTimeInjectionAmountBUpdated > commandResetTime) {packet[8] = (byte)255;}
        else if(injectionAmountB > 250) {packet[8] = (byte)250;}
        else if(injectionAmountB < 0) {packet[8] = (byte)255;}
        else {packet[8] = (byte)injectionAmountB;} //0-250, 255=undetermined.

        // Sizes of 254 and up, such as 10000, are sent as 254; a negative (never set) size is sent
        // as 0.
        if(dropGroupSize >= 254) {packet[9] = (byte)254;}
        else if(dropGroupSize < 0) {packet[9] = (byte)0;}
        else {packet[9] = (byte)dropGroupSize;} //0-254 drops

        packet[10] = numClearErrorsCommands;
        packet[11] = numEmergencyReleaseCommands;
        packet[12] = numEmptyACommands;
        packet[13] = numEmptyBCommands;
        packet[14] = numFillACommands;
        packet[15] = numFillBCommands;
        packet[16] = numPurgeACommands;
        packet[17] = numPurgeBCommands;
        packet[18] = numAgitateHopperCommands;
        packet[19] = numDropGroupCommands;
        packet[20] = numStopDroppingGroupCommands;

        // Fletcher16 XORs each of bytes 0 to 20 with 0xDA before summing. The high byte (sum2)
        // goes in byte 21 and the low byte (sum1) in byte 22.
        int checksum = GarleNoProtocol.Fletcher16(packet,0,packet.length-2); //not including the two checksum bytes
        packet[packet.length -2] = (byte)(checksum >> 8);
        packet[packet.length -1] = (byte)checksum;
        return packet;
    }
}
