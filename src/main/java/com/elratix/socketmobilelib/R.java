package com.elratix.socketmobilelib;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755059;
        public static final int confirm = 2131755109;
        public static final int failed_to_initialize_scanapi_with_error_ = 2131755160;
        public static final int formaterrorwhiletriggering = 2131755170;
        public static final int initializingScanApi = 2131755185;
        public static final int no_bluetooth = 2131755224;
        public static final int none_paired = 2131755225;
        public static final int pair = 2131755228;
        public static final int pair_to_scanner = 2131755229;
        public static final int pleasedisablefirst = 2131755230;
        public static final int pleaseinstallrequiredapplication = 2131755231;
        public static final int status = 2131755273;
        public static final int triggerlabel = 2131755280;
    }

}
