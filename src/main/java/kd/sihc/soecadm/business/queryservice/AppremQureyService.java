package kd.sihc.soecadm.business.queryservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;

/**
 * @description 任免单
 */
public class AppremQureyService {
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");

    /**
     * query apprem dynanmic objects for disp
     *
     * @param ids apprem id
     * @return array of apprem dynamic object
     */
    public DynamicObject[] getAppremInfo4Disp(List<Long> ids) {
        return hrBaseServiceHelper.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());
    }

    /**
     * query effect date of main post removals for disp
     *
     * @param remregIds apprem reg ids
     * @return array of apprem dynamic object
     */
    public DynamicObject[] getAppremEffectDate4Disp(List<Long> remregIds) {

        // Limited to main-post removals (appremtype "2") under the given registrations.
        QFilter qFilter = new QFilter("appremregid", "in", remregIds)
                .and("ismainpost", "=", "1")
                .and("appremtype", "=", "2");//免职
        return hrBaseServiceHelper.query("id,effectdate", qFilter.toArray());
    }


    /**
     * query in-way position or job ids
     *
     * @param appremper arpremper id
     * @return list of position or job ids
     */
    public List<Long> getInWayPositionOrJob(Long appremper, String postpattern) {
        //1.查询 任免登记 相同任免人未归档 任免状态未完成的
        // 任免状态
        QFilter qFilter = new QFilter("appremper", "=", appremper);
        // In progress means status B, or status C whose validstatus is still 0 (waiting). The condition is
        // ANDed with the same person and the same postpattern.
        QFilter qFilter1 = new QFilter("appremstatus", "=", "B");
        QFilter qFilter2 = new QFilter("appremstatus", "=", "C").and("validstatus", "=", "0");
        QFilter qFilter3 = new QFilter("postpattern", "=", postpattern);
        DynamicObject[] query = hrBaseServiceHelper.query("id,job,position", qFilter.and(qFilter1.or(qFilter2)).and(qFilter3).toArray());

        // postpattern "1" returns position ids and "2" returns job ids. Any other value returns an
        // empty list without using the query result.
        if ("1".equals(postpattern)) {
            return Arrays.stream(query).map(obj -> obj.getLong("position.id")).collect(Collectors.toList());
        } else if ("2".equals(postpattern)) {
            return Arrays.stream(query).map(obj -> obj.getLong("job.id")).collect(Collectors.toList());
        } else {
            return Lists.newArrayListWithCapacity(0);
        }
    }

    /**
     * 任免单 ID获取生效时间
     *
     * @param ids
     * @return DynamicObject[]
     */
    public DynamicObject[] getAppremEffectInfo(List<Long> ids) {

        return hrBaseServiceHelper.query("id,effectdate,appremregid,cadrecategory", new QFilter("id", "in", ids).toArray());
    }

    /**
     * 查询任免登记信息
     */
    public DynamicObject getAppRemRegInfo(Long appRemRegId) {
        // This matches on appremregid, not on the bill's own id.
        QFilter qFilter = new QFilter("appremregid", "=", appRemRegId);
        return hrBaseServiceHelper.loadDynamicObject(qFilter);
    }

    /**
     * 通过任免登记Ids查询任免单
     *
     * @param appRemRegIds
     * @return
     */
    public DynamicObject[] getAppRemIdsByAppremRegId(List<Long> appRemRegIds) {
        QFilter qFilter = new QFilter("appremregid", "in", appRemRegIds);
        // Despite the method name, only billno is loaded.
        return hrBaseServiceHelper.query("billno", qFilter.toArray());

    }

    /**
     * Each list entry is a map with one id to effectdate pair. The list is empty when no id
     * matches.
     */
    public List<Map<Long, Date>> getAppremEffectDates4Disp(List<Long> ids) {
        DynamicObject[] query = hrBaseServiceHelper.query("id,effectdate", new QFilter("id", "in", ids).toArray());
        List<Map<Long, Date>> list = Lists.newArrayListWithCapacity(10);
        if (HRArrayUtils.isNotEmpty(query)) {
            for (DynamicObject obj : query) {
                Map<Long, Date> map = Maps.newHashMapWithExpectedSize(2);
                long id = obj.getLong("id");
                Date date = obj.getDate("effectdate");
                map.put(id, date);
                list.add(map);
            }
        }
        return list;
    }
}
