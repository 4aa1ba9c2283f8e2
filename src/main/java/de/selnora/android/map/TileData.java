package de.selnora.android.map;

/**
 * A tile number. Whether y counts from the north or the south depends on the caller (see MapUtils).
 */
public class TileData {

    private int tileX;
    private int tileY;
    private int zoom;

    public TileData(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
    }

    public TileData(int tileX, int tileY, int zoom) {
        this(tileX, tileY);
        this.zoom = zoom;
    }

    public int getTileX() {
        return tileX;
    }

    public int getTileY() {
        return tileY;
    }

    public void setTileY(int tileY) {
        this.tileY = tileY;
    }

    public int getZoom() {
        return zoom;
    }
}
