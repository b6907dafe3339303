package de.ixtalia.timedcall;

/**
 * Contains only static information for reuse by all application classes.
 * <p/>
 * It contains the flag to determine if Debug is enabled for the
 * application.
 */
public interface AppConfig {
    /**
     * Debugging is always enabled.
     */
      public static final boolean DEBUG = true;

}
