/* Stand-in for the Ignis payload device (hardware): it keeps its own state, speaks the GarleNo
 * packet protocol (type 5 status, type 6 information, type 1 commands), and drops spheres while
 * told to. As a packet device it acts on command packets and leaves the app's text lines alone. It is reached over Bluetooth (StandInSerialDevices), through
 * the stand-in aircraft's onboard-SDK data link, or through a MAVLink autopilot's data messages. */
package com.garleno.standins;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;

public class StandInIgnis implements StandInSerialDevices.Peer {
    public boolean armed, dropping, verbose;
    public int dropCountA, injectedCountA, lifetimeInjections;
    public int batteryDeciVolts = 84, injectionAmount = 100, temperatureCelsius = 25, stoppingReason = 0;
    public int droppingPeriodDeciSeconds = 20;
    public int fillA, fillB, emptyA, emptyB, purgeA, purgeB, agitations, emergencyReleases;
    public int framesRejected = 0;
    private int groupLeft = 0;
    private long lastDropTime = 0;
    private int sequence = 0;
    private final int[] lastCounters = new int[11];
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();

    // Fletcher-16 of the bytes, each XORed with the start byte, as the protocol defines it
    static int checksum(byte[] frame, int length) {
        int sum1 = 0, sum2 = 0;
        for (int i = 0; i < length; i++) {
            sum1 = (sum1 + ((frame[i] ^ 0xDA) & 0xff)) % 255;
            sum2 = (sum2 + sum1) % 255;
        }
        return (sum2 << 8) | sum1;
    }

    private byte[] frame(int type, byte[] body) {
        byte[] frame = new byte[body.length + 7];
        frame[0] = (byte) 0xDA;
        frame[1] = (byte) frame.length;
        frame[2] = (byte) sequence++;
        frame[3] = 1;
        frame[4] = (byte) type;
        System.arraycopy(body, 0, frame, 5, body.length);
        int sum = checksum(frame, frame.length - 2);
        frame[frame.length - 2] = (byte) (sum >> 8);
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /** A type 5 status packet from the device's state. */
    public synchronized byte[] statusFrame() {
        byte[] body = new byte[27];
        body[0] = (byte) stoppingReason;
        body[1] = (byte) (dropCountA >> 8);
        body[2] = (byte) dropCountA;
        body[5] = (byte) (injectedCountA >> 8);
        body[6] = (byte) injectedCountA;
        body[9] = (byte) batteryDeciVolts;
        body[10] = (byte) injectionAmount;
        body[11] = (byte) (dropping ? 1 : 0);
        body[16] = (byte) temperatureCelsius;
        body[19] = (byte) (armed ? 0 : 0x80);
        body[24] = (byte) (stoppingReason == 162 ? 0x08 : 0);
        body[26] = (byte) (armed ? 0 : 0x08); // disarmed by the app
        return frame(5, body);
    }

    /** A type 6 information packet: versions and two firmware strings with dates. */
    public synchronized byte[] informationFrame() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(lifetimeInjections >> 24);
        body.write(lifetimeInjections >> 16);
        body.write(lifetimeInjections >> 8);
        body.write(lifetimeInjections);
        body.write(1);
        body.write(0);
        body.write(0);
        body.write(0);
        body.write(0);
        body.write(0);
        for (String s : new String[]{"2.1", "2024-05-01", "1.4", "2024-04-20"}) {
            byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
            body.write(bytes, 0, bytes.length);
            body.write(0);
        }
        return frame(6, body.toByteArray());
    }

    /** Bytes from the app: command frames and text lines, in any mix. */
    public synchronized void receive(byte[] bytes) {
        input.write(bytes, 0, bytes.length);
        byte[] buffer = input.toByteArray();
        int start = 0;
        while (start < buffer.length) {
            if (buffer[start] == 0) {
                start++;
            } else if ((buffer[start] & 0xff) == 0xDA) {
                if (buffer.length - start < 6) break;
                int length = buffer[start + 1] & 0xff;
                if (length < 6) { start++; framesRejected++; continue; }
                if (buffer.length - start < length) break;
                byte[] frame = new byte[length];
                System.arraycopy(buffer, start, frame, 0, length);
                int sum = checksum(frame, length - 2);
                if (((frame[length - 2] & 0xff) << 8 | (frame[length - 1] & 0xff)) != sum) {
                    framesRejected++;
                    start++;
                    continue;
                }
                if (frame[4] == 1 && length == 23) command(frame);
                start += length;
            } else {
                int end = start;
                while (end < buffer.length && buffer[end] != '\n') end++;
                if (end == buffer.length) break;
                start = end + 1; // a text line: a text device's command
            }
        }
        input.reset();
        input.write(buffer, start, buffer.length - start);
    }

    private void command(byte[] frame) {
        armed = (frame[5] & 1) != 0;
        verbose = (frame[5] & 4) != 0;
        droppingPeriodDeciSeconds = Math.max(1, frame[6] & 0xff);
        if ((frame[7] & 0xff) != 255) injectionAmount = frame[7] & 0xff;
        for (int i = 0; i < 11; i++) {
            int count = frame[10 + i] & 0xff;
            if (count != lastCounters[i] && count != 0) {
                act(i, frame[9] & 0xff);
            }
            lastCounters[i] = count;
        }
        if (!armed && dropping) stop(5);
    }

    private void act(int counter, int groupSize) {
        switch (counter) {
            case 0: stoppingReason = 0; break;
            case 1: emergencyReleases++; stop(162); break;
            case 2: emptyA++; break;
            case 3: emptyB++; break;
            case 4: fillA++; break;
            case 5: fillB++; break;
            case 6: purgeA++; break;
            case 7: purgeB++; break;
            case 8: agitations++; break;
            case 9: if (armed) startDropping(groupSize >= 254 ? Integer.MAX_VALUE : groupSize); break;
            default: stop(7);
        }
    }

    private void startDropping(int groupSize) {
        dropping = groupSize > 0;
        groupLeft = groupSize;
        stoppingReason = 0;
    }

    private void stop(int reason) {
        dropping = false;
        groupLeft = 0;
        stoppingReason = reason;
    }

    /** Time passes: while dropping, a sphere a dropping period. */
    public synchronized void tick(long now) {
        if (dropping && now - lastDropTime >= droppingPeriodDeciSeconds * 100L) {
            lastDropTime = now;
            dropCountA++;
            injectedCountA++;
            lifetimeInjections++;
            if (--groupLeft <= 0) stop(2);
        }
    }

    /** Serves a Bluetooth link: commands in, status (and information while asked) out. */
    @Override
    public void serve(final InputStream fromApp, OutputStream toApp) throws IOException {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[256];
                try {
                    int n;
                    while ((n = fromApp.read(buffer)) >= 0) {
                        byte[] bytes = new byte[n];
                        System.arraycopy(buffer, 0, bytes, 0, n);
                        receive(bytes);
                    }
                } catch (IOException e) {
                    // link closed
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            tick(System.currentTimeMillis());
            toApp.write(statusFrame());
            if (verbose) toApp.write(informationFrame());
            toApp.flush();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Rides the stand-in aircraft, on its onboard-SDK data link, reporting every 200 ms. */
    public void attachTo(Aircraft aircraft) {
        final FlightController flightController = aircraft.getFlightController();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            int read = 0;

            @Override
            public void run() {
                byte[] sent = flightController.sentToOnboardSDKDevice.toByteArray();
                byte[] fresh = new byte[sent.length - read];
                System.arraycopy(sent, read, fresh, 0, fresh.length);
                read = sent.length;
                receive(fresh);
                tick(SystemClock.uptimeMillis());
                flightController.onboardSDKDeviceSends(statusFrame());
                if (verbose) flightController.onboardSDKDeviceSends(informationFrame());
                handler.postDelayed(this, 200);
            }
        });
    }
}
