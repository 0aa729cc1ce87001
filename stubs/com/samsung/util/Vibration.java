/*
 * Stand-in for Samsung's device vibration API, which no package registry serves. It has only the
 * two calls the game makes; there is no motor here, so each vibration is printed as one line.
 */
package com.samsung.util;

public class Vibration {

    public static boolean isSupported() {
        return true;
    }

    public static void start(int duration, int strength) {
        System.out.println("Vibration: " + duration + " ms, strength " + strength);
    }
}
