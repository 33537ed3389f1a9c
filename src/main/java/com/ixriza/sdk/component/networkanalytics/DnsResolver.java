package com.ixriza.sdk.component.networkanalytics;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Resolves a ping target: an IP address as it is, a host name through the system's resolver. */
public class DnsResolver {

    public static InetAddress resolve(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }
}
