/*
 * A plain mutable pair of x and y values.
 */
package com.garleno.sharedlibrary.geometry2d;

public class Point {
    public double x, y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
