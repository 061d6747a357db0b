/*
 * Renders text lines into a new bitmap. It measures the widest line and the font's line height,
 * sizes a padded box with a downward triangular pointer, fills and then strokes that outline, and
 * writes the lines from top to bottom.
 */
package com.garleno.sharedlibrary.speech_bubble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.ArrayList;

/** Draws lines of text in a bubble with a pointer at its bottom centre, as a bitmap. */
public class SpeechBubbleGenerator {
    private final Rect bounds = new Rect();

    public Bitmap newSpeechBubble(ArrayList<String> lines, Paint textPaint, int fillColor, int borderColor,
                                  float padding, float strokeWidth, float pointerSize) {
        float width = 0;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        for (String line : lines) width = Math.max(width, textPaint.measureText(line));
        float boxWidth = width + 2 * padding, boxHeight = lineHeight * lines.size() + 2 * padding;
        // The bitmap adds strokeWidth on every side, since half the stroke lies outside the path,
        // and adds pointerSize below for the pointer's tip.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(boxWidth + strokeWidth * 2),
                (int) Math.ceil(boxHeight + pointerSize + strokeWidth * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float left = strokeWidth, top = strokeWidth, right = left + boxWidth, bottom = top + boxHeight, mid = (left + right) / 2;
        Path path = new Path();
        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(mid + pointerSize, bottom);
        path.lineTo(mid, bottom + pointerSize);
        path.lineTo(mid - pointerSize, bottom);
        path.lineTo(left, bottom);
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(borderColor);
        canvas.drawPath(path, paint);
        for (int i = 0; i < lines.size(); i++) {
            // Ascent is negative, so subtracting it puts each baseline where the line's top sits
            // padding below the box top, one line height apart.
            canvas.drawText(lines.get(i), left + padding, top + padding + i * lineHeight - metrics.ascent, textPaint);
        }
        return bitmap;
    }
}
