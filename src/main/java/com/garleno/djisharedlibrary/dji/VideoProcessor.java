/*
 * Queues incoming video byte chunks, each paired with how many of its bytes are valid.
 */
package com.garleno.djisharedlibrary.dji;

import android.media.MediaCodec;

import java.util.LinkedList;

public class VideoProcessor {
    private final LinkedList<ReceivedBytes> byteQueue;
    MediaCodec codec;

    VideoProcessor() {
        byteQueue = new LinkedList<>();
    }

    public void receiveBytes(byte[] buffer, int numValidBytes) {
        // LinkedList is not thread-safe, so appends lock on the queue itself.
        synchronized (byteQueue) {
            byteQueue.add(new ReceivedBytes(buffer, numValidBytes));
        }
    }

    class ReceivedBytes {
        byte[] array;
        int numValidBytes;

        ReceivedBytes(byte[] buffer, int numValidBytes) {
            // Keeps the caller's array itself, not a copy.
            this.array = buffer;
            this.numValidBytes = numValidBytes;
        }
    }
}
