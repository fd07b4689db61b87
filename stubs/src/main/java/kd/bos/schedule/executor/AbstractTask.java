// Stand-in for the host platform API: a background task class; the runner sets its id and listens to its progress.
package kd.bos.schedule.executor;

import java.util.Map;
import java.util.function.IntConsumer;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    protected String taskId;
    private volatile int progress;
    private volatile boolean stop;
    private volatile IntConsumer progressListener;

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    /** Reports the task's progress (0-100) to the runner. */
    public void feedbackProgress(int progress) {
        this.progress = progress;
        IntConsumer listener = progressListener;
        if (listener != null) {
            listener.accept(progress);
        }
    }

    public int getProgress() {
        return progress;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setProgressListener(IntConsumer progressListener) {
        this.progressListener = progressListener;
    }

    public void stop() {
        this.stop = true;
    }
}
