package de.fendelia.android.ddtram;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
