package com.evterix.thinkthinkapp.resources;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int push_background = 2130968688;
    }

    public static final class drawable {
        private drawable() {}

        public static final int push_icon = 2131099798;
    }
}
