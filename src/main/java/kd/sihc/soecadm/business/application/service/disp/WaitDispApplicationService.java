/*
 * Gives application-level access to wait-dispatch records, and most methods pass their arguments
 * straight to WaitDispDomainService. updateDatas skips a null or empty array.
 * updateWaitDispatchDate derives per-record date and probation maps from a batch's entries before
 * calling the two-map updateDispatchData.
 */
package kd.sihc.soecadm.business.application.service.disp;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.disp.service.WaitDispDomainService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.lang3.ArrayUtils;

public class WaitDispApplicationService {
    //任免批次调配待处理
    private final WaitDispDomainService waitDispDomainService = ServiceFactory.getService(WaitDispDomainService.class);

    public void updateDispStatusByIds(List<Long> waitDispIds, String status) {
        this.waitDispDomainService.updateDispStatusByIds(waitDispIds, status);
    }

    public void updateDispStatusByDispBatchIds(List<Long> dispBatchIds, String status) {
        this.waitDispDomainService.updateDispStatusByDispBatchIds(dispBatchIds, status);
    }

    public void updateDispStatusByIds4Discard(List<Long> waitDispatchIds, String status) {
        this.waitDispDomainService.updateDispStatusByIds4Discard(waitDispatchIds, status);
    }

    public void updateDispBatchInfoByIds(List<Long> waitDispIds, Long dispBatchId, String dispBatchNumber, String status) {
        this.waitDispDomainService.updateDispBatchInfoByIds(waitDispIds, dispBatchId, dispBatchNumber, status);
    }

    public void updateDispBatchStatusByIds(List<Long> waitDispIds, String status) {
        this.waitDispDomainService.updateDispBatchStatusByIds(waitDispIds, status);
    }

    /**
     * The three-map overload also carries effective dates; the two-map one below carries only
     * actual effective dates and probation periods.
     */
    public void updateDispatchData(Map<Long, Date> waitDispatchEffDateMap, Map<Long, Date> waitDispatchActDateMap, Map<Long, Integer> waitDispatchProbtionMap) {
       this.waitDispDomainService.updateDispatchData(waitDispatchEffDateMap, waitDispatchActDateMap, waitDispatchProbtionMap);
    }

    public void updateDispatchData(Map<Long, Date> waitDispatchActDateMap, Map<Long, Integer> waitDispatchProbtionMap) {
        this.waitDispDomainService.updateDispatchData(waitDispatchActDateMap, waitDispatchProbtionMap);
    }

    public void updateDatas(DynamicObject[] objs) {
        // The commons-lang3 isEmpty is true for null and for length zero, so neither reaches the
        // domain service.
        if (ArrayUtils.isEmpty(objs)) {
            return;
        }
        this.waitDispDomainService.updateDatas(objs);
    }

    public void updateWaitDispatchDate(final DynamicObject dataEntity) {
        // Keyed by each entry's waitdisp; if two entries share one, the later entry's date wins.
        Map<Long, Date> waitDispatchActDateMap = dataEntity.getDynamicObjectCollection("dispbatchapprem").stream()
                .collect(HashMap::new, (map, obj) -> map.put(obj.getLong("waitdisp"), obj.getDate("actuallyeffectdate")), HashMap::putAll);

        // Entries with no probation period are left out of this map rather than mapped to null.
        // For example, entries (waitdisp 5, date D, period 3) and (waitdisp 6, date E, no period)
        // give dates {5: D, 6: E} and probation {5: 3}.
        Map<Long, Integer> waitDispatchProbtionMap = dataEntity.getDynamicObjectCollection("dispbatchapprem").stream()
                .filter(entry -> !Objects.isNull(entry.get("probtionperiod")))
                .collect(HashMap::new, (map, obj) -> map.put(obj.getLong("waitdisp"), obj.getInt("probtionperiod")), HashMap::putAll);
        // No effective-date map is built here, so the two-map overload is used.
        this.updateDispatchData(waitDispatchActDateMap, waitDispatchProbtionMap);
    }
}
