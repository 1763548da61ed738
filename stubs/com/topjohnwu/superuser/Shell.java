// Stand-in for libsu (com.github.topjohnwu.libsu:core, class com.topjohnwu.superuser.Shell), which no registry
// reachable here serves. Only the members the launcher calls (lock_screen/LockScreenManager, LockResultCallback).
// No root shell is available on this machine: every job finishes with a failed result (code 1, no output).
package com.topjohnwu.superuser;

import java.util.Collections;
import java.util.List;

public abstract class Shell {
    /** Redirects STDERR to STDOUT in every job. */
    public static final int FLAG_REDIRECT_STDERR = 8;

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
        /** Runs the job in the background and reports its result to [callback] (if any). */
        public abstract void submit(ResultCallback callback);

        public abstract Result exec();
    }

    /** A job running [commands] in a root shell; without root, its result is a failure. */
    public static Job su(String... commands) {
        return new Job() {
            @Override
            public void submit(ResultCallback callback) {
                if (callback != null) callback.onResult(exec());
            }

            @Override
            public Result exec() {
                return NO_ROOT;
            }
        };
    }

    private static final Result NO_ROOT = new Result() {
        @Override
        public List<String> getOut() {
            return Collections.emptyList();
        }

        @Override
        public int getCode() {
            return 1;
        }
    };
}
