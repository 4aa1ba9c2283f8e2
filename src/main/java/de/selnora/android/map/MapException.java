package de.selnora.android.map;

import java.io.IOException;

/**
 * Thrown from the map service's response handlers, which may only throw IOException.
 */
public class MapException extends IOException {

    private static final long serialVersionUID = 1L;

    public MapException(String message, Throwable cause) {
        super(message, cause);
    }
}
