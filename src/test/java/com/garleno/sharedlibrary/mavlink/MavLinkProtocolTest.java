/*
 * Checks the hand-written MavLinkProtocol parser and frame builder against frames encoded and
 * decoded by the dronefleet MAVLink library. Frames written by the library go into a
 * CircularByteBuffer. parsePacket returns the message id of the next whole frame, with -2 for a
 * partial frame and -1 when nothing is left, and sets the offsets the caller uses to read the
 * payload and then remove the frame. In the other direction, frames built with addPacketHeader and
 * addPacketTrailer must decode in the library with the right ids, sequence numbers and fields.
 */
package com.garleno.sharedlibrary.mavlink;

import static org.junit.Assert.assertEquals;

import com.garleno.sharedlibrary.CircularByteBuffer;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.ParamValue;
import io.dronefleet.mavlink.common.ParamSet;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** MavLinkProtocol against frames written and read by another MAVLink implementation. */
public class MavLinkProtocolTest {
    private static final ParamValue PARAM = ParamValue.builder()
            .paramId("BATT_LOW_VOLT").paramValue(14.4f).paramCount(1).paramIndex(0).build();

    @Test
    public void readsVersion1And2FramesBehindNoise() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Three stray bytes come before the real frames, and the parser must skip past them.
        out.write(new byte[]{0x12, (byte) 0xFE, 0x00});
        MavlinkConnection writer = MavlinkConnection.create(new ByteArrayInputStream(new byte[0]), out);
        // One version 1 frame and then one version 2 frame carrying the same ParamValue from
        // system 7.
        writer.send1(7, 1, PARAM);
        writer.send2(7, 1, PARAM);
        CircularByteBuffer in = new CircularByteBuffer();
        in.add(out.toByteArray());
        MavLinkProtocol protocol = new MavLinkProtocol();

        for (int version = 1; version <= 2; version++) {
            // 22 is the id of the ParamValue message. Its float value is the first payload field
            // on the wire, so it sits right at payloadOffset.
            assertEquals(22, protocol.parsePacket(in));
            assertEquals(7, protocol.systemId);
            assertEquals(14.4f, in.getFloatLE(protocol.payloadOffset), 0.0f);
            // The caller removes the frame itself: the payload plus the two checksum bytes that
            // follow it.
            in.removeFirstBytes(protocol.offsetToByteAfterPayload + 2);
        }
        // With both frames removed, the buffer holds no whole frame.
        assertEquals(-1, protocol.parsePacket(in));
    }

    @Test
    public void waitsForTheRestOfAFrame() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MavlinkConnection.create(new ByteArrayInputStream(new byte[0]), out).send1(1, 1, PARAM);
        byte[] frame = out.toByteArray();
        CircularByteBuffer in = new CircularByteBuffer();
        in.add(Arrays.copyOf(frame, 20));
        MavLinkProtocol protocol = new MavLinkProtocol();
        // A partial frame yields -2, and the bytes stay in the buffer so the rest can complete it.
        assertEquals(-2, protocol.parsePacket(in));
        in.add(Arrays.copyOfRange(frame, 20, frame.length));
        assertEquals(22, protocol.parsePacket(in));
    }

    @Test
    public void framesItBuildsAreReadByOthers() throws Exception {
        MavLinkProtocol protocol = new MavLinkProtocol();
        CircularByteBuffer send = new CircularByteBuffer();
        for (int n = 0; n < 2; n++) {
            // The payload written below is 4 + 1 + 1 + 16 + 1 = 23 bytes in ParamSet wire order:
            // the float value, two target bytes, a 16-byte name padded with zeros and the type
            // byte. 23 is also the id of ParamSet.
            int start = protocol.addPacketHeader(23, 23, send);
            send.addFloatLE(3.5f);
            send.addInt8(1);
            send.addInt8(1);
            for (int i = 0; i < 16; i++) { send.addInt8(i < 3 ? "ABC".charAt(i) : 0); }
            send.addInt8(9);
            // The trailer adds the checksum over the frame from start, seeded with the CRC extra
            // for id 23. Without the right extra, the library rejects the frame.
            protocol.addPacketTrailer(MavLinkProtocol.crc_extra_for_message_id[23], send, start);
        }
        MavlinkConnection reader = MavlinkConnection.create(
                new ByteArrayInputStream(send.transferBytesToNewByteArray()), new ByteArrayOutputStream());
        for (int n = 0; n < 2; n++) {
            MavlinkMessage<?> message = reader.next();
            assertEquals(218, message.getOriginSystemId());
            // Headers built in turn are numbered 0 and then 1, so each frame's sequence number
            // matches its loop index.
            assertEquals(n, message.getSequence());
            ParamSet set = (ParamSet) message.getPayload();
            assertEquals("ABC", set.paramId());
            assertEquals(3.5f, set.paramValue(), 0.0f);
        }
    }
}
