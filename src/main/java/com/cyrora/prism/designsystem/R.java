package com.cyrora.prism.designsystem;

public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_add = 0x7f07008d;
        public static int ic_arrow_back = 0x7f07008e;
        public static int ic_check = 0x7f070095;
        public static int ic_chevron_right = 0x7f070096;
        public static int ic_close = 0x7f070097;
        public static int ic_content_cut = 0x7f070098;
        public static int ic_create_folder = 0x7f070099;
        public static int ic_delete = 0x7f07009a;
        public static int ic_done_all = 0x7f07009b;
        public static int ic_download = 0x7f07009c;
        public static int ic_download_done = 0x7f07009d;
        public static int ic_drag_handle = 0x7f07009e;
        public static int ic_edit = 0x7f07009f;
        public static int ic_fast_forward = 0x7f0700a0;
        public static int ic_folder = 0x7f0700a1;
        public static int ic_forward_30 = 0x7f0700a2;
        public static int ic_forward_media = 0x7f0700a3;
        public static int ic_grid_view = 0x7f0700a4;
        public static int ic_hourglass = 0x7f0700a5;
        public static int ic_keyboard_arrow_down = 0x7f0700a6;
        public static int ic_link = 0x7f0700aa;
        public static int ic_more_vert = 0x7f0700ab;
        public static int ic_pause = 0x7f0700ad;
        public static int ic_play_arrow = 0x7f0700ae;
        public static int ic_playlist_add = 0x7f0700af;
        public static int ic_playlist_play = 0x7f0700b0;
        public static int ic_queue_play_next = 0x7f0700b1;
        public static int ic_remove = 0x7f0700b2;
        public static int ic_replay = 0x7f0700b3;
        public static int ic_replay_10 = 0x7f0700b4;
        public static int ic_search = 0x7f0700b5;
        public static int ic_settings = 0x7f0700b6;
        public static int ic_skip_next = 0x7f0700b7;
        public static int ic_skip_previous = 0x7f0700b8;
        public static int ic_smart_display = 0x7f0700b9;
        public static int ic_sort = 0x7f0700ba;
        public static int ic_stats = 0x7f0700bb;
        public static int ic_transcribe = 0x7f0700bc;
        public static int ic_view_list = 0x7f0700bd;
    }

    public static final class font {
        private font() {
        }

        public static int jetbrains_mono = 0x7f080000;
        public static int schibsted_grotesk = 0x7f080001;
    }
}
