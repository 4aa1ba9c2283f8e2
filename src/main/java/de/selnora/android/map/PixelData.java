package de.selnora.android.map;

/**
 * A position in pixels of the whole world map at one zoom level.
 */
public class PixelData {

    private final double pixelX;
    private final double pixelY;

    public PixelData(double pixelX, double pixelY) {
        this.pixelX = pixelX;
        this.pixelY = pixelY;
    }

    public double getPixelX() {
        return pixelX;
    }

    public double getPixelY() {
        return pixelY;
    }
}
