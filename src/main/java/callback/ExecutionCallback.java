package callback;

import task.FileMetadata;
import task.TaskContext;

/**
 * Hook run for each file while a task executes.
 */
public interface ExecutionCallback {

    void execute(FileMetadata metadata, TaskContext context);

    /**
     * Does no work; only aborts when the task context has been cancelled.
     */
    public static class DefaultExecutionCallback implements ExecutionCallback{

        @Override
        public void execute(FileMetadata metadata, TaskContext context) {
            context.throwIfCancelled();
        }
    }
}
