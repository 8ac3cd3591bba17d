package com.galriren.cnkleptocats.resources;

public final class R {
    private R(){}

    public static final class drawable
    {
        private drawable(){}

        public static final int app_icon = 2130968577;

        public static final int ic_launcher_background = 2130968581;

        public static final int ic_launcher_foreground = 2130968582;

        public static final int kp_activity_indicator = 2130968584;

        public static final int kp_cancel_video = 2130968585;

        public static final int kp_notification_bg = 2130968586;

        public static final int kp_play_video = 2130968587;

    }

}
