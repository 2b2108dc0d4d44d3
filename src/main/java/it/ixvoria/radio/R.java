package it.ixvoria.radio;

/** Riferimenti alle risorse. */
public final class R {
    private R() {
    }

    public static final class raw {
        private raw() {
        }

        public static int artwork = 0x7f0a0000;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f0b0001;
        public static int badge_live = 0x7f0b0002;
        public static int badge_off = 0x7f0b0003;
        public static int tagline = 0x7f0b003e;
        public static int slogan = 0x7f0b0036;
        public static int now_on_air = 0x7f0b0034;
        public static int play = 0x7f0b0035;
        public static int stop = 0x7f0b003d;
        public static int status_idle = 0x7f0b003b;
        public static int status_playing = 0x7f0b003c;
        public static int status_buffering = 0x7f0b0038;
        public static int status_error = 0x7f0b003a;
        public static int status_connecting_service = 0x7f0b0039;
        public static int chip_site = 0x7f0b000e;
        public static int chip_facebook = 0x7f0b000b;
        public static int chip_instagram = 0x7f0b000c;
        public static int chip_schedule = 0x7f0b000d;
        public static int contact_email_label = 0x7f0b0010;
        public static int contact_email = 0x7f0b000f;
        public static int contact_whatsapp_label = 0x7f0b0011;
        public static int contact_whatsapp_number = 0x7f0b0012;
        public static int stream_url = 0x7f0b0037;
    }

    public static final class color {
        private color() {
        }

        public static int red = 0x7f02000c;
        public static int red_dark = 0x7f02000d;
        public static int ink = 0x7f020007;
        public static int blue = 0x7f020002;
        public static int white = 0x7f020010;
        public static int white_soft = 0x7f020012;
        public static int white_faint = 0x7f020011;
        public static int grey = 0x7f020005;
        public static int grey_light = 0x7f020006;
        public static int red_logo = 0x7f02000e;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int hero = 0x7f040007;
        public static int play_button_bg = 0x7f04006c;
        public static int ic_play = 0x7f040011;
        public static int ic_stop = 0x7f040012;
        public static int chip_bg = 0x7f040005;
        public static int badge_live_bg = 0x7f040000;
        public static int badge_off_bg = 0x7f040001;
        public static int dot = 0x7f040006;
        public static int beam_bg = 0x7f040002;
        public static int beam_top_bg = 0x7f040003;
        public static int bg_rays = 0x7f040004;
        public static int ic_launcher_fg = 0x7f04000f;
        public static int ic_launcher_bg = 0x7f04000e;
        public static int ic_launcher_mono = 0x7f040010;
    }

    public static final class font {
        private font() {
        }

        public static int rubik_black = 0x7f050000;
        public static int rubik_bold = 0x7f050001;
        public static int rubik_medium = 0x7f050002;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 0x7f080000;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
    }

    public static final class id {
        private id() {
        }

        public static int badge = 0x7f060028;
        public static int hero = 0x7f060038;
        public static int liveDot = 0x7f060040;
        public static int badgeText = 0x7f060029;
        public static int equalizer = 0x7f060036;
        public static int playButton = 0x7f060048;
        public static int playIcon = 0x7f060049;
        public static int status = 0x7f06004d;
        public static int chipSite = 0x7f06002f;
        public static int chipFacebook = 0x7f06002c;
        public static int chipInstagram = 0x7f06002d;
        public static int chipSchedule = 0x7f06002e;
        public static int contactEmail = 0x7f060031;
        public static int contactWhatsapp = 0x7f060032;
        public static int nowPlaying = 0x7f060047;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Ixvoria = 0x7f0c000e;
        public static int Chip = 0x7f0c0000;
        public static int ContactBox = 0x7f0c0001;
        public static int ContactLabel = 0x7f0c0002;
        public static int ContactValue = 0x7f0c0003;
    }

    public static final class xml {
        private xml() {
        }

        public static int automotive_app_desc = 0x7f0e0000;
    }
}
