package fi.solnotec.caruidemo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int gear=0x7f020000;
        public static final int ic_menu_preferences=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int icon_fuel=0x7f020003;
    }
    public static final class id {
        public static final int addfuel_menuitem=0x7f050002;
        public static final int hud_menuitem=0x7f050000;
        public static final int settings_menuitem=0x7f050001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int mainview=0x7f0a0000;
    }
    public static final class raw {
        public static final int ignition=0x7f040000;
        public static final int motor=0x7f040001;
        public static final int wheellock=0x7f040002;
        public static final int wheelslip=0x7f040003;
    }
    public static final class string {
        public static final int addfuel=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int hud=0x7f060001;
        public static final int pref_key_fixed_audio_mode_enabled=0x7f060004;
        public static final int pref_summary_fixed_audio_mode_enabled=0x7f060006;
        public static final int pref_title_fixed_audio_mode_enabled=0x7f060005;
        public static final int settings=0x7f060003;
    }
    public static final class xml {
        public static final int prefs=0x7f070000;
    }
}
