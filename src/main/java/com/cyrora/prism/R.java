package com.cyrora.prism;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int prism_neutral_ground = 0x7f05007f;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f0700a7;
        public static int ic_launcher_foreground = 0x7f0700a8;
        public static int ic_launcher_monochrome = 0x7f0700a9;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001e;
        public static int widget_description = 0x7f0f00b5;
    }

    public static final class style {
        private style() {}
        public static int Theme_Prism = 0x7f100133;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f120001;
        public static int data_extraction_rules = 0x7f120002;
        public static int prism_widget_info = 0x7f120003;
    }
}
