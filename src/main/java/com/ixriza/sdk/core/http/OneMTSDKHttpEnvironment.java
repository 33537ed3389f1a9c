package com.ixriza.sdk.core.http;

/** The backend the SDK talks to: each URL host has a url, betaUrl and debugUrl. */
public enum OneMTSDKHttpEnvironment {
    DEBUG, BETA, RELEASE
}
