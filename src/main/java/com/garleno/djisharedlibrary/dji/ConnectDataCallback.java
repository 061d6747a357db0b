/*
 * Receives raw byte chunks from the onboard-SDK device for a ConnectOperation and appends them to
 * its wrapper's receivedData.
 */
package com.garleno.djisharedlibrary.dji;

import dji.sdk.flightcontroller.FlightController;

/** Bytes from the onboard-SDK device (the payload) go into the wrapper's buffer. */
class ConnectDataCallback implements FlightController.OnboardSDKDeviceDataCallback {
    final ConnectOperation operation;

    ConnectDataCallback(ConnectOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onReceive(byte[] bytes) {
        operation.wrapper.receivedData.add(bytes);
        // Counts chunks, not bytes: a 40-byte chunk and a 2-byte chunk each add one.
        operation.wrapper.numMessagesReceivedFromOES++;
    }
}
