package eu.chainfire.libsuperuser;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for libsuperuser's Shell (eu.chainfire:libsuperuser is not served by Maven Central):
 * an interactive shell process ("su" after useSU()) that runs queued commands one at a time and
 * hands each command's output lines and exit code to its listener. Only the members the app calls.
 */
public class Shell {

    public interface OnCommandResultListener {
        void onCommandResult(int commandCode, int exitCode, List<String> output);
    }

    public static class Builder {
        private String shell = "sh";
        private Handler handler;

        public Builder useSU() {
            shell = "su";
            return this;
        }

        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Interactive open() {
            return new Interactive(shell, handler);
        }
    }

    public static class Interactive {
        private static final String MARKER = "--libsuperuser-end--";
        private final ExecutorService worker = Executors.newSingleThreadExecutor();
        private final Handler handler;
        private Process process;
        private Writer stdin;
        private BufferedReader stdout;

        Interactive(String shell, Handler handler) {
            this.handler = handler;
            try {
                process = new ProcessBuilder(shell).start();
                stdin = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
                stdout = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            } catch (IOException e) {
                process = null;
            }
        }

        public boolean isRunning() {
            if (process == null) return false;
            try {
                process.exitValue();
                return false;
            } catch (IllegalThreadStateException e) {
                return true;
            }
        }

        public void addCommand(final String command, final int code, final OnCommandResultListener listener) {
            worker.submit(() -> {
                List<String> output = new ArrayList<>();
                int exitCode = -1;
                try {
                    stdin.write(command + "\necho " + MARKER + " $?\n");
                    stdin.flush();
                    String line;
                    while ((line = stdout.readLine()) != null) {
                        if (line.startsWith(MARKER)) {
                            exitCode = Integer.parseInt(line.substring(MARKER.length()).trim());
                            break;
                        }
                        output.add(line);
                    }
                } catch (IOException | NumberFormatException e) {
                    exitCode = -1;
                }
                deliver(listener, code, exitCode, output);
            });
        }

        private void deliver(final OnCommandResultListener listener, final int code, final int exitCode, final List<String> output) {
            if (listener == null) return;
            if (handler == null) {
                listener.onCommandResult(code, exitCode, output);
                return;
            }
            final CountDownLatch done = new CountDownLatch(1);
            handler.post(() -> {
                listener.onCommandResult(code, exitCode, output);
                done.countDown();
            });
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /** Returns once every command queued so far has run and its listener has returned. */
        public boolean waitForIdle() {
            try {
                worker.submit(() -> { }).get();
                return true;
            } catch (InterruptedException | ExecutionException e) {
                return false;
            }
        }

        public void close() {
            try {
                if (stdin != null) {
                    stdin.write("exit\n");
                    stdin.flush();
                }
            } catch (IOException ignored) {
            }
            worker.shutdown();
            if (process != null) process.destroy();
        }
    }
}
