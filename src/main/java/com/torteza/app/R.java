package com.torteza.app;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7f0c0001;
        private string() {}
    }

    public static final class color {
        public static int fondo_icono = 0x7f05000f;
        private color() {}
    }

    public static final class xml {
        public static int archivos = 0x7f0f0000;
        private xml() {}
    }

    public static final class style {
        public static int Tema = 0x7f0d0005;
        private style() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0002;
        public static int ic_launcher_foreground = 0x7f0b0001;
        private mipmap() {}
    }
}
