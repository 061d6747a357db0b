package com.garleno.sharedlibrary.ignis;

import com.garleno.sharedlibrary.CircularByteBuffer;

//Commands and information packets all use this parser
public class GarleNoProtocol {
    /**
     * -1 is outside the 0-255 range of a received sequence byte, so no packet can match it at
     * first.
     */
    private int previousSequenceNumber = -1;
    private int supportedVersion = 1; //This implementation of the GarleNoProtocol only supports version 1

    //Fletcher-16 checksum over the bytes XORed with the start byte; length is the exclusive end index
    protected static int Fletcher16( CircularByteBuffer buffer, int offset, int length )
    {
        int sum1 = 0;
        int sum2 = 0;
        for ( int index = offset; index < length; ++index ) {
            sum1 = (sum1 + ((buffer.get(index) ^ 0xDA) & 0xff)) % 255;
            sum2 = (sum2 + sum1) % 255;
        }

        return (sum2 << 8) | sum1;
    }

    /**
     * Must stay identical to the buffer overload, because the sender uses this one and the parser
     * uses that one. Modulo 255 keeps each sum in 0..254, so the result fits in 16 bits. Example:
     * the single byte 0xDB XORs to 1, giving sum1 = 1, sum2 = 1 and 0x0101.
     */
    protected static int Fletcher16( byte[] data, int offset, int length)
    {
        int sum1 = 0;
        int sum2 = 0;
        for ( int index = offset; index < length; ++index ) {
            sum1 = (sum1 + ((data[index] ^ 0xDA) & 0xff)) % 255;
            sum2 = (sum2 + sum1) % 255;
        }

        return (sum2 << 8) | sum1;
    }

    /**
     * Describes the outcome of the most recent parsePacket call.
     */
    String getParsingProblem() {
        return parsingProblem;
    }

    private String parsingProblem = "Hasn't parsed anything yet";

    //Parses a packet at the start of the given CircularByteBuffer.
    //Returns the packet type (0-255) if a packet was successfully parsed.
    //Return -1 if insufficient data.
    //Return -2 if a packet was partially received but more data is needed to assemble the packet.
    //Return -3 if a packet was successfully parsed but uses an unsupported protocol version.
    //Return -4 if a packet was successfully parsed but has a repeated sequence number.
    public int parsePacket(CircularByteBuffer buffer) {
        // Each continue drops a single byte and rescans for the next 0xDA, so a false start byte
        // only costs one byte.
        while (true) {
            //Remove floating data
            while ((buffer.size() > 0) && (buffer.getU8(0) != 0xDA)) {
                buffer.removeFirstByte();
            }
            //Abort if there is not enough data for a header and checksum
            int RECEIVE_HEADER_LEN = 6;
            if (buffer.size() < RECEIVE_HEADER_LEN) {
                parsingProblem = "Not enough data for header and trailer: " + buffer.size();
                return -1;  // not enough
            }
            int startByteIndex = 0;
            int lengthIndex = 1;
            int sequenceNumberIndex = 2;
            int versionIndex = 3;
            int typeIndex = 4;
            int startByte = buffer.getU8(startByteIndex);
            int length = buffer.getU8(lengthIndex);
            int actualSequenceNumber = buffer.getU8(sequenceNumberIndex);
            int version = buffer.getU8(versionIndex);
            int packetType = buffer.getU8(typeIndex);

            //First verify the start byte
            if (startByte != 0xDA)
            {
                parsingProblem = "Received Start Byte: " + buffer.getU8(0);
                buffer.removeFirstByte();
                continue;  // retry after removing one byte
            }

            //A packet must be at least as long as its header and checksum
            if (length < RECEIVE_HEADER_LEN)
            {
                parsingProblem = "Invalid Length: " + length;
                buffer.removeFirstByte();
                continue;  // retry after removing one byte
            }

            //Abort if there is insufficient data for the whole packet
            if (length > buffer.size()) {
                parsingProblem = "Read Length: " + buffer.getU8(1) + " Actual Length: " + buffer.size();
                return -2;  // not enough
            }

            //Then verify checksum (Everything before the checksum)
            int indexOfChecksum = length - 2;
            int receivedChecksum = buffer.getU16(indexOfChecksum);
            int calculatedChecksum = Fletcher16(buffer,0,indexOfChecksum);

            // Only one byte is dropped, because a real start byte may sit inside the rejected
            // span.
            if (receivedChecksum != calculatedChecksum)
            {
                parsingProblem = "Received Checksum: " + receivedChecksum + "  Calculated Checksum: " + calculatedChecksum;
                buffer.removeFirstByte();
                continue;
            }

            //Check that packet's version is supported
            if (version > supportedVersion)
            {
                parsingProblem = "Unsupported protocol version: " + version;
                // The checksum has confirmed the framing, so the whole packet can be discarded.
                buffer.removeFirstBytes(length);
                return -3;
            }

            //Check that packet has not been run before, doing nothing if it has
            //Only allow a non-repeated sequence number to continue.
            if (actualSequenceNumber == previousSequenceNumber)
            {
                parsingProblem = "Duplicate sequence number: " + actualSequenceNumber;
                previousSequenceNumber = actualSequenceNumber;
                buffer.removeFirstBytes(length);
                return -4;
            }

            // The packet is left at the buffer start so the caller can read it. The caller must
            // remove its length bytes, or the next call parses the same packet again.
            parsingProblem = "Success, packet type: " + packetType;
            previousSequenceNumber = actualSequenceNumber;
            //Return packet type if packet was parsed successfully
            return packetType;
        }
    }
}
