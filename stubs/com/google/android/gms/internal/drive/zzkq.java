package com.google.android.gms.internal.drive;

import java.io.IOException;

/**
 * Stand-in for play-services-drive's (obfuscated) zzkq, which no registry serves: the exception
 * its protobuf code throws for bytes that are not valid UTF-8 (Utf8Codec). Only the called
 * member: zzdn(), which makes that exception.
 */
public class zzkq extends IOException {

    public zzkq(String message) {
        super(message);
    }

    public static zzkq zzdn() {
        return new zzkq("invalid UTF-8");
    }
}
