package eu.chainfire.libsuperuser;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libsuperuser's interactive shell (eu.chainfire:libsuperuser is not served by Maven
 * Central), which the app uses as its root shell.
 * It keeps one plain `sh` process started through ProcessBuilder, never `su` (the device's root is
 * not rebuilt, and no run asks the host for root), and runs each command in it, handing the
 * command's output lines and exit code to the listener on the calling thread. The process gets
 * TIME_STYLE=long-iso, so that the host's `ls -l` prints dates as the device's `ls` does
 * ("2026-12-13 08:09"), the form that FileHelper.parseLsLine reads.
 */
public class Shell {

    public interface OnCommandResultListener {
        void onCommandResult(int commandCode, int exitCode, List<String> output);
    }

    public static class Builder {
        private final String shell = "sh";

        /** Asks for a root shell: the shell stays a plain `sh`, so no run asks the host for root. */
        public Builder useSU() {
            return this;
        }

        /** Results are handed over on the calling thread, so the handler is not needed. */
        public Builder setHandler(Handler handler) {
            return this;
        }

        public Interactive open() {
            return new Interactive(shell);
        }
    }

    public static class Interactive {
        private static final String MARKER = "-shell-command-end-";
        private Process process;
        private BufferedReader reader;
        private OutputStream writer;

        Interactive(String shell) {
            try {
                // Stderr joins each command's output here; libsuperuser keeps it out of that list.
                ProcessBuilder builder = new ProcessBuilder(shell).redirectErrorStream(true);
                builder.environment().put("TIME_STYLE", "long-iso");
                process = builder.start();
                reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                writer = process.getOutputStream();
            } catch (IOException e) {
                process = null;
            }
        }

        public boolean isRunning() {
            return process != null && process.isAlive();
        }

        /**
         * Blocks until the command ends; libsuperuser queues it and returns at once.
         */
        public synchronized void addCommand(String command, int commandCode, OnCommandResultListener listener) {
            List<String> output = new ArrayList<>();
            int exitCode = -1;
            try {
                writer.write((command + "\necho " + MARKER + " $?\n").getBytes(StandardCharsets.UTF_8));
                writer.flush();
                String line;
                while ((line = reader.readLine()) != null) {
                    int end = line.indexOf(MARKER);
                    if (end >= 0) {
                        if (end > 0) output.add(line.substring(0, end));
                        exitCode = Integer.parseInt(line.substring(end + MARKER.length()).trim());
                        break;
                    }
                    output.add(line);
                }
            } catch (IOException | RuntimeException e) {
                close();
            }
            if (listener != null) listener.onCommandResult(commandCode, exitCode, output);
        }

        /** Commands run synchronously in addCommand, so the shell is idle whenever this is called. */
        public boolean waitForIdle() {
            return true;
        }

        public void close() {
            if (process != null) {
                process.destroy();
                process = null;
            }
        }
    }
}
