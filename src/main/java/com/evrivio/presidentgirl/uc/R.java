package com.evrivio.presidentgirl.uc;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int bg_loading_view = 2130771968;

        public static final int ic_action_next_item = 2130771969;

        public static final int ic_action_previous_item = 2130771970;

        public static final int ic_action_remove = 2130771971;

        public static final int sdk_init_loading = 2130771972;
    }

    public static final class id {
        private id() {}

        public static final int iv_icon = 2130837504;

        public static final int ll_content = 2130837505;

        public static final int tv_text = 2130837506;
    }

    public static final class layout {
        private layout() {}

        public static final int loading_view = 2130903040;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2130968576;
    }

    public static final class string {
        private string() {}

        public static final int LobbyChannelName = 2131034112;

        public static final int LobbyContentRealm = 2131034113;

        public static final int LobbySiteName = 2131034114;

        public static final int activity_name = 2131034115;

        public static final int app_name = 2131034116;

        public static final int launcher_name = 2131034117;
    }

    public static final class xml {
        private xml() {}

        public static final int config = 2131099648;

        public static final int sdk_file_paths = 2131099649;

        public static final int lantanix_network_security = 2131099650;
    }
}
