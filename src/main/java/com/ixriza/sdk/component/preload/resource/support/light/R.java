package com.ixriza.sdk.component.preload.resource.support.light;

public final class R {
    public static final class string {
        private string() {
        }

        public static final int app_name   = 2131820577;
    }
}
