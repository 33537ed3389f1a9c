package com.ixriza.sdk.component.networkanalytics.runtime.ping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings an address with the system's ping command (ping -n -c count -W timeout address), run
 * through Runtime.exec. Each reply line ("icmp_seq=N ... time=T ms") gives that packet's round
 * trip; a packet with no reply is lost.
 */
public class IcmpPinger {

    public static final int DEFAULT_TIMEOUT_SECONDS = 1;

    private static final Pattern REPLY = Pattern.compile("icmp_seq=(\\d+).*time=([0-9.]+) ms");

    private final InetAddress address;
    private final int count;
    private final int timeoutSeconds;

    /** timeoutSeconds: how long to wait for a reply; null for {@link #DEFAULT_TIMEOUT_SECONDS}. */
    public IcmpPinger(InetAddress address, int count, Integer timeoutSeconds) {
        this.address = address;
        this.count = count;
        this.timeoutSeconds = timeoutSeconds == null ? DEFAULT_TIMEOUT_SECONDS : timeoutSeconds;
    }

    /**
     * One result per packet sent, in order. Throws IOException when the command can't run or
     * ends with an error (ping's exit code is not 0, as when no reply came at all).
     */
    public List<SinglePackagePingResult> ping() throws IOException, InterruptedException {
        String host = address.getHostAddress();
        Process process = Runtime.getRuntime().exec(new String[]{"ping", "-n", "-c", String.valueOf(count),
                "-W", String.valueOf(timeoutSeconds), host});
        Map<Integer, Double> delays = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher reply = REPLY.matcher(line);
                if (reply.find()) {
                    delays.put(Integer.parseInt(reply.group(1)), Double.parseDouble(reply.group(2)));
                }
            }
        }
        String errors;
        try (InputStream err = process.getErrorStream()) {
            errors = new String(err.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        int exitCode = process.waitFor();
        if (exitCode != 0) {
            throw new IOException("ping " + host + " ended with " + exitCode + (errors.isEmpty() ? "" : ": " + errors));
        }
        List<SinglePackagePingResult> results = new ArrayList<>(count);
        for (int sequence = 1; sequence <= count; sequence++) {
            Double delay = delays.get(sequence);
            results.add(delay == null ? SinglePackagePingResult.lost() : SinglePackagePingResult.answered(delay));
        }
        return results;
    }
}
