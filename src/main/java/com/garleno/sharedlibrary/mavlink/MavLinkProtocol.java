/*
 * Finds, validates and frames MAVLink packets held in a CircularByteBuffer. parsePacket scans to
 * the next magic byte and reads the header into instance fields. It then looks up the message's
 * CRC extra byte and either returns the message id with the packet left at the front of the
 * buffer, returns a negative code while bytes are still missing, or discards one byte and rescans.
 * Outgoing packets are always MAVLink 1: addPacketHeader appends the header and returns the
 * packet's start index, the caller appends the payload, and addPacketTrailer appends the checksum
 * computed from that index.
 */
package com.garleno.sharedlibrary.mavlink;

import com.garleno.sharedlibrary.CircularByteBuffer;

// Parses and builds MAVLink packets.
// A packet starts with a magic byte (0xFE for MAVLink 1, 0xFD for MAVLink 2) followed by the payload length.
// MAVLink 1 header: sequence number at 2, system id at 3, component id at 4, message id at 5, payload from 6.
// MAVLink 2 header: sequence number at 4, system id at 5, component id at 6, 3-byte message id at 7..9, payload from 10.
// The packet ends with a 2-byte little-endian X.25 checksum over everything after the magic byte,
// extended with the CRC extra byte of the message type.

public class MavLinkProtocol {
    // CRC extra byte for each message id, or -1 if the message id is not supported.
    public static final short[] crc_extra_for_message_id = {
            50, 124, 137, -1, 237, 217, 104, 119, 117, -1,
            -1, 89, -1, -1, -1, -1, -1, -1, -1, -1,
            214, 159, 220, 168, 24, 23, 170, 144, 67, 115,
            39, 246, 185, 104, 237, 244, 222, 212, 9, 254,
            230, 28, 28, 132, 221, 232, 11, 153, 41, 39,
            78, 196, 132, -1, 15, 3, -1, -1, -1, -1,
            -1, 167, 183, 119, 191, 118, 148, 21, -1, 243,
            124, -1, -1, 38, 20, 158, 152, 143, 119, 102,
            -1, 106, 49, 22, 143, 140, 5, 150, -1, 231,
            183, 63, 54, 47, -1, -1, -1, -1, -1, -1,
            175, 102, 158, 208, 56, 93, 138, 108, 32, 185,
            84, 34, 174, 124, 237, 4, 76, 128, 56, 116,
            134, 237, 203, 250, 87, 203, 220, 25, 226, 46,
            29, 223, 85, 6, 229, 203, 1, 195, 109, 168,
            181, 47, 72, 131, 127, -1, 103, 154, 178, 200,
            134, 219, 208, 188, 84, 22, 19, 21, 134, -1,
            78, 68, 189, 127, 154, 21, 21, 144, 1, 234,
            73, 181, 22, 83, 167, 138, 234, 240, 47, 189,
            52, 174, 229, 85, 159, 186, 72, -1, -1, -1,
            -1, 92, 36, 71, 98, 120, -1, -1, -1, -1,
            134, 205, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, 69, 101, 50, 202, 17, 162,
            -1, -1, -1, -1, -1, 208, 207, -1, -1, -1,
            163, 105, 151, 35, 150, 179, -1, -1, -1, -1,
            -1, 90, 104, 85, 95, 130, 184, 81, 8, 204,
            49, 170, 44, 83, 46, -1, 71, 131, 187, 92,
            146, 179, 12, 133, 49, 26, 193, 35, 14, 109,
            59, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            128, 252, 252, 247, 99, 82, 62, -1, -1, -1,
    };

    // Describes the outcome of the most recent parsePacket() call.
    public String parsingProblem = "Hasn't parsed anything yet";
    /**
     * Header fields of the last packet parsePacket read. They are set before the CRC extra lookup
     * and checksum test, so they also describe a header that was then rejected. Offsets count from
     * the front of the buffer, where a successfully parsed packet stays, since parsePacket never
     * removes it.
     */
    int sequenceNumber = -1;
    int systemId=-1;
    int componentId=-1;
    int messageId=-1;
    int payloadOffset =0;
    int offsetToByteAfterPayload =0;

    // Hex digit for each nibble value.
    char[] hexToAscii = new char[16];
    {
        // Index n gives the uppercase hex digit for n, e.g. 11 gives 'B'.
        hexToAscii[0] = '0';
        hexToAscii[1] = '1';
        hexToAscii[2] = '2';
        hexToAscii[3] = '3';
        hexToAscii[4] = '4';
        hexToAscii[5] = '5';
        hexToAscii[6] = '6';
        hexToAscii[7] = '7';
        hexToAscii[8] = '8';
        hexToAscii[9] = '9';
        hexToAscii[10] = 'A';
        hexToAscii[11] = 'B';
        hexToAscii[12] = 'C';
        hexToAscii[13] = 'D';
        hexToAscii[14] = 'E';
        hexToAscii[15] = 'F';
    }

    //buffers
    private byte[] bufferForDecodingBuggedPacket = new byte[288];

    /**
     * Sequence number of the last accepted packet, used to count gaps; numPacketsDropped is only
     * ever increased, by parsePacket.
     */
    int lastSequenceNumber = 0;
    public int numPacketsDropped = 0;
    /**
     * Written into the system id and component id bytes of every header built by addPacketHeader.
     */
    public int thisSystemId = 218;
    public int thisComponentId = 1;
    /**
     * As a byte this counter runs 0..127 and then -128..-1, which are 128..255 as an unsigned
     * header byte, before wrapping back to 0.
     */
    private byte thisPacketSequenceNum = 0;

    /** X.25 CRC of the bytes from startByte up to endByte, followed by the CRC extra byte. */
    private static int CrcMavlink(CircularByteBuffer p_CircularByteBuffer, int startByte, int endByte, short crcExtra) {
        // Runs the X.25 accumulate step over bytes from startByte up to but excluding endByte,
        // starting from 0xFFFF. Every intermediate value stays within 16 bits, so the result can
        // be compared directly with a little-endian 16-bit field.
        int crc = 0xFFFF;
        for (int payloadByteId = startByte; payloadByteId < endByte; payloadByteId++) {
            int tmp = p_CircularByteBuffer.getU8(payloadByteId) ^ (crc & 0xff);
            int tmp2 = tmp ^ ((tmp << 4) & 0xFF);
            crc = (crc >> 8) ^ (tmp2 << 8) ^ (tmp2 << 3) ^ (tmp2 >> 4);
        }
        // The CRC extra byte goes through the same step as one final data byte, so intact bytes
        // still fail the check if the message id maps to a different extra value.
        int tmp = (crc & 0xff) ^ (crcExtra);
        int tmp2 = (tmp ^ ((tmp << 4) & 0xFF));
        return (crc >> 8) ^ (tmp2 << 8) ^ (tmp2<<3) ^ (tmp2 >> 4);
    }

    /**
     * Same computation over a plain array, used on the compacted copy in parsePacket. Masking with
     * 0xFF makes negative Java bytes count as 128..255.
     */
    private static int CrcMavlink(byte[] p_byteArray, int startByte, int endByte, short crcExtra) {
        int crc = 0xFFFF;
        for (int payloadByteId = startByte; payloadByteId < endByte; payloadByteId++) {
            int tmp = (p_byteArray[payloadByteId] & 0xFF) ^ (crc & 0xff);
            int tmp2 = tmp ^ ((tmp << 4) & 0xFF);
            crc = (crc >> 8) ^ (tmp2 << 8) ^ (tmp2 << 3) ^ (tmp2 >> 4);
        }
        int tmp = (crc & 0xff) ^ (crcExtra);
        int tmp2 = (tmp ^ ((tmp << 4) & 0xFF));
        return (crc >> 8) ^ (tmp2 << 8) ^ (tmp2<<3) ^ (tmp2 >> 4);
    }

    /**
     *
     * @param transferByteBuffer
     * @return the message id of the packet at the start of the buffer, -1 if the header hasn't been fully received,
     * or -2 if the rest of the packet hasn't been fully received
     */
    protected int parsePacket(CircularByteBuffer transferByteBuffer) {
        // Discards bytes until the front is 0xFE or 0xFD. If the buffer runs empty, headerType
        // stays 1 and the size check below returns -1.
        int headerType = 1;
        int headerLength;
        while(transferByteBuffer.size() > 0){
            int byteFound = transferByteBuffer.getU8(0);
            if(byteFound==0xFE){
                headerType = 1;
                break;
            }
            if(byteFound==0xFD){
                headerType = 2;
                break;
            }
            transferByteBuffer.removeFirstByte();
        }
        // Smallest possible packets, with an empty payload: 10 header bytes for MAVLink 2 or 6 for
        // MAVLink 1, each plus 2 checksum bytes.
        if(headerType==2){
            headerLength = 12;}
        else{
            headerLength = 8;
        }
        if(transferByteBuffer.size() < headerLength){
            return -1;
        }
        int messagePayloadLength;
        int effectiveMessageLength;

        if(headerType==2){
            messagePayloadLength = transferByteBuffer.getU8(1);
            sequenceNumber = transferByteBuffer.getU8(4);
            systemId = transferByteBuffer.getU8(5);
            componentId = transferByteBuffer.getU8(6);
            // The 3-byte id is little-endian, e.g. bytes 7..9 of 0x21, 0x01, 0x00 give 0x0121 =
            // 289.
            messageId = (transferByteBuffer.getU8(9) << 16) + (transferByteBuffer.getU8(8) << 8) + transferByteBuffer.getU8(7);
            payloadOffset = 10;
            offsetToByteAfterPayload = payloadOffset + messagePayloadLength;
            effectiveMessageLength = 12 + messagePayloadLength;
        } else{
            messagePayloadLength = transferByteBuffer.getU8(1);
            sequenceNumber = transferByteBuffer.getU8(2);
            systemId = transferByteBuffer.getU8(3);
            componentId = transferByteBuffer.getU8(4);
            messageId = transferByteBuffer.getU8(5);
            payloadOffset = 6;
            offsetToByteAfterPayload = payloadOffset + messagePayloadLength;
            effectiveMessageLength = 8 + messagePayloadLength;
        }

        // Each supported message id has its own CRC extra byte; unknown message ids are skipped.
        short effectiveCRC;
        // The length test comes first, so MAVLink 2 ids past the end of the table never index out
        // of bounds. Those ids and entries of -1 both count as unknown, and the search restarts
        // one byte later, so the rest of that packet is scanned as ordinary bytes.
        if(messageId >= crc_extra_for_message_id.length || crc_extra_for_message_id[messageId]<0){
            parsingProblem = "Message Id: "+messageId+" is not recognized";
            transferByteBuffer.removeFirstByte();
            return parsePacket(transferByteBuffer);
        }
        effectiveCRC = crc_extra_for_message_id[messageId];

        // Wait until the whole packet has been received.
        if(effectiveMessageLength > transferByteBuffer.size()){
            // Unlike -1, this means the header was complete. Nothing is removed, so the next call
            // re-reads the same header.
            return -2;
        }

        // The received checksum is stored little-endian at the end of the packet.
        int previousReceivedChecksum = transferByteBuffer.getU16LE(effectiveMessageLength-2);
        // Covers the length byte through the end of the payload. E.g. a MAVLink 1 packet with a
        // 20-byte payload is 28 bytes long, and the sum covers indexes 1 to 25.
        int checksum = CrcMavlink(transferByteBuffer,1,effectiveMessageLength-2,effectiveCRC);

        if (previousReceivedChecksum != checksum) {
            // The packet may contain two extra bytes at each of the offsets 62, 126, 190 and 254.
            // Check whether it is valid with those bytes left out.
            int buggedMessageLength = effectiveMessageLength;
            // Each threshold the packet reaches adds two bytes to the span read. E.g. a 70-byte
            // packet needs 72 buffered bytes and a 130-byte packet needs 134.
            if (effectiveMessageLength >= 62) {
                buggedMessageLength += 2;
            }
            if (effectiveMessageLength >= 124) {
                buggedMessageLength += 2;
            }
            if (effectiveMessageLength >= 186) {
                buggedMessageLength += 2;
            }
            if (effectiveMessageLength >= 248) {
                buggedMessageLength += 2;
            }
            // A mismatching packet long enough to reach a gap waits here for those extra bytes
            // before it is judged.
            if (buggedMessageLength > transferByteBuffer.size()) {
                return -2;
            }
            int bytesKept = 0;
            // Copies the span without indexes 62/63, 126/127, 190/191 and 254/255. bytesKept
            // therefore ends at effectiveMessageLength and the checksum lands in the copy's last
            // two slots, e.g. 72 read bytes leave 70.
            for (int readIndex = 0; readIndex < buggedMessageLength; readIndex++) {
                if (readIndex != 62 && readIndex != 63 && readIndex != 126 && readIndex != 127 && readIndex != 190
                        && readIndex != 191 && readIndex != 254 && readIndex != 255) {
                    bufferForDecodingBuggedPacket[bytesKept] = transferByteBuffer.get(readIndex);
                    bytesKept++;
                }
            }
            int buggedReceivedChecksum = ((bufferForDecodingBuggedPacket[effectiveMessageLength-1]&0xFF)<<8)
                    + (bufferForDecodingBuggedPacket[effectiveMessageLength-2]&0xFF);
            if (buggedReceivedChecksum == CrcMavlink(bufferForDecodingBuggedPacket,1,effectiveMessageLength-2,effectiveCRC)) {
                // Remove the extra bytes from the buffer, shifting everything after them forward.
                int readIndex = 0;
                int writeIndex = 0;
                int bytesRemoved = 0;
                // Moves the kept packet bytes down over the gaps in place, then shifts every later
                // buffered byte down by bytesRemoved so following packets stay intact, and finally
                // trims that many bytes from the end.
                for (; readIndex < buggedMessageLength; readIndex++) {
                    if (readIndex != 62 && readIndex != 63 && readIndex != 126 && readIndex != 127 && readIndex != 190
                            && readIndex != 191 && readIndex != 254 && readIndex != 255) {
                        transferByteBuffer.set(writeIndex, transferByteBuffer.get(readIndex));
                        writeIndex++;
                    } else {
                        bytesRemoved++;
                    }
                }
                for (; readIndex < transferByteBuffer.size(); readIndex++) {
                    transferByteBuffer.set(writeIndex, transferByteBuffer.get(readIndex));
                    writeIndex++;
                }
                transferByteBuffer.removeLastBytes(bytesRemoved);
                // Counts skipped sequence numbers modulo 256, e.g. last 10 and current 14 add 3,
                // while current 11 adds 0.
                numPacketsDropped += (sequenceNumber - lastSequenceNumber + 255) % 256;
                lastSequenceNumber = sequenceNumber;
                parsingProblem = "Success, message Id: "+messageId;
                return messageId;
            }

        } else{
            // Steps lastSequenceNumber forward with wraparound, counting each number passed on the
            // way to this packet's, e.g. last 10 and current 13 count 11 and 12.
            lastSequenceNumber = (lastSequenceNumber+1)%256;
            while(lastSequenceNumber!=sequenceNumber){
                lastSequenceNumber = (lastSequenceNumber+1)%256;
                numPacketsDropped++;
            }
            parsingProblem = "Success, message Id: "+messageId;
            return messageId;
        }

        // No valid packet starts here, so drop the first byte and search again.
        parsingProblem = "Received Checksum: "+ previousReceivedChecksum
                +"  Calculated Checksum: "+checksum
                +" Message Id: "+ messageId
                +" CRC Extra: "+effectiveCRC;
        // Only one byte is dropped because a real packet may start inside the rejected one; the
        // recursive call repeats the magic-byte search from there.
        transferByteBuffer.removeFirstByte();
        return parsePacket(transferByteBuffer);
    }

    /**
     * Appends a MAVLink 1 header and returns the buffer size before the append, which
     * addPacketTrailer needs. The caller must append exactly messagePayloadLength payload bytes in
     * between.
     */
    protected int addPacketHeader(int messageId, int messagePayloadLength, CircularByteBuffer transferByteBuffer){
        int startingIndex = transferByteBuffer.size();
        transferByteBuffer.addInt8(0xFE); // Magic byte.
        transferByteBuffer.addInt8(messagePayloadLength); // Payload length.
        // Written before incrementing, so the first packet carries 0.
        transferByteBuffer.add(thisPacketSequenceNum);
        thisPacketSequenceNum++;
        transferByteBuffer.addInt8(thisSystemId);
        transferByteBuffer.addInt8(thisComponentId);
        transferByteBuffer.addInt8(messageId); // Message ID.
        return startingIndex;
    }

    /**
     * Reads the payload length back from the byte at startingIndexOfPacket+1 and sums up to the
     * end of the payload. So the index must still point at the packet's magic byte, and crc_extra
     * must be the table entry for the id passed to addPacketHeader.
     */
    protected void addPacketTrailer(short crc_extra, CircularByteBuffer p_CircularByteBuffer, int startingIndexOfPacket) {
        // Add the checksum.
        int checksum = CrcMavlink(p_CircularByteBuffer,startingIndexOfPacket+1,startingIndexOfPacket+6 + p_CircularByteBuffer.getU8(startingIndexOfPacket+1), crc_extra);
        p_CircularByteBuffer.addInt16LE(checksum);
    }
}
