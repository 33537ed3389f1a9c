package com.ixriza.sdk.report.ctk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

public final class GsonProvider {

    private static final GsonProvider INSTANCE = new GsonProvider();

    /** Numbers read back from JSON stay whole where they were (a timestamp stays a long). */
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static GsonProvider getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }
}
