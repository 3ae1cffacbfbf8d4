package com.norvevex.android.games.babbler;

public final class R {
    public static final class array {
        public static final int mp3bitrate_descriptions = 0x7f050002;
        public static final int mp3bitrate_values = 0x7f050003;
        public static final int mp3encoding_descriptions = 0x7f050000;
        public static final int mp3encoding_values = 0x7f050001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int toppanelwhite = 0x7f060000;
    }
    public static final class drawable {
        public static final int bank = 0x7f020000;
        public static final int bankcreate = 0x7f020001;
        public static final int bankdelete = 0x7f020002;
        public static final int bankselect = 0x7f020003;
        public static final int btnautoplay = 0x7f020004;
        public static final int btnautoplayoff = 0x7f020005;
        public static final int btnautoplayon = 0x7f020006;
        public static final int btnautorecord = 0x7f020007;
        public static final int btnautorecordoff = 0x7f020008;
        public static final int btnautorecordon = 0x7f020009;
        public static final int btninsanity = 0x7f02000a;
        public static final int btninsanityoff = 0x7f02000b;
        public static final int btninsanityon = 0x7f02000c;
        public static final int btnplaypaused = 0x7f02000d;
        public static final int btnplayplaying = 0x7f02000e;
        public static final int btnrecord = 0x7f02000f;
        public static final int btnrecordoff = 0x7f020010;
        public static final int btnrecordon = 0x7f020011;
        public static final int btnrecordselfoff = 0x7f020012;
        public static final int btnrecordselfon = 0x7f020013;
        public static final int btntransportplay = 0x7f020014;
        public static final int consolidatetracks = 0x7f020015;
        public static final int grip = 0x7f020016;
        public static final int help = 0x7f020017;
        public static final int icon = 0x7f020018;
        public static final int icon_a = 0x7f020019;
        public static final int icon_c = 0x7f02001a;
        public static final int inputmic = 0x7f02001b;
        public static final int inputphoneboth = 0x7f02001c;
        public static final int inputphonereceive = 0x7f02001d;
        public static final int inputphonesend = 0x7f02001e;
        public static final int linedbackground = 0x7f02001f;
        public static final int linedbackground2 = 0x7f020020;
        public static final int linedbg = 0x7f020021;
        public static final int linedbg2 = 0x7f020022;
        public static final int mainbackground = 0x7f020023;
        public static final int settings = 0x7f020024;
        public static final int statuslcd = 0x7f020025;
        public static final int transportbackground = 0x7f020026;
        public static final int transportsliderbackground = 0x7f020027;
        public static final int transportsliderbg = 0x7f020028;
        public static final int transportthumb = 0x7f020029;
        public static final int vumeter = 0x7f02002a;
        public static final int vumeterplastic = 0x7f02002b;
    }
    public static final class id {
        public static final int adView = 0x7f090000;
        public static final int barMaxSize = 0x7f090013;
        public static final int barMaxTimeGap = 0x7f090011;
        public static final int btnAutoPlay = 0x7f09000a;
        public static final int btnAutoRecord = 0x7f090008;
        public static final int btnDismiss = 0x7f090017;
        public static final int btnInsanity = 0x7f09000b;
        public static final int btnRecord = 0x7f090007;
        public static final int layoutControls = 0x7f090003;
        public static final int layoutPlayback = 0x7f090009;
        public static final int layoutRecord = 0x7f090006;
        public static final int layoutTop = 0x7f09000d;
        public static final int layoutTracks = 0x01010001;
        public static final int lcdSpace = 0x7f090004;
        public static final int lcdThroughput = 0x7f090005;
        public static final int meterView = 0x7f090001;
        public static final int mnuBankGroup = 0x7f090018;
        public static final int mnuChangeBank = 0x7f090019;
        public static final int mnuChangeDefaultBank = 0x7f09001a;
        public static final int mnuConsolidateTracks = 0x7f09001d;
        public static final int mnuCreateBank = 0x7f09001b;
        public static final int mnuDeleteBank = 0x7f09001c;
        public static final int mnuHelp = 0x7f09001f;
        public static final int mnuSettings = 0x7f09001e;
        public static final int rbtDelete = 0x7f09000e;
        public static final int rbtKeep = 0x7f09000f;
        public static final int trackView = 0x01010002;
        public static final int trackViewDrawer = 0x7f09000c;
        public static final int trackViewThumb = 0x01010000;
        public static final int transportView = 0x7f090002;
        public static final int transport_btnPlayStop = 0x7f090016;
        public static final int transport_sliderView = 0x7f090015;
        public static final int tvMaxSize = 0x7f090014;
        public static final int tvMaxTimeGap = 0x7f090012;
        public static final int webView = 0x7f090010;
    }
    public static final class layout {
        public static final int babbler_phone = 0x7f030000;
        public static final int babbler_small = 0x7f030001;
        public static final int babbler_tablet = 0x7f030002;
        public static final int consolidate_dialog = 0x7f030003;
        public static final int help = 0x7f030004;
        public static final int transport = 0x7f030005;
        public static final int welcome_dialog = 0x7f030006;
    }
    public static final class menu {
        public static final int main_menu = 0x7f080000;
    }
    public static final class string {
        public static final int app_name = 0x7f070000;
        public static final int app_short_name = 0x7f070001;
        public static final int bankcreate_menu = 0x7f070009;
        public static final int bankdelete_menu = 0x7f07000a;
        public static final int bankselect_menu = 0x7f070008;
        public static final int consolidatetracks_menu = 0x7f07000b;
        public static final int copy_menu = 0x7f070005;
        public static final int default_bank = 0x7f07000e;
        public static final int delete_menu = 0x7f070007;
        public static final int exporttrack_menu = 0x7f070006;
        public static final int help_menu = 0x7f07000d;
        public static final int help_name = 0x7f070003;
        public static final int label_menu = 0x7f070004;
        public static final int settings_menu = 0x7f07000c;
        public static final int settings_name = 0x7f070002;
    }
    public static final class xml {
        public static final int settings_preferences = 0x7f040000;
    }
}
