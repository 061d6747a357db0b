/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the video feeds of the stand-in aircraft; the run pushes frames into them. */
package dji.sdk.camera;

import java.util.ArrayList;
import java.util.List;

public class VideoFeeder {
    public interface VideoDataListener {
        void onReceive(byte[] videoBuffer, int size);
    }

    public interface VideoFeed {
        boolean addVideoDataListener(VideoDataListener listener);
    }

    /** A feed that hands every frame pushed into it to its listeners. */
    public static class StandInVideoFeed implements VideoFeed {
        private final List<VideoDataListener> listeners = new ArrayList<>();

        @Override
        public boolean addVideoDataListener(VideoDataListener listener) {
            return listeners.add(listener);
        }

        public void push(byte[] frame) {
            for (VideoDataListener listener : listeners) {
                listener.onReceive(frame, frame.length);
            }
        }
    }

    private static final VideoFeeder instance = new VideoFeeder();
    public final StandInVideoFeed primaryVideoFeed = new StandInVideoFeed();
    public final StandInVideoFeed secondaryVideoFeed = new StandInVideoFeed();

    public static VideoFeeder getInstance() { return instance; }
    public VideoFeed getPrimaryVideoFeed() { return primaryVideoFeed; }
    public VideoFeed getSecondaryVideoFeed() { return secondaryVideoFeed; }
}
