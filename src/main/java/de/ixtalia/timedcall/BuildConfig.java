package de.ixtalia.timedcall;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
