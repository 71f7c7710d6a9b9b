package app.work;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public abstract class TaskExecutors {
    public static void executeOnBackground(TaskExecutor taskExecutor, Runnable runnable) {
        // Runs nothing on this thread; the runnable goes to the serial task executor.
        taskExecutor.getSerialTaskExecutor().execute(runnable);
    }
}
