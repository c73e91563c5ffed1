package com.zentafen.splashres;

public final class R {
    private R() {}

    public static final class color {
        public static final int splash_bg = 0x7f0600c4;
        private color() {}
    }

    public static final class drawable {
        public static final int splash = 0x7f0801e8;
        public static final int splash_logo = 0x7f0801e9;
        private drawable() {}
    }

    public static final class style {
        public static final int SplashTheme = 0x7f130118;
        private style() {}
    }
}
