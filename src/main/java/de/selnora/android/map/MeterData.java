/*
 * Immutable pair of x and y metres, set once in the constructor and read through getters.
 */
package de.selnora.android.map;

/**
 * A spherical mercator position in metres.
 */
public class MeterData {

    private final double meterX;
    private final double meterY;

    public MeterData(double meterX, double meterY) {
        this.meterX = meterX;
        this.meterY = meterY;
    }

    public double getMeterX() {
        return meterX;
    }

    public double getMeterY() {
        return meterY;
    }
}
