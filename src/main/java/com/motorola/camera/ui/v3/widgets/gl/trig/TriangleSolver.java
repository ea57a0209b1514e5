/*
 * Solves a triangle from partial inputs, filling in the three sides and three angles of a Result,
 * with every angle in degrees. Each solve method copies its known values into a fresh Result, then
 * derives the rest with the law of cosines, the law of sines and the 180-degree angle sum in
 * solveSumOfAngles. Values the inputs cannot determine stay at 0.0.
 */
package com.motorola.camera.ui.v3.widgets.gl.trig;

/**
 * A helper class for solving the missing sides/angles of a triangle
 */
public class TriangleSolver {

    /**
     * Side C and side A enclose angle B. Example: A=3, C=4, B=90 gives side B 5, angle A about
     * 36.87 and angle C about 53.13.
     */
    public static Result solveSideAngleSide(double sideC, double angleB, double sideA) {

        Result r = new Result();

        r.mSideC = sideC;
        r.mAngleB = angleB;
        r.mSideA = sideA;

        // Law of cosines gives the side opposite the known angle.
        r.mSideB = Math.sqrt(
                Math.pow(r.mSideA,2) +
                Math.pow(r.mSideC,2) -
                2 * r.mSideA * r.mSideC * Math.cos(Math.toRadians(r.mAngleB)));

        // The angle opposite the shorter side is solved with asin. That angle cannot be obtuse, so
        // asin's -90..90 range is correct for it. The remaining angle then comes from the angle
        // sum, which covers the obtuse case. Equal sides take the else branch.
        if (r.mSideA < r.mSideC) {
            r.mAngleA = Math.toDegrees(Math.asin((r.mSideA * Math.sin(Math.toRadians(r.mAngleB))) / r.mSideB));
            r.mAngleC = solveSumOfAngles(r.mAngleA, r.mAngleB);
        } else {
            r.mAngleC = Math.toDegrees(Math.asin((r.mSideC * Math.sin(Math.toRadians(r.mAngleB))) / r.mSideB));
            r.mAngleA = solveSumOfAngles(r.mAngleC, r.mAngleB);
        }

        return r;
    }

    /**
     * Only angles are set; all three sides stay 0.0 because angles alone fix no scale.
     */
    public static Result solveAngleAngleAngle(double angleA, double angleB) {

        Result r = new Result();

        r.mAngleA = angleA;
        r.mAngleB = angleB;

        r.mAngleC = solveSumOfAngles(r.mAngleA, r.mAngleB);

        return r;
    }

    /**
     * The ratio sideA / sin(A) scales both missing sides. Example: A=30, B=60, sideA=1 gives C=90,
     * side B about 1.732 and side C 2.
     */
    public static Result solveAngleAngleSide(double angleA, double angleB, double sideA) {

        Result r = new Result();

        r.mAngleA = angleA;
        r.mAngleB = angleB;
        r.mSideA = sideA;

        r.mAngleC = solveSumOfAngles(r.mAngleA, r.mAngleB);

        r.mSideB = Math.sin(Math.toRadians(r.mAngleB)) * (r.mSideA / Math.sin(Math.toRadians(r.mAngleA)));
        r.mSideC = Math.sin(Math.toRadians(r.mAngleC)) * (r.mSideA / Math.sin(Math.toRadians(r.mAngleA)));

        return r;
    }

    /**
     * Side C lies between angles A and B. Both missing sides use the ratio sideC / sin(C).
     * Example: A=30, B=60, sideC=2 gives C=90, side A 1 and side B about 1.732.
     */
    public static Result solveAngleSideAngle(double angleA, double sideC, double angleB) {

        Result r = new Result();

        r.mAngleA = angleA;
        r.mAngleB = angleB;
        r.mSideC = sideC;

        r.mAngleC = solveSumOfAngles(r.mAngleA, r.mAngleB);

        /* Law of sines. */
        r.mSideB = Math.sin(Math.toRadians(r.mAngleB)) * (r.mSideC / Math.sin(Math.toRadians(r.mAngleC)));
        r.mSideA = Math.sin(Math.toRadians(r.mAngleA)) * (r.mSideC / Math.sin(Math.toRadians(r.mAngleC)));

        return r;
    }

    public static Result solveSideSideSide(double sideA, double sideB, double sideC) {

        Result r = new Result();

        r.mSideA = sideA;
        r.mSideB = sideB;
        r.mSideC = sideC;

        /* Law of cosines. */
        r.mAngleA = Math.toDegrees(Math.acos((
                Math.pow(r.mSideB,2) + Math.pow(r.mSideC,2) - Math.pow(r.mSideA,2))
                        /
                (2 * r.mSideB * r.mSideC)));
        // Only two angles use acos; the third comes from the angle sum. Example: sides 3, 4, 5
        // give A about 36.87, B about 53.13 and C 90.
        r.mAngleB = Math.toDegrees(Math.acos((
                Math.pow(r.mSideC, 2) + Math.pow(r.mSideA, 2) - Math.pow(r.mSideB, 2))
                        /
                (2 * r.mSideC * r.mSideA)));
        r.mAngleC = solveSumOfAngles(r.mAngleA, r.mAngleB);

        return r;
    }

    /**
     * Returns 180 minus both angles, with no range check; 60 and 70 give 50.
     */
    public static double solveSumOfAngles(double a, double b) {
        return 180 - a - b;
    }

    public static class Result {

        public double mSideA, mSideB, mSideC;
        public double mAngleA, mAngleB, mAngleC;

        @Override
        public String toString() {
            return "Result{" +
                    "mSideA=" + mSideA +
                    ", mSideB=" + mSideB +
                    ", mSideC=" + mSideC +
                    ", mAngleA=" + mAngleA +
                    ", mAngleB=" + mAngleB +
                    ", mAngleC=" + mAngleC +
                    '}';
        }
    }
}
