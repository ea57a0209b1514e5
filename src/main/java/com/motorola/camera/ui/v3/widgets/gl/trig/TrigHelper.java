package com.motorola.camera.ui.v3.widgets.gl.trig;

import android.graphics.PointF;

/**
 * A class to help solve trigonometry issues
 */
public class TrigHelper {

    /**
     * Solves for the new location of a particle that has a starting position,
     * and a distance and angle to travel to.
     *
     * @param position       The starting position.
     * @param distance       The distance to travel.
     * @param angleInDegrees The angle to travel along.
     * @return The new location.
     */
    public static PointF getPosition(PointF position, float distance, float angleInDegrees) {

        double angleInRadians = Math.toRadians(angleInDegrees);

        PointF newLocation = new PointF();
        // y is subtracted, so 90 degrees moves toward smaller y. Example: from (0,0), distance 10
        // at 90 degrees gives about (0,-10). The x value is only near 0 because cos(90) is not
        // exactly 0 in doubles.
        newLocation.set(
                (position.x + (float) (distance * Math.cos(angleInRadians))),
                (position.y - (float) (distance * Math.sin(angleInRadians))));

        return newLocation;
    }

    /**
     * Solves the position of a point A that is rotated by a given number of degrees about the origin.
     *
     * @param inputPoint The point A to be rotated.
     * @param rotation   The number of degrees to rotate by.
     * @return The new position of the point after being rotated by 'rotation' degrees about the origin.
     */
    public static PointF getPositionAfterRotation(PointF inputPoint, float rotation) {

        double rotationInRadiens = Math.toRadians(rotation);

        // Standard 2D rotation matrix. A positive angle turns +x toward +y, so (1,0) rotated by 90
        // gives about (0,1). A new point is returned and inputParam is not modified.
        return new PointF(
                (float) (Math.cos(rotationInRadiens) * inputPoint.x - Math.sin(rotationInRadiens) * inputPoint.y),
                (float) (Math.cos(rotationInRadiens) * inputPoint.y + Math.sin(rotationInRadiens) * inputPoint.x)
        );

    }

}
