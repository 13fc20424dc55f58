// Stand-in for the platform's scheduled task base: keeps the reported progress and custom data
// readable; stop() marks the task stopped and ends its run.
package kd.bos.schedule.executor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    /** Thrown by stop() to end the running task; the scheduler records the task as stopped. */
    public static class StopTaskException extends KDException {
        public StopTaskException(String message) {
            super(message);
        }
    }

    private volatile boolean stopped;
    private volatile int progress;
    private volatile String progressDesc;
    private volatile Map<String, Object> progressData;
    private final List<Integer> progressHistory = Collections.synchronizedList(new ArrayList<>());
    private volatile Map<String, Object> customData;

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    public void feedbackProgress(int progress, String desc, Map<String, Object> data) {
        this.progress = progress;
        this.progressDesc = desc;
        this.progressData = data;
        synchronized (progressHistory) {
            if (progressHistory.isEmpty() || progressHistory.get(progressHistory.size() - 1) != progress) {
                progressHistory.add(progress);
            }
        }
    }

    public void feedbackCustomdata(Map<String, Object> data) {
        this.customData = data == null ? null : new HashMap<>(data);
    }

    /** True once stop() was called. */
    public boolean isStop() {
        return stopped;
    }

    /** Marks the task stopped and ends its run. */
    public void stop() {
        stopped = true;
        throw new StopTaskException("task " + getClass().getName() + " stopped");
    }

    public int getProgress() { return progress; }
    public Map<String, Object> getCustomData() { return customData; }
}
