package ir.obsanor.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a Callable off the main thread and hands its result to the callback on the main looper.
 * A task that throws delivers null.
 */
public class TaskRunner {

    public interface Callback<R> {
        void onComplete(R result);
    }

    private static final Executor executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public <R> void execute(Callable<R> callable, Callback<R> callback) {
        executeAsync(callable, callback);
    }

    public <R> void executeAsync(Callable<R> callable, Callback<R> callback) {
        executor.execute(() -> {
            R result = null;
            try {
                result = callable.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final R delivered = result;
            handler.post(() -> callback.onComplete(delivered));
        });
    }
}
