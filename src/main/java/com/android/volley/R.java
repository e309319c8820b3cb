package com.android.volley;

public final class R {

    private R() {
    }

    public static final class color {
        public static final int photo_crop_dim_color = 2131100151;
        public static final int photo_crop_highlight_color = 2131100152;
        public static final int solid_black = 2131100168;

        private color() {
        }
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131165587;
        public static final int photo_crop_width = 2131165588;
        public static final int photo_preview_size = 2131165589;

        private dimen() {
        }
    }

    public static final class string {
        public static final int auth_failed = 2131886121;
        public static final int generic_error = 2131886309;
        public static final int generic_server_down = 2131886310;
        public static final int generic_server_timeout = 2131886311;
        public static final int no_internet = 2131886490;
        public static final int no_network_connection = 2131886491;
        public static final int parsing_failed = 2131886527;

        private string() {
        }
    }
}
