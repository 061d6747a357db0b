package com.garleno.djisharedlibrary.ignis;

import com.garleno.sharedlibrary.CircularByteBuffer;

/**
 * Frames incoming packets laid out as: start byte 218, length, sequence, version, type, and a
 * trailing 16-bit checksum.
 */
class GarleNoProtocol {
    /**
     * -1 can never equal a received 0-255 value, so the first packet is never treated as a
     * duplicate.
     */
    private int previousSequenceNumber = -1;
    private int supportedVersion = 1;
    private String parsingProblem = "Hasn't parsed anything yet";
    //==============FLETCHER-16 CHECKSUM===============================================
    /*
     * Returns a Fletcher-16 checksum value over the bytes of data from
     * startIndex up to (not including) stopIndex, each byte XORed with the
     * start byte. The final checksum is returned as an integer.
     */

    protected static int Fletcher16(CircularByteBuffer data, int startIndex, int stopIndex) {
        int index;
        int sum1 = 0;
        int sum2 = 0;

        for(index = startIndex; index < stopIndex; ++index)
        {
            sum1 = (sum1 + (int) ((data.get(index) ^ 0xDA) & 0xFF)) % 255;
            //The bitwise AND ensures that only the first 8 bits of the character are used.
            //That is, only unsigned character values will be used.
            sum2 = (sum2 + sum1) % 255;
        }

        // sum2 is the high byte and sum1 the low byte. Both stay in 0-254 because of the modulo. A
        // single 0x00 byte gives sum1=218 and sum2=218, so the result is 56026.
        return (sum2 << 8) + sum1;
    }

    /**
     * Must compute the same thing as the buffer overload. CommandPacket signs with this one, while
     * parsePacket checks with the other.
     */
    protected static int Fletcher16(byte[] data, int startIndex, int stopIndex) {
        int index;
        int sum1 = 0;
        int sum2 = 0;

        for(index = startIndex; index < stopIndex; ++index)
        {
            sum1 = (sum1 + (int) ((data[index] ^ 0xDA) & 0xFF)) % 255;
            //The bitwise AND ensures that only the first 8 bits of the character are used.
            //That is, only unsigned character values will be used.
            sum2 = (sum2 + sum1) % 255;
        }

        return (sum2 << 8) + sum1;
    }

    String getParsingProblem() {return this.parsingProblem;}

    /**
     * Returns the packet type on success and leaves the packet in the buffer for the caller to
     * read and remove. -1 and -2 consume nothing; -3 and -4 drop the whole packet.
     */
    protected int parsePacket(CircularByteBuffer data)
    {
        //This protocol requires a digital "start byte" between packets, and a 16-bit fletcher checksum at the end of packets.


        //Return codes
        int ret = -1; //Need more data (or corrupted data)
        //-2: there are not enough bytes to be a complete packet
        //-3: the version number of this protocol is not supported.
        //-4: this packet's sequence number is a duplicate of the last packet.

        //Remove anything before the first start byte.
        while(data.size() > 0 && data.getU8(0) != 218){data.removeFirstByte();}

        // With fewer than 6 bytes, -1 is returned and the buffer is left intact so more data can
        // arrive.
        if(data.size() < 6){
            parsingProblem = "Not enough data for header and trailer: " + data.size();
        }else{

            //Receive digital start byte:
            int magicByte = data.getU8(0);

            //Packet length
            int receivedLength = data.getU8(1);

            //Packet sequence number, 0-255, resets to 0 when it reaches its max
            int sequenceNumber = data.getU8(2);

            int protocolVersion = data.getU8(3);
            int packetType = data.getU8(4);

            //Check start byte
            if(magicByte != 218){
                parsingProblem = "Received Start Byte: " + data.getU8(0);
                data.removeFirstByte();
                return parsePacket(data);
            }else{
                //Check that packet is guaranteed to be within array bounds
                if(receivedLength > data.size())
                {
                    parsingProblem = "Read Length: " + data.getU8(1) + " Actual Length: " + data.size();
                    // The packet is still incomplete; it is kept whole until more bytes arrive.
                    ret = -2;
                }else if(receivedLength < 6){
                    // Too short to hold its header and checksum, so this was no real start byte.
                    parsingProblem = "Invalid Length: " + receivedLength;
                    data.removeFirstByte();
                    return parsePacket(data);
                }else{
                    //Calculate Checksum
                    int receivedChecksum = data.getU16(receivedLength - 2);
                    // The checksum position comes from the received length byte, which the checks
                    // above keep inside the buffer.
                    int calculatedChecksum = Fletcher16(data,0,receivedLength - 2);

                    //Validate checksum, and parse packet
                    if(receivedChecksum == calculatedChecksum){
                        //Check that the protocol version is supported.
                        if(protocolVersion > supportedVersion){
                            parsingProblem = "Unsupported protocol version: " + protocolVersion;
                            data.removeFirstBytes(receivedLength);
                            ret = -3;
                        }else{
                            //Check for duplicate packet
                            if(sequenceNumber == previousSequenceNumber){
                                parsingProblem = "Duplicate sequence number: " + sequenceNumber;
                                this.previousSequenceNumber = sequenceNumber;
                                data.removeFirstBytes(receivedLength);
                                ret = -4;
                            }else{
                                parsingProblem = "Success, packet type: " + packetType;
                                this.previousSequenceNumber = sequenceNumber;
                                ret = packetType;
                            }
                        }
                    }else{
                        parsingProblem = "Received Checksum: " + receivedChecksum + "  Calculated Checksum: " + calculatedChecksum;
                        // Only one byte is dropped, so a 218 inside the corrupted data can start
                        // the next attempt. Each dropped byte adds one level of recursion.
                        data.removeFirstByte();
                        return parsePacket(data);
                    }
                }
            }
        }
        return ret;
    }
}
