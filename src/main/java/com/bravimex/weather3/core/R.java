package com.bravimex.weather3.core;

public final class R {
    public R() {
    }

    public static final class string {
        public static final int app_name = 2131165231;

        public string() {
        }
    }
}
