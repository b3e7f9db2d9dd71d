package com.torteza.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.torteza.app";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "0.26";
    public static final int VERSION_CODE = 26;
    public static final String URL_VERSION = "https://servidor.example/descargar/app/version";
    public static final String URL_LICENCIA = "https://servidor.example/api/licencia-app/estado";
    // Llave pública ECDSA P-256 (SPKI en Base64).
    public static final String LLAVE_LICENCIA = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEqLUsN9uVCimn85VybWiDSHVmEvyltCXU4VdBdB1dDxp8pY09KVnY29JKOaKnJSlAmamU7y6n4IlFxUaRnJbPHg==";
}
