/*
 * Builds frames with CommandPacket, loads them into a CircularByteBuffer and parses them with
 * GarleNoProtocol. A successful parsePacket returns 1, drops any leading noise and leaves the
 * 23-byte frame at the head of the buffer for the caller to read and then remove. Negative results
 * mark a frame still incomplete (kept for more bytes), a newer protocol version or a repeat of the
 * previous frame (both removed). A frame whose checksum fails is skipped byte by byte until a good
 * one is found.
 */
package com.garleno.sharedlibrary.ignis;

import static org.junit.Assert.assertEquals;

import com.garleno.sharedlibrary.CircularByteBuffer;

import org.junit.Test;

import java.util.Arrays;

/** The payload's command frames (CommandPacket) as its parser (GarleNoProtocol) reads them. */
public class GarleNoProtocolTest {
    private static CircularByteBuffer buffer(byte[]... chunks) {
        CircularByteBuffer buffer = new CircularByteBuffer();
        for (byte[] chunk : chunks) { buffer.add(chunk); }
        return buffer;
    }

    @Test
    public void commandFrameRoundTripsAfterNoise() {
        CommandPacket packet = new CommandPacket();
        packet.arm();
        packet.dropGroup(10000);
        packet.setDroppingPeriod(24, 30, 274);
        packet.setInjectionAmountA(300);
        packet.fillA();
        packet.fillA();
        // Four noise bytes come first, including a stray 0xDA, and the parser must skip them all.
        CircularByteBuffer in = buffer(new byte[]{1, 2, (byte) 0xDA, 3}, packet.createTransmission());
        GarleNoProtocol protocol = new GarleNoProtocol();

        assertEquals(1, protocol.parsePacket(in));
        // Only the noise was removed; the frame itself is still in the buffer.
        assertEquals(23, in.size());
        assertEquals(0b101, in.getU8(5));   // armed, verbose
        assertEquals(6, in.getU8(6));       // period above the lower limit
        assertEquals(250, in.getU8(7));     // injection A clamped
        assertEquals(255, in.getU8(8));     // injection B not given
        assertEquals(254, in.getU8(9));     // drop until told to stop
        assertEquals(2, in.getU8(14));      // fill A twice
    }

    @Test
    public void disarmedPacketIgnoresDropGroupButKeepsStop() {
        CommandPacket packet = new CommandPacket();
        packet.dropGroup(5);
        packet.stopDroppingGroup();
        byte[] frame = packet.createTransmission();
        // Without arm(), the drop request is left out of the frame, but the stop request still
        // sets byte 20.
        assertEquals(0, frame[5] & 1);
        assertEquals(0, frame[9]);
        assertEquals(0, frame[19]);
        assertEquals(1, frame[20]);
    }

    @Test
    public void parserWaitsRejectsAndSkips() {
        CommandPacket packet = new CommandPacket();
        byte[] first = packet.createTransmission();
        GarleNoProtocol protocol = new GarleNoProtocol();

        // Too few bytes at both lengths tried, 3 and 10, give -1 and -2 respectively.
        assertEquals(-1, protocol.parsePacket(buffer(new byte[]{(byte) 0xDA, 23, 0})));
        CircularByteBuffer partial = buffer(Arrays.copyOf(first, 10));
        assertEquals(-2, protocol.parsePacket(partial));
        // Incomplete bytes are kept, so appending the rest completes the frame.
        partial.add(Arrays.copyOfRange(first, 10, 23));
        assertEquals(1, protocol.parsePacket(partial));
        // A parse does not consume the frame; the caller removes its 23 bytes.
        partial.removeFirstBytes(23);

        // a bad checksum drops the frame byte by byte; the next good one is found
        byte[] corrupt = first.clone();
        // Flipping one bit in byte 9 breaks the checksum without changing the length.
        corrupt[9] ^= 0x10;
        byte[] second = packet.createTransmission();
        CircularByteBuffer mixed = buffer(corrupt, second);
        assertEquals(1, protocol.parsePacket(mixed));
        assertEquals(second.length, mixed.size());

        // the same frame sent again is a duplicate and is dropped whole
        mixed.removeFirstBytes(second.length);
        mixed.add(second);
        assertEquals(-4, protocol.parsePacket(mixed));
        assertEquals(0, mixed.size());
    }

    @Test
    public void newerProtocolVersionIsDiscarded() {
        byte[] frame = new CommandPacket().createTransmission();
        // Byte 3 is raised to 2, and the Fletcher16 checksum over the first 21 bytes is rewritten
        // into bytes 21 (high) and 22 (low), so the version is the only fault.
        frame[3] = 2;
        int checksum = GarleNoProtocol.Fletcher16(frame, 0, 21);
        frame[21] = (byte) (checksum >> 8);
        frame[22] = (byte) checksum;
        CircularByteBuffer in = buffer(frame);
        assertEquals(-3, new GarleNoProtocol().parsePacket(in));
        assertEquals(0, in.size());
    }
}
