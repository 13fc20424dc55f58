// Stand-in for the platform's scheduler service: dispatch runs the named task class at once, in the
// calling thread, as the job's user and language, and keeps each run readable.
package kd.bos.servicehelper.schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;

public final class ScheduleServiceHelper {

    /** One dispatched job: the job and any failure. */
    public static final class TaskRun {
        public final JobInfo jobInfo;
        public final Throwable error;

        TaskRun(JobInfo jobInfo, Throwable error) {
            this.jobInfo = jobInfo;
            this.error = error;
        }
    }

    private static final List<TaskRun> RUNS = Collections.synchronizedList(new ArrayList<>());

    private ScheduleServiceHelper() {
    }

    /** Runs the job's task with its parameters and returns the task id. */
    public static String dispatch(JobInfo jobInfo) {
        String taskId = UUID.randomUUID().toString();
        AbstractTask task;
        try {
            task = (AbstractTask) Class.forName(jobInfo.getTaskClassname()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new KDException("cannot create task " + jobInfo.getTaskClassname(), e);
        }
        RequestContext caller = RequestContext.get();
        RequestContext ctx = caller.copy();
        if (jobInfo.getRunByUserId() != 0L) {
            ctx.setCurrUserId(jobInfo.getRunByUserId());
        }
        if (jobInfo.getRunByLang() != null) {
            ctx.setLang(jobInfo.getRunByLang());
        }
        Throwable error = null;
        RequestContext.set(ctx);
        try {
            task.execute(ctx, jobInfo.getParams() == null ? new HashMap<>() : jobInfo.getParams());
        } catch (AbstractTask.StopTaskException e) {
            // stopped on request: not a failure
        } catch (RuntimeException e) {
            error = e;
        } finally {
            RequestContext.set(caller);
        }
        RUNS.add(new TaskRun(jobInfo, error));
        return taskId;
    }

    /** Every dispatched run, in order. */
    public static List<TaskRun> getRuns() {
        return new ArrayList<>(RUNS);
    }
}
