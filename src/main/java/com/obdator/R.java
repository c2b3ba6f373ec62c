package com.obdator;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int black = 0x7f020002;
        public static int purple_200 = 0x7f020012;
        public static int purple_500 = 0x7f020013;
        public static int purple_700 = 0x7f020014;
        public static int teal_200 = 0x7f020015;
        public static int teal_700 = 0x7f020016;
        public static int white = 0x7f020019;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f04001c;
        public static int ic_launcher_foreground = 0x7f04001d;
        public static int icon = 0x7f04001e;
    }
    public static final class id {
        private id() {}
        public static int btnGoogleLogin = 0x7f05002e;
        public static int editTextContainer = 0x7f050039;
        public static int gl_surface_view = 0x7f050040;
        public static int rootLayout = 0x7f050059;
        public static int videoViewContainer = 0x7f050070;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f070000;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }
    public static final class string {
        private string() {}
        public static int appName = 0x7f090001;
        public static int app_name = 0x7f090002;
        public static int title_activity_main = 0x7f090068;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f0a0000;
        public static int Theme_Kronus = 0x7f0a000b;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f0c0000;
        public static int data_extraction_rules = 0x7f0c0001;
    }
}
