// Stand-in for libsu (com.github.topjohnwu.libsu:core, class com.topjohnwu.superuser.Shell), which no registry
// reachable here serves. Only the members the launcher calls (lock_screen/LockScreenManager, LockResultCallback).
// As libsu does, a job starts `su`, writes its commands to the root shell's input and reports the shell's exit code
// and output; where `su` is missing or refuses, the job fails.
package com.topjohnwu.superuser;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class Shell {
    /** Redirects STDERR to STDOUT in every job. */
    public static final int FLAG_REDIRECT_STDERR = 8;

    /** The code of a job that could not run (no root shell). */
    public static final int JOB_NOT_EXECUTED = -1;

    private Shell() {}

    /** Global settings of the shells created later. */
    public static final class Config {
        private static int flags;
        private static boolean verbose;

        private Config() {}

        public static void setFlags(int f) {
            flags = f;
        }

        public static void verboseLogging(boolean enable) {
            verbose = enable;
        }
    }

    /** The outcome of a job. */
    public abstract static class Result {
        public abstract List<String> getOut();

        public abstract int getCode();

        public boolean isSuccess() {
            return getCode() == 0;
        }
    }

    public interface ResultCallback {
        void onResult(Result out);
    }

    /** Commands to run in the root shell. */
    public abstract static class Job {
        /** Runs the job in the background and reports its result to [callback] (if any) on the main thread. */
        public abstract void submit(ResultCallback callback);

        public abstract Result exec();
    }

    /** A job running [commands] in a root shell. */
    public static Job su(String... commands) {
        return new Job() {
            @Override
            public void submit(ResultCallback callback) {
                Handler main = new Handler(Looper.getMainLooper());
                new Thread(() -> {
                    Result result = exec();
                    if (callback != null) main.post(() -> callback.onResult(result));
                }, "su-job").start();
            }

            @Override
            public Result exec() {
                return run(commands);
            }
        };
    }

    /** How long a job may take before the shell is ended and the job counts as failed. */
    private static final long TIMEOUT_SECONDS = 20;

    private static Result run(String[] commands) {
        Process process;
        try {
            process = new ProcessBuilder("su")
                    .redirectErrorStream((Config.flags & FLAG_REDIRECT_STDERR) != 0)
                    .start();
        } catch (IOException e) {
            if (Config.verbose) e.printStackTrace();
            return result(JOB_NOT_EXECUTED, Collections.emptyList());
        }
        List<String> out = Collections.synchronizedList(new ArrayList<>());
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = lines.readLine()) != null) out.add(line);
            } catch (IOException e) {
                // The shell was ended.
            }
        }, "su-output");
        reader.start();
        try {
            try (Writer input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
                for (String command : commands) input.write(command + "\n");
                input.write("exit\n");
            } catch (IOException e) {
                // The shell ended before it read the commands (e.g. su refused): its exit code tells.
            }
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                reader.join();
                return result(JOB_NOT_EXECUTED, out);
            }
            reader.join();
            return result(process.exitValue(), out);
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            return result(JOB_NOT_EXECUTED, out);
        }
    }

    private static Result result(int code, List<String> out) {
        List<String> lines = Collections.unmodifiableList(new ArrayList<>(out));
        return new Result() {
            @Override
            public List<String> getOut() {
                return lines;
            }

            @Override
            public int getCode() {
                return code;
            }
        };
    }
}
