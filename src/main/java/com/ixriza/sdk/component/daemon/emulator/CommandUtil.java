/*
 * Runs one command through Runtime.exec and returns its standard output as text, reached through
 * the single shared instance. Output is read line by line until the stream ends, and the process
 * is destroyed in every case, whether reading succeeded or not.
 */
package com.ixriza.sdk.component.daemon.emulator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Runs a shell command and reads what it prints. */
public class CommandUtil {

    private static final CommandUtil INSTANCE = new CommandUtil();

    public static CommandUtil getSingleInstance() {
        return INSTANCE;
    }

    /** What the command printed, or null when it could not run. */
    public String exec(String command) {
        // Declared outside the try so that the finally block can still destroy the process when
        // reading throws.
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops the line endings, so each one comes back as '\n': "a\r\nb" is
                    // returned as "a\nb\n".
                    out.append(line).append('\n');
                }
            }
            return out.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
