/*
 * Copies the position of every pointer in a MotionEvent into a map keyed by pointer id, so callers
 * can follow one finger across events.
 */
package com.garleno.sharedlibrary;

import android.util.SparseArray;
import android.view.MotionEvent;

/** The fingers on the screen in a touch event, by pointer id. */
public class PointerHandler {
    public static class PointerInfo {
        public float x, y;
    }

    public static class PointerInfos {
        private final SparseArray<PointerInfo> pointers = new SparseArray<>();

        /** The pointer with that id, or null when it is not down. */
        public PointerInfo get(int pointerId) {
            return pointers.get(pointerId);
        }
    }

    public static PointerInfos fromEvent(MotionEvent event) {
        PointerInfos infos = new PointerInfos();
        for (int i = 0; i < event.getPointerCount(); i++) {
            PointerInfo info = new PointerInfo();
            info.x = event.getX(i);
            info.y = event.getY(i);
            // Keyed by getPointerId rather than the index i, because a finger's index can shift
            // when other fingers lift.
            infos.pointers.put(event.getPointerId(i), info);
        }
        return infos;
    }
}
