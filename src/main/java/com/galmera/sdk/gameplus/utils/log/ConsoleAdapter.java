package com.galmera.sdk.gameplus.utils.log;

/** Prints log lines of the given level and above to the console (standard output). */
public class ConsoleAdapter {
    private final int level;

    public ConsoleAdapter(int level) {
        this.level = level;
    }

    void log(int level, String tag, String msg) {
        // The threshold is inclusive: an adapter made with INFO prints INFO lines.
        if (level >= this.level) {
            System.out.println(tag + ": " + msg);
        }
    }
}
