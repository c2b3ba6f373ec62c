// Stand-in for Google Play services' Task (see GoogleSignIn): a task that is already complete. Not Google's code.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> done(T result) { return new Task<>(result, null); }

    public static <T> Task<T> failed(Exception exception) { return new Task<>(null, exception); }

    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception == null) return result;
        if (type.isInstance(exception)) throw type.cast(exception);
        // When the stored exception is not of the given type, the library throws
        // RuntimeExecutionException, while this stub throws IllegalStateException.
        throw new IllegalStateException(exception);
    }
}
