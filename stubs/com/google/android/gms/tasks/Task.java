// Stand-in for Play services' Task (com.google.android.gms:play-services-tasks), as the Firebase stand-ins return
// it: an already completed result. Only the members the launcher calls.
package com.google.android.gms.tasks;

public final class Task<T> {
    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> failed(Exception e) {
        return new Task<>(null, e);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    /** The task is already complete, so [listener] runs at once. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
