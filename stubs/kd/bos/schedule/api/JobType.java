// Stand-in for the platform's scheduler job type.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
