/*
 * Formats a decimal coordinate as "deg/1,min/1,sec/1" rationals, truncating each part; for example
 * 37.5 gives 37/1,30/1,0/1, and negative input yields negative parts.
 */
package com.motorola.camera;

public class Geographic {
    public static String decimalToDMS(double input) {
        double check = input % 1;
        String degree = String.valueOf((int) input); // Degree
        check = check * 60;
        String minute = String.valueOf((int) check); // Minute
        check = check % 1;
        String second = String.valueOf((int) (check * 60)); // Second
        return degree + "/1" + "," + minute + "/1" + "," + second + "/1";
    }
}
