package com.rallavik.credix;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int credix_primary = 0x7f060037;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f080074;
        public static int ic_launcher_foreground = 0x7f080075;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class raw {
        private raw() {}
        public static int voz_abre_ojos = 0x7f0e0000;
        public static int voz_acercate = 0x7f0e0001;
        public static int voz_gira_derecha = 0x7f0e0002;
        public static int voz_gira_izquierda = 0x7f0e0003;
        public static int voz_listo = 0x7f0e0004;
        public static int voz_mira_frente = 0x7f0e0005;
        public static int voz_no_rostro = 0x7f0e0006;
        public static int voz_no_te_muevas = 0x7f0e0007;
        public static int voz_un_poco_mas = 0x7f0e0008;
        public static int voz_vuelta_centro = 0x7f0e0009;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001c;
        public static int level_admin_name_label = 0x7f0f001d;
        public static int level_admin_symbol_label = 0x7f0f001e;
        public static int level_admin_symbol_supporting = 0x7f0f001f;
        public static int level_admin_credit_limit_usd_label = 0x7f0f0020;
        public static int level_admin_installments_count_label = 0x7f0f0021;
        public static int level_admin_min_on_time_installments_label = 0x7f0f0022;
        public static int level_admin_min_on_time_installments_supporting = 0x7f0f0023;
    }

    public static final class style {
        private style() {}
        public static int Theme_Credix = 0x7f10010f;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f120000;
    }
}
