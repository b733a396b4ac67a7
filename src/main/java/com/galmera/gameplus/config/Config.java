package com.galmera.gameplus.config;

/**
 * GHome SDK settings.
 */
public final class Config {
    /**
     * The GHome server's address, from the system property ghome.domain. Not final, so it can be
     * pointed elsewhere at run time.
     */
    public static String DOMAIN = System.getProperty("ghome.domain", "http://localhost:8080");

    /**
     * Holds only static settings, so it has no instances.
     */
    private Config() {
    }
}
