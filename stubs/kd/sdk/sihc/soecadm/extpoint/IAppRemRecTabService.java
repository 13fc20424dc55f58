// Stand-in for the SDK's extension point of the appointment-record tabs: an extension may change the tab list.
package kd.sdk.sihc.soecadm.extpoint;

import java.util.List;

import kd.sdk.sihc.soecadm.dto.TabEntity;

public interface IAppRemRecTabService {

    /** Receives the shared tab list and may add, remove or change tabs in place. */
    void getTabEntitys(List<TabEntity> tabEntities);
}
