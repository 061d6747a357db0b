/*
 * Bytes live in the ring data, starting at head, with count of them in use. Removing from the
 * front only moves head, and a full ring is copied into one twice as large. The multi-byte getters
 * and adders are built from the single-byte ones, and the synchronized ones hold the lock across
 * all their reads or writes.
 */
package com.garleno.sharedlibrary;

/**
 * A growable FIFO of bytes; index 0 is the oldest byte. Readers and writers may be on different
 * threads (a link's reader thread appends while the monitor drains), so every call is synchronized.
 * The plain multi-byte getters are big-endian (the GarleNo protocol), the LE ones little-endian
 * (MAVLink).
 */
public class CircularByteBuffer {
    private byte[] data = new byte[256];
    private int head = 0;
    private int count = 0;

    public synchronized int size() {
        return count;
    }

    public synchronized byte get(int i) {
        // Nothing checks the index against count: an index at or past size() wraps into the ring
        // and reads stale bytes, so callers keep i below size().
        return data[(head + i) % data.length];
    }

    public synchronized void set(int i, byte b) {
        data[(head + i) % data.length] = b;
    }

    public int getU8(int i) { return get(i) & 0xff; }
    public int getS8(int i) { return get(i); }

    /**
     * Example: the bytes 0x12, 0x34 give 0x1234 = 4660 here and 0x3412 = 13330 from getU16LE.
     */
    public synchronized int getU16(int i) { return (getU8(i) << 8) | getU8(i + 1); }
    public int getS16(int i) { return (short) getU16(i); }
    /**
     * The long cast keeps the top bit from making the result negative; four 0xFF bytes give
     * 4294967295.
     */
    public synchronized long getU32(int i) { return ((long) getU16(i) << 16) | getU16(i + 2); }

    public synchronized int getU16LE(int i) { return getU8(i) | (getU8(i + 1) << 8); }
    public int getS16LE(int i) { return (short) getU16LE(i); }
    /**
     * The high half shifted by 16 fills the sign bit, so this returns the signed 32-bit value;
     * getU32LE masks it back to unsigned.
     */
    public synchronized int getS32LE(int i) { return getU16LE(i) | (getU16LE(i + 2) << 16); }
    public long getU32LE(int i) { return getS32LE(i) & 0xffffffffL; }
    public float getFloatLE(int i) { return Float.intBitsToFloat(getS32LE(i)); }

    public synchronized void add(byte b) {
        if (count == data.length) {
            byte[] bigger = new byte[data.length * 2];
            // Copies in logical order, so the oldest byte lands at index 0 and head can restart at
            // 0.
            for (int i = 0; i < count; i++) { bigger[i] = data[(head + i) % data.length]; }
            data = bigger;
            head = 0;
        }
        data[(head + count) % data.length] = b;
        count++;
    }

    public synchronized void add(byte[] bytes) {
        for (byte b : bytes) { add(b); }
    }

    public void addInt8(int v) { add((byte) v); }

    public synchronized void addInt16LE(int v) {
        // Low byte first: 0x1234 is appended as 0x34 and then 0x12.
        add((byte) v);
        add((byte) (v >> 8));
    }

    public synchronized void addInt32LE(int v) {
        addInt16LE(v);
        addInt16LE(v >> 16);
    }

    public void addFloatLE(float v) { addInt32LE(Float.floatToIntBits(v)); }

    public void removeFirstByte() { removeFirstBytes(1); }

    public synchronized void removeFirstBytes(int n) {
        // Clamped, so asking for more than size() empties the buffer instead of making count
        // negative.
        n = Math.min(n, count);
        head = (head + n) % data.length;
        count -= n;
    }

    public synchronized void removeLastBytes(int n) {
        count -= Math.min(n, count);
    }

    /** Empties the buffer into a new array; null when there is nothing. */
    public synchronized byte[] transferBytesToNewByteArray() {
        if (count == 0) { return null; }
        byte[] out = new byte[count];
        for (int i = 0; i < count; i++) { out[i] = get(i); }
        removeFirstBytes(count);
        return out;
    }

    /** Moves every byte to the end of destination and empties this buffer. */
    public void transferBytesTo(CircularByteBuffer destination) {
        // Not one atomic step: the source is emptied under its own lock, and the bytes are added
        // to the destination after that lock is released.
        byte[] bytes = transferBytesToNewByteArray();
        if (bytes != null) { destination.add(bytes); }
    }
}
