/*
 * Tracks one named drone setting: the last value the drone reported and a pending value to write.
 * Constructing a Parameter adds it to the caller's list. sendPacketsIfNecessary takes the current
 * time and sends at most one set packet and one request packet per 500 ms. receivedParameterValue
 * is offered incoming packets and claims the one whose name matches. It stores that packet's value
 * and clears the pending write once the drone echoes the same value.
 */
package com.garleno.sharedlibrary.mavlink;

import com.garleno.sharedlibrary.CircularByteBuffer;

import java.util.ArrayList;

public class Parameter {
    private String name;
    /**
     * Type code sent with set packets; it is replaced by the type byte of each matching reply.
     */
    private byte type = 1;
    public float lastValueReceived = Float.NaN;
    private long lastTimeRequested = 0;
    /**
     * NaN means no write is pending.
     */
    public float desiredValue = Float.NaN;
    private long lastTimeSet = 0;

    Parameter(String name, ArrayList<Parameter> parameters) {
        this.name = name;
        parameters.add(this);
    }

    void sendPacketsIfNecessary(MavlinkDrone drone, long now) {
        if(!Float.isNaN(desiredValue)) {
            if(now - lastTimeSet > 500) { //Rate limit to once every 0.5 seconds
                drone.sendSetParameterPacket(name, desiredValue, type);
                lastTimeSet = now;
            }
        }

        // Keeps requesting while no value has arrived, and also while a write is pending, so that
        // the echoed value can confirm the write.
        if(Float.isNaN(lastValueReceived) || !Float.isNaN(desiredValue)) {
            if(now - lastTimeRequested > 500) { //Rate limit to once every 0.5 seconds
                drone.sendRequestParameterPacket(name);
                lastTimeRequested = now;
            }
        }
    }

    boolean receivedParameterValue(CircularByteBuffer buffer, int packetStartIndex) {
        //Check that the name matches
        int PARAM_NAME_LENGTH = 16;
        // The name occupies 16 bytes from offset 8, the float value starts at offset 0, and the
        // type byte is at offset 24. A name shorter than 16 must be followed by a zero byte; a
        // 16-character name needs no terminator.
        int name_start_index = packetStartIndex + 8;
        for(int i=0; i<PARAM_NAME_LENGTH; i++) {
            int character = buffer.getU8(name_start_index + i);
            if(i < name.length()) {
                char nameCharacter = name.charAt(i);
                if(character != nameCharacter) {
                    return false; //This is not the parameter we're looking for
                }
            }
            else {
                if(character != 0) {
                    return false; //This is not the parameter we're looking for
                }
                else {
                    break; //Names are identical
                }
            }
        }

        //Read the parameter value
        int value_start_index = packetStartIndex;
        type = buffer.get(packetStartIndex + 24);
        lastValueReceived = buffer.getFloatLE(value_start_index);

        // Only an exact match clears the pending write; otherwise the value keeps being sent every
        // 500 ms.
        if(lastValueReceived == desiredValue) {
            desiredValue = Float.NaN;
        }

        return true;
    }
}
