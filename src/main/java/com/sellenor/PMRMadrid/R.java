package com.sellenor.PMRMadrid;

public final class R {

    private R() {
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 0x7f0f001C;
        public static int initial_info_title = 0x7f0f0054;
        public static int initial_info_subtitle = 0x7f0f0053;
        public static int info_link = 0x7f0f0052;
        public static int button_understand = 0x7f0f0024;
        public static int list_title = 0x7f0f0059;
        public static int list_search_placeholder = 0x7f0f0057;
        public static int list_empty = 0x7f0f0056;
        public static int list_spots_count = 0x7f0f0058;
        public static int error_out_madrid = 0x7f0f004A;
        public static int not_show_more = 0x7f0f00FF;
        public static int maps_sheet_title = 0x7f0f00A8;
        public static int maps_google = 0x7f0f00A6;
        public static int maps_other = 0x7f0f00A7;
        public static int maps_button = 0x7f0f00A5;
        public static int settings_title = 0x7f0f0114;
        public static int settings_data = 0x7f0f010E;
        public static int settings_info = 0x7f0f0110;
        public static int settings_contact = 0x7f0f010C;
        public static int settings_contact_subtext = 0x7f0f010D;
        public static int settings_email_fallback = 0x7f0f010F;
        public static int settings_shareapp = 0x7f0f0113;
        public static int settings_rateus = 0x7f0f0112;
        public static int settings_open_safari = 0x7f0f0111;
        public static int map_title = 0x7f0f00A3;
        public static int maps_api_key_hint = 0x7f0f00A4;
        public static int version_label = 0x7f0f0120;
        public static int email_support = 0x7f0f0047;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int ic_map = 0x7f0700B1;
        public static int ic_database = 0x7f0700A7;
        public static int ic_info = 0x7f0700A9;
        public static int ic_share = 0x7f0700BA;
        public static int ic_settings = 0x7f0700B9;
        public static int ic_wheel_chair = 0x7f0700BB;
        public static int ic_hand_star = 0x7f0700A8;
        public static int ic_pin = 0x7f0700B6;
        public static int ic_route = 0x7f0700B7;
        public static int ic_mailbox = 0x7f0700B0;
        public static int ic_launcher_background = 0x7f0700AB;
        public static int ic_launcher_foreground = 0x7f0700AC;
    }

    public static final class color {

        private color() {
        }

        public static int secondary_blue = 0x7f050309;
        public static int main_blue = 0x7f050221;
        public static int custom_gray = 0x7f05003C;
        public static int custom_light_gray = 0x7f05003D;
        public static int white = 0x7f050318;
        public static int custom_black = 0x7f05003B;
        public static int black = 0x7f050021;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class style {

        private style() {
        }

        public static int Theme_PMRMadridandroid = 0x7f100279;
    }

    public static final class xml {

        private xml() {
        }

        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
    }
}
