package de.selnora.android.weinlandtaubertal;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
