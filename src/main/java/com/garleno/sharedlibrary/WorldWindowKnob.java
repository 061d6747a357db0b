/*
 * Maps between a scrollable, zoomable world and an on-screen window, driven by up to two touch
 * pointers treated as a single knob. Touch events enter through addPointer, somePointersMoved and
 * removePointer, which grab, move and release the knob. Moving the knob pans and scales the view
 * by changing the window corner's world position and the world-units-per-pixel scale, and records
 * a smoothed velocity. After the finger lifts, update is polled to let the view coast under
 * constant friction until the velocity reaches zero. Each change to size, padding, scale or
 * position runs enforceSizeConstraints, which caps zoom-out and pulls the world back inside the
 * padded window, and the draw methods read the same state to paint the knob, the world outline and
 * the scrollbars.
 */
package com.garleno.sharedlibrary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;

/**
 * World y runs upward while window y runs downward, so the world occupies x from 0 to worldWidth
 * and y from 0 down to -worldHeight. When the corner fields are zero, the world's (0,0) corner
 * sits at the window's top-left.
 */
public class WorldWindowKnob {

    // Pointer information
    private int numPointers = 0; // current number of pointers registered
    /**
     * Slot A holds the first finger down and slot B the second. Their window positions are kept so
     * the knob centre and diameter can be recomputed when either finger moves or lifts. A third
     * simultaneous pointer is not recorded.
     */
    private int pointerAId = -1; // PointerIds uniquely ID PointerInfo instances
    private float pointerAWindowX = 0.0f;
    private float pointerAWindowY = 0.0f;
    private int pointerBId = -1; // PointerIds uniquely ID PointerInfo instances
    private float pointerBWindowX = 0.0f;
    private float pointerBWindowY = 0.0f;

    /**
     * The knob is the circle the fingers define. Its centre is the touch point or the midpoint of
     * two fingers, and its diameter is the finger spacing or ONE_FINGER_KNOB_DIAMETER.
     * lastKnobUpdate is a millisecond clock time shared by drag-velocity and fling timing.
     */
    private boolean knobGrabbed = false;
    private float knobCenterWindowX;
    private float knobCenterWindowY;
    private float knobDiameter;
    private long lastKnobUpdate = 0;

    /**
     * World position of the window's top-left pixel, plus its velocity in world units per second,
     * which keeps moving it after release.
     */
    private float windowCornerWorldX = 0.0f;
    private float windowCornerWorldY = 0.0f;
    private float windowCornerWorldXVelocity = 0.0f;
    private float windowCornerWorldYVelocity = 0.0f;
    /**
     * Scale of the view: larger values show more world per pixel, so the view is zoomed further
     * out.
     */
    private float worldUnitsPerWindowUnit = 1.0f;

    private float windowWidth = 0.0f;
    private float windowHeight = 0.0f;
    private float worldWidth = 0.0f;
    private float worldHeight = 0.0f;

    /**
     * Margins, in window pixels, that the world edges are held against; setPadding clamps negative
     * values to zero.
     */
    private float topPadding = 0.0f;
    private float leftPadding = 0.0f;
    private float rightPadding = 0.0f;
    private float bottomPadding = 0.0f;

    /**
     * While set, each enforceSizeConstraints call snaps the scale to its maximum; only
     * manipulateKnob clears it.
     */
    private boolean zoomAllTheWayOut = false;

    public Paint scrollbarPaint = new Paint();
    private RectF scrollbarRect;

    /**
     * Diameter given to a single-finger knob. manipulateKnob scales by the ratio of old to new
     * diameter, so keeping this constant makes one-finger drags pan without zooming.
     */
    private float ONE_FINGER_KNOB_DIAMETER;


    public WorldWindowKnob() {
        scrollbarPaint.setColor(Color.GRAY);

        scrollbarRect = new RectF();

        ONE_FINGER_KNOB_DIAMETER = 50.0f;
    }


    public float getWorldUnitsPerWindowUnit() {
        return worldUnitsPerWindowUnit;
    }


    /**
     * Padding changes the usable window area, so the scale limit and the position are re-checked
     * at once.
     */
    public void setPadding(float left, float top, float right, float bottom) {
        topPadding = top;
        leftPadding = left;
        rightPadding = right;
        bottomPadding = bottom;

        if (topPadding < 0) topPadding = 0.0f;
        if (leftPadding < 0) leftPadding = 0.0f;
        if (rightPadding < 0) rightPadding = 0.0f;
        if (bottomPadding < 0) bottomPadding = 0.0f;

        enforceSizeConstraints();
    }


    /**
     * The transforms are a translation plus a uniform scale and ignore their second argument. For
     * example, with the corner at world (100, 50) and a scale of 2, window (10, 5) maps to world
     * (120, 40) and back.
     */
    public float worldX(float windowX, float windowY) {
        return windowCornerWorldX + windowX*worldUnitsPerWindowUnit;
    }


    /**
     * Subtracts because window y grows downward while world y grows upward.
     */
    public float worldY(float windowX, float windowY) {
        return windowCornerWorldY - windowY*worldUnitsPerWindowUnit;
    }


    public float windowX(float worldX, float worldY) {
        return (worldX - windowCornerWorldX)/worldUnitsPerWindowUnit;
    }


    public float windowY(float worldX, float worldY) {
        return (windowCornerWorldY - worldY)/worldUnitsPerWindowUnit;
    }


    public float worldUnitsPerWindowUnit() {
        return worldUnitsPerWindowUnit;
    }


    public float worldHeight() {
        return worldHeight;
    }


    public float worldWidth() {
        return worldWidth;
    }


    /**
     * Each size setter re-applies the constraints, which do nothing until all four sizes are
     * positive.
     */
    public void setWindowSize(float windowWidth, float windowHeight) {
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;

        enforceSizeConstraints();
    }


    public void setWorldSize(float worldWidth, float worldHeight) {
        this.worldWidth = worldWidth;
        this.worldHeight = worldHeight;

        enforceSizeConstraints();
    }


    private boolean validConstraints() {
        return ((windowWidth > 0) && (windowHeight > 0) && (worldWidth > 0) && (worldHeight > 0));
    }


    /**
     * Runs in two passes. First it limits the scale so the whole world is no smaller than the
     * padded window allows. Then it recomputes the world's window extent at the new scale and
     * translates the corner so no gap opens between a world edge and its padding, centring the
     * world along an axis where it is smaller than the window.
     */
    private void enforceSizeConstraints() {
        if (!validConstraints()) return;

        // Find the dimensions of the world in window coordinates
        float maxWorldWindowX = windowX(0, 0);
        float minWorldWindowX = windowX(0, 0);
        float maxWorldWindowY = windowY(0, 0);
        float minWorldWindowY = windowY(0, 0);

        // Starts from corner (0,0) and visits the other three corners, (0,-worldHeight),
        // (worldWidth,0) and (worldWidth,-worldHeight), to get the world's bounding box in window
        // pixels.
        for (int i = 0; i < 3; i++) {
            float worldX = worldWidth;
            float worldY = -worldHeight; // because y increases downward in window coordinates, but negatively in world coordinates
            if (i == 0) {
                worldX = 0;
            } else if (i == 1) {
                worldY = 0;
            }
            float windowX = windowX(worldX, worldY);
            float windowY = windowY(worldX, worldY);

            if (windowX > maxWorldWindowX) maxWorldWindowX = windowX;
            if (windowX < minWorldWindowX) minWorldWindowX = windowX;
            if (windowY > maxWorldWindowY) maxWorldWindowY = windowY;
            if (windowY < minWorldWindowY) minWorldWindowY = windowY;
        }

        float rotatedWorldWidthInWindow = maxWorldWindowX - minWorldWindowX;
        float rotatedWorldHeightInWindow = maxWorldWindowY - minWorldWindowY;

        float windowWidthNoPadding = windowWidth - leftPadding - rightPadding;
        float windowHeightNoPadding = windowHeight - topPadding - bottomPadding;

        // Ensure that the device is not zoomed too far out
        float worldAspectRatio = rotatedWorldWidthInWindow/rotatedWorldHeightInWindow;
        float windowAspectRatio = windowWidthNoPadding/windowHeightNoPadding;
        float maximumWorldUnitsPerWindowUnit;
        // The axis where the world is relatively wider limits the zoom. Multiplying the window
        // extent by the current scale gives the world size in world units, so the maximum is world
        // size over padded window size. A 1000 by 500 world in a 400 by 400 padded window gives
        // aspect 2 against 1 and a maximum of 1000/400 = 2.5.
        if (worldAspectRatio > windowAspectRatio) {
            float rotatedWorldWidthInWorldUnits = rotatedWorldWidthInWindow*worldUnitsPerWindowUnit;
            maximumWorldUnitsPerWindowUnit = rotatedWorldWidthInWorldUnits/windowWidthNoPadding;
        } else {
            float rotatedWorldHeightInWorldUnits = rotatedWorldHeightInWindow*worldUnitsPerWindowUnit;
            maximumWorldUnitsPerWindowUnit = rotatedWorldHeightInWorldUnits/windowHeightNoPadding;
        }

        // Zooming out past the maximum would leave gaps on both sides, so the scale is clamped.
        // While a finger is down, the knob centre's world point is kept under the finger, as in
        // manipulateKnob. Otherwise the scale changes about the window corner, and the position
        // pass below corrects the placement.
        if (zoomAllTheWayOut || (worldUnitsPerWindowUnit > maximumWorldUnitsPerWindowUnit)) {
            if (knobGrabbed) {
                // record location of knob center in world coordinates
                float knobCenterWorldX = worldX(knobCenterWindowX, knobCenterWindowY);
                float knobCenterWorldY = worldY(knobCenterWindowX, knobCenterWindowY);

                // update scale factor
                worldUnitsPerWindowUnit = maximumWorldUnitsPerWindowUnit;

                // make knob center invariant in world coordinates with new scale factor
                windowCornerWorldX = knobCenterWorldX - knobCenterWindowX*worldUnitsPerWindowUnit;
                windowCornerWorldY = knobCenterWindowY*worldUnitsPerWindowUnit + knobCenterWorldY;
            } else {
                worldUnitsPerWindowUnit = maximumWorldUnitsPerWindowUnit;
            }
        }

        // Bounds are measured again because the scale may have just changed.
        maxWorldWindowX = windowX(0, 0);
        minWorldWindowX = windowX(0, 0);
        maxWorldWindowY = windowY(0, 0);
        minWorldWindowY = windowY(0, 0);

        for (int i = 0; i < 3; i++) {
            float worldX = worldWidth;
            float worldY = -worldHeight; // because y increases downward in window coordinates, but negatively in world coordinates
            if (i == 0) {
                worldX = 0;
            } else if (i == 1) {
                worldY = 0;
            }
            float windowX = windowX(worldX, worldY);
            float windowY = windowY(worldX, worldY);

            if (windowX > maxWorldWindowX) maxWorldWindowX = windowX;
            if (windowX < minWorldWindowX) minWorldWindowX = windowX;
            if (windowY > maxWorldWindowY) maxWorldWindowY = windowY;
            if (windowY < minWorldWindowY) minWorldWindowY = windowY;
        }

        rotatedWorldWidthInWindow = maxWorldWindowX - minWorldWindowX;
        rotatedWorldHeightInWindow = maxWorldWindowY - minWorldWindowY;

        // Keep the world centered in the window if one or both dimensions are smaller than the window
        float equalizingPaddingLeft = 0;
        float equalizingPaddingRight = 0;
        float equalizingPaddingTop = 0;
        float equalizingPaddingBottom = 0;

        // worldAspectRatio from before the clamp is still valid because scaling is uniform. The
        // axis that does not limit the zoom is the one that can fall short of the window. In the
        // example above, the world is 200 pixels tall at scale 2.5, leaving 100 pixels of extra
        // padding above and below.
        if (worldAspectRatio > windowAspectRatio) {
            if (rotatedWorldHeightInWindow < windowHeightNoPadding) {
                equalizingPaddingTop = (windowHeightNoPadding - rotatedWorldHeightInWindow)/2.0f;
                equalizingPaddingBottom = (windowHeightNoPadding - rotatedWorldHeightInWindow)/2.0f;
            }
        } else {
            if (rotatedWorldWidthInWindow < windowWidthNoPadding) {
                equalizingPaddingLeft = (windowWidthNoPadding - rotatedWorldWidthInWindow)/2.0f;
                equalizingPaddingRight = (windowWidthNoPadding - rotatedWorldWidthInWindow)/2.0f;
            }
        }

        // Enforce position constraints
        if (minWorldWindowY > topPadding + equalizingPaddingTop) { // if top of world is below top of window
            // Move to enforce top padding
            float windowTranslationY = minWorldWindowY - (topPadding + equalizingPaddingTop); // > 0
            // Converting the pixel gap to world units and lowering the corner's world y moves the
            // world up by exactly the gap. The vertical velocity is zeroed so a fling stops at the
            // edge rather than pressing into it.
            float worldTranslationY = -windowTranslationY*worldUnitsPerWindowUnit; // < 0
            windowCornerWorldY += worldTranslationY;
            windowCornerWorldYVelocity = 0;
        } else if (maxWorldWindowY < windowHeight - equalizingPaddingBottom - bottomPadding) { // if bottom of world is above bottom of window
            // Move to enforce bottom padding
            float windowTranslationY = maxWorldWindowY - (windowHeight - equalizingPaddingBottom - bottomPadding); // < 0
            float worldTranslationY = -windowTranslationY*worldUnitsPerWindowUnit; // > 0
            windowCornerWorldY += worldTranslationY;
            windowCornerWorldYVelocity = 0;
        }

        if (minWorldWindowX > leftPadding + equalizingPaddingLeft) { // if left of world is to the right of left of window
            // Move to enforce left padding
            float windowTranslationX = minWorldWindowX - (leftPadding + equalizingPaddingLeft); // > 0
            // The horizontal correction mirrors the vertical one, except that world x and window x
            // grow in the same direction, so the translation keeps its sign.
            float worldTranslationX = windowTranslationX*worldUnitsPerWindowUnit; // > 0
            windowCornerWorldX += worldTranslationX;
            windowCornerWorldXVelocity = 0;
        } else if (maxWorldWindowX < windowWidth - equalizingPaddingRight - rightPadding) { // if right of world is to the left of the right of the window
            // Move to enforce right padding
            float windowTranslationX = maxWorldWindowX - (windowWidth - equalizingPaddingRight - rightPadding); // < 0
            float worldTranslationX = windowTranslationX*worldUnitsPerWindowUnit; // < 0
            windowCornerWorldX += worldTranslationX;
            windowCornerWorldXVelocity = 0;
        }
    }


    /**
     * Sets the sticky flag and stops any fling so the view settles at the widest zoom. The flag
     * also keeps later resizes zoomed out until the user next drags or pinches.
     */
    public void zoomAllTheWayOut() {
        zoomAllTheWayOut = true;
        windowCornerWorldXVelocity = 0;
        windowCornerWorldYVelocity = 0;

        enforceSizeConstraints();
    }


    /**
     * Re-anchors the knob without moving the world, so changing the number of fingers causes no
     * jump. The next manipulateKnob measures movement and diameter change from this state.
     */
    private void grabKnob(float newKnobCenterWindowX, float newKnobCenterWindowY, float diameter) {
        knobGrabbed = true;
        knobCenterWindowX = newKnobCenterWindowX;
        knobCenterWindowY = newKnobCenterWindowY;
        knobDiameter = diameter;
        // A grab holds the world still, so a touch stops a running fling.
        windowCornerWorldXVelocity = 0;
        windowCornerWorldYVelocity = 0;

        lastKnobUpdate = System.currentTimeMillis();
    }


    /**
     * Keeps the world point that was under the old knob centre under the new centre, and scales by
     * old over new diameter. For example, spreading two fingers from 100 to 200 pixels halves
     * worldUnitsPerWindowUnit, zooming in by two.
     */
    private void manipulateKnob(float newKnobCenterWindowX, float newKnobCenterWindowY, float diameter) {
        // record location of previous knob center in world coordinates (before knob is moved)
        float knobCenterWorldX = worldX(knobCenterWindowX, knobCenterWindowY);
        float knobCenterWorldY = worldY(knobCenterWindowX, knobCenterWindowY);

        // update scale factor
        worldUnitsPerWindowUnit = worldUnitsPerWindowUnit*(knobDiameter/diameter);

        float oldWindowCornerWorldX = windowCornerWorldX;
        float oldWindowCornerWorldY = windowCornerWorldY;

        // make new knob center invariant in world coordinates with new scale factor
        windowCornerWorldX = knobCenterWorldX - newKnobCenterWindowX*worldUnitsPerWindowUnit;
        windowCornerWorldY = newKnobCenterWindowY*worldUnitsPerWindowUnit + knobCenterWorldY;

        // update knob center (in window coordinates) and diameter
        knobCenterWindowX = newKnobCenterWindowX;
        knobCenterWindowY = newKnobCenterWindowY;
        knobDiameter = diameter;

        // update velocity
        long currentTime = System.currentTimeMillis();
        // Skipped when the clock has not advanced, which would make dt zero. The corner's
        // displacement rate is blended 70% new and 30% previous: a 10-unit move over 20 ms gives
        // 500 units per second, and a previous velocity of 100 becomes 380.
        if (currentTime > lastKnobUpdate) {
            float dx = windowCornerWorldX - oldWindowCornerWorldX;
            float dy = windowCornerWorldY - oldWindowCornerWorldY;
            float dt = (currentTime - lastKnobUpdate)/1000.0f;
            float vx = dx/dt;
            float vy = dy/dt;
            windowCornerWorldXVelocity = vx*0.7f + windowCornerWorldXVelocity*0.3f;
            windowCornerWorldYVelocity = vy*0.7f + windowCornerWorldYVelocity*0.3f;

            lastKnobUpdate = currentTime;
        }

        // A user gesture ends the zoomed-out lock before the limits are applied.
        zoomAllTheWayOut = false;
        enforceSizeConstraints();
    }


    private void releaseKnob() {
        knobGrabbed = false;
    }


    /**
     * Drawn only while a finger is down, as an outline whose radius is half the knob diameter.
     */
    public void drawKnob(Canvas canvas) {
        if (knobGrabbed) {
            // Main Paint
            Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mainPaint.setColor(Color.WHITE);
            mainPaint.setStrokeWidth(1.0f);
            mainPaint.setStyle(Paint.Style.STROKE); // STROKE, FILL, or FILL_AND_STROKE

            canvas.drawCircle(knobCenterWindowX, knobCenterWindowY, knobDiameter/2.0f, mainPaint);
        }
    }


    /**
     * Outlines the four world corners in window pixels; skipped until the world has a positive
     * size.
     */
    public void drawWorldBoundary(Canvas canvas, int color) {
        if ((worldWidth > 0) && (worldHeight > 0)) {
            Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mainPaint.setColor(color);
            mainPaint.setStrokeWidth(1.0f);
            mainPaint.setStyle(Paint.Style.STROKE); // STROKE, FILL, or FILL_AND_STROKE

            Path path = new Path();
            path.moveTo(windowX(0,0),windowY(0,0));
            path.lineTo(windowX(worldWidth,0),windowY(worldWidth,0));
            path.lineTo(windowX(worldWidth,-worldHeight),windowY(worldWidth,-worldHeight));
            path.lineTo(windowX(0,-worldHeight),windowY(0,-worldHeight));
            path.close();

            canvas.drawPath(path, mainPaint);
        }
    }


    /**
     * Uses the same corner scan as enforceSizeConstraints, then adds padding to the world extent
     * so the bar shows the scrollable range including margins. A bar appears only on an axis where
     * that extent exceeds the window.
     */
    public void drawScrollBars(Canvas canvas, float thickness) {
        if (!validConstraints()) return;

        // Find the dimensions of the world in window coordinates
        float maxWorldWindowX = windowX(0, 0);
        float minWorldWindowX = windowX(0, 0);
        float maxWorldWindowY = windowY(0, 0);
        float minWorldWindowY = windowY(0, 0);

        for (int i = 0; i < 3; i++) {
            float worldX = worldWidth;
            float worldY = -worldHeight; // because y increases downward in window coordinates, but negatively in world coordinates
            if (i == 0) {
                worldX = 0;
            } else if (i == 1) {
                worldY = 0;
            }
            float windowX = windowX(worldX, worldY);
            float windowY = windowY(worldX, worldY);

            if (windowX > maxWorldWindowX) maxWorldWindowX = windowX;
            if (windowX < minWorldWindowX) minWorldWindowX = windowX;
            if (windowY > maxWorldWindowY) maxWorldWindowY = windowY;
            if (windowY < minWorldWindowY) minWorldWindowY = windowY;
        }

        float rotatedWorldWidthInWindow = maxWorldWindowX - minWorldWindowX;
        float rotatedWorldHeightInWindow = maxWorldWindowY - minWorldWindowY;

        rotatedWorldWidthInWindow += leftPadding + rightPadding;
        rotatedWorldHeightInWindow += topPadding + bottomPadding;

        if (windowWidth < rotatedWorldWidthInWindow) {
            // Bar length is the visible fraction and its start is the fraction already scrolled
            // past, both scaled to the canvas size. An extent of 800 in a 400-pixel window gives a
            // bar half the canvas wide, and minWorldWindowX of -200 with 50 padding starts it
            // 250/800 of the way across.
            float fractionOfWorldInWindow = windowWidth/rotatedWorldWidthInWindow;
            float fractionOfWorldLeftOfWindow = -(minWorldWindowX - leftPadding)/rotatedWorldWidthInWindow;

            scrollbarRect.left = canvas.getWidth()*fractionOfWorldLeftOfWindow;
            // The horizontal bar hugs the bottom canvas edge and the vertical bar below hugs the
            // right edge, each thickness pixels deep.
            scrollbarRect.top = canvas.getHeight() - thickness;
            scrollbarRect.right = canvas.getWidth()*fractionOfWorldLeftOfWindow + canvas.getWidth()*fractionOfWorldInWindow;
            scrollbarRect.bottom = canvas.getHeight();

            canvas.drawRect(scrollbarRect, scrollbarPaint);
        }

        if (windowHeight < rotatedWorldHeightInWindow) {
            float fractionOfWorldInWindow = windowHeight/rotatedWorldHeightInWindow;
            float fractionOfWorldAboveWindow = -(minWorldWindowY - topPadding)/rotatedWorldHeightInWindow;

            scrollbarRect.left = canvas.getWidth() - thickness;
            scrollbarRect.top = canvas.getHeight()*fractionOfWorldAboveWindow;
            scrollbarRect.right = canvas.getWidth();
            scrollbarRect.bottom = canvas.getHeight()*fractionOfWorldAboveWindow + canvas.getHeight()*fractionOfWorldInWindow;

            canvas.drawRect(scrollbarRect, scrollbarPaint);
        }
    }


    /**
     * Poll this each frame; it returns true only when the fling moved the view, so the caller can
     * redraw. The elapsed time runs from the last drag event or the previous update, since both
     * write lastKnobUpdate.
     */
    public boolean update() {
        // If the user recently lifted their finger, the world may be moving
        if (!knobGrabbed && ((windowCornerWorldXVelocity != 0) || (windowCornerWorldYVelocity != 0))) {
            long currentTime = System.currentTimeMillis();

            if (currentTime != lastKnobUpdate) {
                float dt = (currentTime - lastKnobUpdate)/1000.0f;

                // Constant deceleration until the velocity reaches zero
                float friction = 20.0f; // friction to apply in inches/sec/sec of movement

                // 160 dp is one inch on Android, so this converts inches to pixels for the current
                // display. The next lines convert to world units so the deceleration feels the
                // same at any zoom.
                float resolution = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160f, StaticApp.getContext().getResources().getDisplayMetrics());
                friction *= resolution; // pixels/sec/sec

                friction *= worldUnitsPerWindowUnit; // world_units/sec/sec

                float speed = (float)Math.sqrt(windowCornerWorldXVelocity*windowCornerWorldXVelocity + windowCornerWorldYVelocity*windowCornerWorldYVelocity);
                // Speed is positive here because a zero velocity fails the check above. The step
                // is cut short at timeToStop so the world never reverses. With speed 100, friction
                // 400 and a 16 ms frame, the world moves 1.6 - 0.0512 = 1.5488 units and slows to
                // 93.6.
                float timeToStop = speed/friction;

                float t = dt;
                if (timeToStop <= dt) t = timeToStop;

                float distanceTraveled = speed*t - 0.5f*friction*t*t;
                float finalSpeed = 0;
                if (timeToStop > dt) {
                    finalSpeed = speed - friction*t;
                }

                float velocityDirectionX = windowCornerWorldXVelocity/speed;
                float velocityDirectionY = windowCornerWorldYVelocity/speed;

                windowCornerWorldX += distanceTraveled*velocityDirectionX;
                windowCornerWorldY += distanceTraveled*velocityDirectionY;

                windowCornerWorldXVelocity = finalSpeed*velocityDirectionX;
                windowCornerWorldYVelocity = finalSpeed*velocityDirectionY;

                lastKnobUpdate = currentTime;

                // A fling that reaches an edge stops there, because the position pass zeroes that
                // axis's velocity.
                enforceSizeConstraints();

                return true;
            }
        }

        return false;
    }


    /**
     * The first finger grabs a fixed-size knob at the touch point. The second re-grabs at the
     * midpoint with the finger spacing as diameter, so later pinches zoom relative to it. Further
     * pointers are ignored.
     */
    public void addPointer(int pointerId, float windowX, float windowY) {
        if (numPointers == 0) {
            numPointers++;

            pointerAId = pointerId;
            pointerAWindowX = windowX;
            pointerAWindowY = windowY;

            grabKnob(pointerAWindowX, pointerAWindowY, ONE_FINGER_KNOB_DIAMETER);
        } else if (numPointers == 1){
            numPointers++;

            pointerBId = pointerId;
            pointerBWindowX = windowX;
            pointerBWindowY = windowY;

            float dx = pointerAWindowX - pointerBWindowX;
            float dy = pointerAWindowY - pointerBWindowY;

            grabKnob((pointerAWindowX + pointerBWindowX)/2.0f, (pointerAWindowY + pointerBWindowY)/2.0f, (float)Math.sqrt(dx*dx + dy*dy));
        }
    }


    /**
     * When one of two fingers lifts, the survivor is kept in slot A and re-grabbed as a one-finger
     * knob. Lifting the last finger releases the knob so update can fling. Ids not held in a slot
     * change nothing.
     */
    public void removePointer(int pointerId) {
        if (numPointers == 2) {
            if (pointerBId == pointerId) {
                numPointers--;

                grabKnob(pointerAWindowX, pointerAWindowY, ONE_FINGER_KNOB_DIAMETER);
            } else if (pointerAId == pointerId) {
                numPointers--;

                pointerAId = pointerBId;
                pointerAWindowX = pointerBWindowX;
                pointerAWindowY = pointerBWindowY;

                grabKnob(pointerAWindowX, pointerAWindowY, ONE_FINGER_KNOB_DIAMETER);
            }
        } else if (numPointers == 1) {
            if (pointerAId == pointerId) {
                numPointers--;

                releaseKnob();
            }
        }
    }


    /**
     * Reads the new positions of the tracked ids from the handler's collection. If any needed
     * pointer is missing, the event is skipped and the knob is left unchanged.
     */
    public void somePointersMoved(PointerHandler.PointerInfos pointerInfos) {
        if (numPointers == 1) {
            PointerHandler.PointerInfo pointerA = pointerInfos.get(pointerAId);
            if (pointerA != null) {
                pointerAWindowX = pointerA.x;
                pointerAWindowY = pointerA.y;
                manipulateKnob(pointerAWindowX, pointerAWindowY, ONE_FINGER_KNOB_DIAMETER);
            }
        } else if (numPointers == 2) {
            PointerHandler.PointerInfo pointerA = pointerInfos.get(pointerAId);
            PointerHandler.PointerInfo pointerB = pointerInfos.get(pointerBId);
            if ((pointerA != null) && (pointerB != null)) {
                pointerAWindowX = pointerA.x;
                pointerAWindowY = pointerA.y;
                pointerBWindowX = pointerB.x;
                pointerBWindowY = pointerB.y;

                float dx = pointerAWindowX - pointerBWindowX;
                float dy = pointerAWindowY - pointerBWindowY;

                manipulateKnob((pointerAWindowX + pointerBWindowX)/2.0f, (pointerAWindowY + pointerBWindowY)/2.0f, (float)Math.sqrt(dx*dx + dy*dy));
            }
        }
    }
}
