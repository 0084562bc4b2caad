package com.rendatro.sdk.ble;

public final class R {
    private R(){}
    public static final class string{
        public static final int app_name = 2131558440;
        private string(){}
    }
}
