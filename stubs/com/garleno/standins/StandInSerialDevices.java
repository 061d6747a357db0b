/* Stand-in for the Bluetooth serial devices near the tablet (hardware): a Robolectric shadow hands
 * each RFCOMM socket the app opens to the stand-in device registered under that address. */
package com.garleno.standins;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Implements(BluetoothDevice.class)
public class StandInSerialDevices extends ShadowBluetoothDevice {
    /** A device at the other end of a serial link; it serves one connection on its own thread. */
    public interface Peer {
        void serve(InputStream fromApp, OutputStream toApp) throws IOException;
    }

    private static final Map<String, Peer> peers = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice realDevice;

    public static void register(String address, Peer peer) {
        peers.put(address, peer);
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // a socket of its own for each link, as a device gives (Robolectric's shadow shares one)
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        // The uuid is never used: the peer is picked by the device address alone, where Android
        // uses the UUID to find the service on the remote device.
        final Peer peer = peers.get(realDevice.getAddress());
        if (peer != null) {
            final ShadowBluetoothSocket shadow = shadowOf(socket);
            final InputStream fromApp = shadow.getOutputStreamSink();
            final OutputStream toApp = shadow.getInputStreamFeeder();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        peer.serve(fromApp, toApp);
                    } catch (IOException e) {
                        // the app closed the link
                    }
                }
            }, "Stand-in " + realDevice.getAddress());
            thread.setDaemon(true);
            thread.start();
        }
        return socket;
    }
}
