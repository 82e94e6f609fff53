/*
 * Plane geometry helpers for screen points: distances, direction angles, points along a line, and
 * linear scaling of offsets.
 */
package com.evvirio.gd145.utils;

import android.graphics.Point;

public class MathUtils {
    public static int getLength(float beginX, float beginY, float endX, float endY) {
        // The distance is truncated to int, e.g. (0,0) to (3,4) gives 5.
        int length = (int) Math.sqrt(Math.pow(beginX - endX, 2) + Math.pow(beginY - endY, 2));
        return length;
    }

    public static Point getBorderPoint(Point pFrom, Point pTo, int length) {
        float radian = getRadian(pFrom, pTo);

        int x = pFrom.x + (int) (length * Math.cos(radian));
        int y = pFrom.y + (int) (length * Math.sin(radian));

        return new Point(x, y);
    }

    public static float getRadian(Point pFrom, Point pTo) {
        float dx = pTo.x - pFrom.x;
        float dy = pTo.y - pFrom.y;
        // acos of the x offset over the distance gives 0..π, and the sign flips when the target
        // has a smaller y, so the result spans -π..π; equal points give NaN.
        float angle = (float) Math.acos(dx / (float) Math.sqrt(dx * dx + dy * dy));

        return angle * (pTo.y < pFrom.y ? -1 : 1);
    }

    public static Point getBorderPoint(int startX, int startY, int endX, int endY, int r) {
        Point p = new Point();
        double radian = getRadian(startX, startY, endX, endY);

        // Steps r back from the end toward the start, e.g. (0,0) to (10,0) with r 3 gives (7,0);
        // abs turns negative coordinates positive.
        int x = (int) Math.abs(endX - r * Math.cos(radian));
        int y = (int) Math.abs(endY - r * Math.sin(radian));

        p.x = x;
        p.y = y;
        return p;
    }

    public static float getRadian(int startX, int startY, int endX, int endY) {
        float dx = endX - startX;
        float dy = endY - startY;
        float angle = (float) Math.acos(dx / (float) Math.sqrt(dx * dx + dy * dy));

        return angle * (endY < startY ? -1 : 1);
    }

    public static int GetUpDown(int deltaY, int maxV, int yxMax, int yMax) {

        // deltaY 150, yxMax 50, yMax 100 and maxV 200 give 100*100/200 = 50; a maxV of 0 throws
        // ArithmeticException.
        return (Math.abs(deltaY - yxMax) * yMax) / maxV;
    }

    public static int GetLR(int deltaX, int maxV, int deltaXmax, int deltaMax) {

        return (Math.abs(deltaX - deltaXmax) * deltaMax) / maxV;
    }
}
