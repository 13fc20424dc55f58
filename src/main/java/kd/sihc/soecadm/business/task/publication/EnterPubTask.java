/*
 * Scheduled job that loads publication batch records whose start date is today or whose end date
 * was yesterday, sets each record's pubstatus from those dates, and writes the whole list back
 * through the domain service in one update call.
 */
package kd.sihc.soecadm.business.task.publication;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.sihc.soecadm.business.domain.publication.IPubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatDomainService;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * 公示设置批处理：起始日期为当天时，公示设置单状态“已生效”，结束日期对应为前一天时公示设置单状态“已结束”
 */
public class EnterPubTask extends AbstractTask {
    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        QFilter qFilter = new QFilter("pubstartdate", "=", DateUtils.getTodayStartDate()).or("pubenddate", "=", DateUtils.getMinusDate(1));
        List<DynamicObject> pubBatList = pubBatDomainService.selectPubBatList(qFilter);
        List<DynamicObject> updatePubBatList =  pubBatList.stream().peek(s->{
            // A record whose start date is today gets "1" even when its end date was also
            // yesterday; every other selected record matched only the end-date clause and gets
            // "2".
            boolean startDate = DateUtils.getTodayStartDate().equals(s.getDate("pubstartdate"));
            s.set("pubstatus",startDate?"1":"2");
        }).collect(Collectors.toList());
        pubBatDomainService.updatePubBat(updatePubBatList);
    }
}
