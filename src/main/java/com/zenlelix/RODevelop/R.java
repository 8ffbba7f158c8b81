package com.zenlelix.RODevelop;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        // aapt resource value: @string/app_name
        public static int app_name = 0x7f0e002c;
    }
}
