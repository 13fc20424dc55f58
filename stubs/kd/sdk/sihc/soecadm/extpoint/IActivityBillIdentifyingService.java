// Stand-in for the SDK's extension point naming an activity bill page by its activity id.
package kd.sdk.sihc.soecadm.extpoint;

public interface IActivityBillIdentifyingService {

    /** Page (activity) name of the activity, or null when this extension does not know it. */
    String getNameById(Long activityId);
}
