/*
 * Holds the PIN pad's title, length and mode, which are set only through its Builder.
 */
package app.pinconfig;

import android.content.Context;

/**
 * What the PIN pad shows and does: its title, the PIN length, and the mode (0 create, 1 unlock).
 */
public class PinConfig {

    public static final int MODE_CREATE = 0;
    public static final int MODE_UNLOCK = 1;

    private String title;
    /**
     * The defaults are 4 characters and create mode; the title stays null unless it is set.
     */
    private int length = 4;
    private int mode = MODE_CREATE;

    public String getTitle() {
        return title;
    }

    public int getLength() {
        return length;
    }

    public int getMode() {
        return mode;
    }

    public static class Builder {
        private final PinConfig config = new PinConfig();

        /**
         * The context is accepted but not used.
         */
        public Builder(Context context) {
        }

        public Builder setTitle(String title) {
            config.title = title;
            return this;
        }

        public Builder setLength(int length) {
            config.length = length;
            return this;
        }

        public Builder setMode(int mode) {
            config.mode = mode;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so setters called after build
         * still change it.
         */
        public PinConfig build() {
            return config;
        }
    }
}
