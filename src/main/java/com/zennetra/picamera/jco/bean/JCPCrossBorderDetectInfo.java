/*
 * Holds a cross-border detection setting: enable, indoor scene, time strategy, threshold, level,
 * blink, a line from (x0,y0) to (x1,y1) and two direction points (dx0,dy0) and (dx1,dy1). The
 * direction field is kept out of the JSON mapping and is derived. getLineAndDirection packs the
 * eight coordinates into four Points and sets direction from DeviceAlarmUtil.judgeDirection, while
 * updateLineAndDirection writes four Points back into the coordinates. setDirection reads the
 * points, rearranges the two direction points and writes them back. getSensitivity,
 * getScenarioMode, getBlinkState, getRectPoints and the CoordA to CoordH pairs are other names for
 * the same fields and methods.
 */
package com.zennetra.picamera.jco.bean;

import android.graphics.Point;

import com.evderix.jcoplus.setting.util.DeviceAlarmUtil;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.JCPSerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * {"enable":1,"indoor":0,"timestrategy":"[ ] [012][^][012]","thresh":2,"level":4,"blink":1,
 * "x0":171,"y0":163,"x1":186,"y1":142,"dx0":186,"dy0":163,"dx1":171,"dy1":142}
 */

public class JCPCrossBorderDetectInfo {

    @JCPSerializedName("enable")
    private int enable;

    @JCPSerializedName("indoor")
    private int indoor;

    @JCPSerializedName("timestrategy")
    private String timeStrategy;

    @JCPSerializedName("thresh")
    private int thresh;

    @JCPSerializedName("level")
    private int level;

    @JCPSerializedName("blink")
    private int blink;

    /**
     * Line start; when both line ends are (0,0), getLineAndDirection treats the line as unset.
     */
    @JCPSerializedName("x0")
    private int x0;

    @JCPSerializedName("y0")
    private int y0;

    @JCPSerializedName("x1")
    private int x1;

    @JCPSerializedName("y1")
    private int y1;

    /**
     * First direction point; it goes to judgeDirection with the line and the second direction
     * point.
     */
    @JCPSerializedName("dx0")
    private int dx0;

    @JCPSerializedName("dy0")
    private int dy0;

    @JCPSerializedName("dx1")
    private int dx1;

    @JCPSerializedName("dy1")
    private int dy1;

    /**
     * Derived from the points by judgeDirection rather than read from the device, and 0 until one
     * of the point methods or setDirection runs.
     */
    @IgnoreJsonORM
    private int direction;


    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getIndoor() {
        return indoor;
    }

    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public int getThresh() {
        return thresh;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getBlink() {
        return blink;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }


    /**
     * Builds fresh Points in the order line start, line end, first direction point, second
     * direction point. Callers may change them without touching the fields until they pass the
     * list to updateLineAndDirection. It also recomputes direction, so calling this getter can
     * change what getDirection returns.
     */
    public List<Point> getLineAndDirection() {
        Point point1 = new Point(getX0(), getY0());
        Point point2 = new Point(getX1(), getY1());
        Point point3 = new Point(getDx0(), getDy0());
        Point point4 = new Point(getDx1(), getDy1());

        List<Point> points = new ArrayList<>();
        points.add(point1);
        points.add(point2);
        points.add(point3);
        points.add(point4);


        // An unset line, with both ends at (0,0), gives direction 0 without calling
        // judgeDirection; the direction points are not checked.
        if (point1.x == 0 && point1.y == 0
                && point2.x == 0 && point2.y == 0) {
            direction = 0;
        } else {
            direction = DeviceAlarmUtil.judgeDirection(point1, point2, point3, point4);
            // A -1 from judgeDirection is stored as 0.
            if (-1 == direction) {
                direction = 0;
            }
        }
        return points;
    }

    /**
     * Copies four Points back into the eight coordinate fields, in the order getLineAndDirection
     * uses. A null list, or one with fewer than four points, sets every coordinate and direction
     * to 0. Points past the fourth are ignored. direction is stored exactly as judgeDirection
     * returns it.
     */
    public void updateLineAndDirection(List<Point> points) {
        if (points == null || points.size() < 4) {
            x0 = 0;
            y0 = 0;
            x1 = 0;
            y1 = 0;
            dx0 = 0;
            dy0 = 0;
            dx1 = 0;
            dy1 = 0;
            direction = 0;
        } else {
            x0 = points.get(0).x;
            y0 = points.get(0).y;
            x1 = points.get(1).x;
            y1 = points.get(1).y;
            dx0 = points.get(2).x;
            dy0 = points.get(2).y;
            dx1 = points.get(3).x;
            dy1 = points.get(3).y;
            direction = DeviceAlarmUtil.judgeDirection(points.get(0), points.get(1), points.get(2), points.get(3));
        }
    }

    public int getX0() {
        return x0;
    }

    public void setX0(int x0) {
        this.x0 = x0;
    }

    public int getY0() {
        return y0;
    }

    public void setY0(int y0) {
        this.y0 = y0;
    }

    public int getX1() {
        return x1;
    }

    public void setX1(int x1) {
        this.x1 = x1;
    }

    public int getY1() {
        return y1;
    }

    public void setY1(int y1) {
        this.y1 = y1;
    }

    public int getDx0() {
        return dx0;
    }

    public void setDx0(int dx0) {
        this.dx0 = dx0;
    }

    public int getDy0() {
        return dy0;
    }

    public void setDy0(int dy0) {
        this.dy0 = dy0;
    }

    public int getDx1() {
        return dx1;
    }

    public void setDx1(int dx1) {
        this.dx1 = dx1;
    }

    public int getDy1() {
        return dy1;
    }

    public void setDy1(int dy1) {
        this.dy1 = dy1;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Changes direction by moving the direction points, not only the field. It reads the points,
     * swaps or rebuilds the two direction points, then writes them back, which recomputes
     * direction from the new positions. Passing the current value returns at once and leaves the
     * points as they are.
     */
    public void setDirection(int direction) {
        if (this.direction == direction) {
            return;
        }


        // Saved first because getLineAndDirection below recomputes this.direction from the current
        // points, and the old value picks the branch.
        int lastDirect = this.direction;
        this.direction = direction;
        List<Point> points = getLineAndDirection();

        if (direction == 0 || direction == 1) {
            if (lastDirect == 2) {
                // After setDirection(2) the two direction points are equal (see the else branch),
                // so a second point is rebuilt by mirroring the first through the line's midpoint:
                // p0 + p1 - p2. For example, a line from (0,0) to (10,0) with direction point
                // (5,5) gives (0+10-5, 0+0-5) = (5,-5).
                int x = points.get(0).x + points.get(1).x - points.get(2).x;
                int y = points.get(0).y + points.get(1).y - points.get(2).y;

                // The targets 0 and 1 differ only in which slot gets the mirrored point: second
                // for 0, first for 1.
                if (direction == 0) {
                    points.get(3).x = x;
                    points.get(3).y = y;
                } else {
                    points.get(3).x = points.get(2).x;
                    points.get(3).y = points.get(2).y;

                    points.get(2).x = x;
                    points.get(2).y = y;
                }
            } else {
                // From any value other than 2, the two direction points swap places.
                int x = points.get(3).x;
                int y = points.get(3).y;

                points.get(3).x = points.get(2).x;
                points.get(3).y = points.get(2).y;

                points.get(2).x = x;
                points.get(2).y = y;
            }
        } else {
            // Any target other than 0 or 1 copies the first direction point over the second,
            // leaving both equal.
            points.get(3).x = points.get(2).x;
            points.get(3).y = points.get(2).y;
        }

        // Writes the rearranged points back; direction then comes from judgeDirection on them, not
        // from the argument.
        updateLineAndDirection(points);
    }

    /** Sensitivity is the threshold. */
    public int getSensitivity() {
        return thresh;
    }

    /** Indoor (1) or outdoor scene. */
    public int getScenarioMode() {
        return indoor;
    }

    public int getBlinkState() {
        return blink;
    }

    /**
     * Same as getLineAndDirection, so it also recomputes direction.
     */
    public List<Point> getRectPoints() {
        return getLineAndDirection();
    }

    /**
     * Same as updateLineAndDirection, including setting everything to 0 on a null or short list.
     */
    public void setRectPoints(List<Point> points) {
        updateLineAndDirection(points);
    }

    // Coordinates A to H: line start (x0, y0), line end (x1, y1), direction points (dx0, dy0) and (dx1, dy1).

    public int getCoordA() {
        return x0;
    }

    /**
     * The Coord setters and the plain coordinate setters write the field only. direction keeps its
     * old value until getLineAndDirection or updateLineAndDirection runs.
     */
    public void setCoordA(int x0) {
        this.x0 = x0;
    }

    public int getCoordB() {
        return y0;
    }

    public void setCoordB(int y0) {
        this.y0 = y0;
    }

    public int getCoordC() {
        return x1;
    }

    public void setCoordC(int x1) {
        this.x1 = x1;
    }

    public int getCoordD() {
        return y1;
    }

    public void setCoordD(int y1) {
        this.y1 = y1;
    }

    public int getCoordE() {
        return dx0;
    }

    public void setCoordE(int dx0) {
        this.dx0 = dx0;
    }

    public int getCoordF() {
        return dy0;
    }

    public void setCoordF(int dy0) {
        this.dy0 = dy0;
    }

    public int getCoordG() {
        return dx1;
    }

    public void setCoordG(int dx1) {
        this.dx1 = dx1;
    }

    public int getCoordH() {
        return dy1;
    }

    public void setCoordH(int dy1) {
        this.dy1 = dy1;
    }
}
