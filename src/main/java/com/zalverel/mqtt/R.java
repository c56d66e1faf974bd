package com.zalverel.mqtt;

public final class R {

    private R() {}

    public static final class mipmap {
        public static final int ic_launcher = 2131427527;
        public static final int ic_launcher_round = 2131427528;

        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 2131558502;

        private string() {}
    }

    public static final class color {
        public static final int colorPrimary=2131034195;
        public static final int colorPrimaryDark=2131034196;
        public static final int colorAccent=2131034193;

        private color(){}
    }

    public static final class style {
        public static final int AppTheme = 2131623948;

        private style() { }
    }
}
