package com.hw.photomovie;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int action_settings = 2131689511;
        public static final int app_name = 2131689512;
        public static final int hello_world = 2131689540;

        private string() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165259;
        public static final int activity_vertical_margin = 2131165260;

        private dimen() {
        }
    }
}
