/*
 * Reads records of the "soecadm_dispbatch" entity through one static helper shared by every
 * instance. Each method builds a QFilter on the batch id or on fields of its "dispbatchapprem"
 * entry rows and passes it to the helper. Some methods return entity objects, while others return
 * flat rows keyed by dotted field names such as "dispbatchapprem.appremid". The methods keep no
 * other state and need no call order.
 */
package kd.sihc.soecadm.business.queryservice.disp;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

import org.apache.commons.lang3.ArrayUtils;

public class DispBatchQueryService {

    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_dispbatch");

    /**
     * 获取待任命id获取任免批id
     *
     * @param waitDispIds
     * @return
     */
    public List<Long> queryDispBatchIdsByDispIds(List<Long> waitDispIds) {
        QFilter qFilter = new QFilter("dispbatchapprem.waitdisp", "in", waitDispIds);
        DynamicObject[] query = hrBaseServiceHelper.query(qFilter.toArray());
        // An empty result gives a new mutable list rather than a shared empty one, so callers may
        // add to it.
        if (ArrayUtils.isEmpty(query)) {
            return Lists.newArrayListWithCapacity(10);
        }
        // Only the batch id is read from each matched batch.
        return Arrays.stream(query).map(obj -> obj.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 根据id查任免批
     *
     * @param dispBatchIds
     * @return
     */
    public DynamicObject[] queryDispBatchByIds(List<Long> dispBatchIds) {
        QFilter qFilter = new QFilter("id", "in", dispBatchIds);
        // Only the listed status, reason and message fields are selected, so callers should read
        // just these from the returned objects.
        return hrBaseServiceHelper.query("id,disablereason,stopreason,dispbillstatus,billstatus,oabillstatus,outmsgexam,outmsgoa,modifier", qFilter.toArray());
    }

    public DynamicObject queryDispBatchById(Long dispBatchId) {
        QFilter qFilter = new QFilter("id", "=", dispBatchId);
        // Unlike queryDispBaseInfoBatchById, this loads the whole batch object and not a field
        // selection.
        return hrBaseServiceHelper.loadDynamicObject(qFilter.toArray());
    }

    /**
     * 根据任命记录id,获取最终的任免批任免批
     *
     * @param appremIds
     * @return
     */
    public DynamicObjectCollection queryActuallyEffectDateByAppremId4Apprem(List<Long> appremIds) {
        // Both conditions must hold: an entry row with one of the given appremid values, and a
        // batch whose dispbillstatus is "D".
        QFilter qFilter = new QFilter("dispbatchapprem.appremid", "in", appremIds).and("dispbillstatus", "=", "D");
        // The flat rows are keyed by the dotted paths listed here, and some of those path strings
        // carry a leading space.
        return hrBaseServiceHelper.queryOriginalCollection("dispbatchapprem.appremid,dispbatchapprem.actuallyeffectdate," +
                        " dispbatchapprem.apositionname, dispbatchapprem.rpositionname, dispbatchnumber, dispbatchapprem.cadrecategory",
                qFilter.toArray());
    }

    /**
     * 获取任免批的基本信息
     *
     * @param dispBatchId
     * @return
     */
    public DynamicObject queryDispBaseInfoBatchById(Long dispBatchId) {
        // Looks up a single batch by primary key with four fields.
        return hrBaseServiceHelper.queryOne("id,dispbattemplate,dispbatchnumber,dispdate", dispBatchId);
    }

    /**
     * get mainView from dispbatchapprem
     *
     * @param waitDispIds
     * @return
     */
    public List<DynamicObject> queryMainViewInfoFromDispBatchApprem(List<Long> waitDispIds) {
        QFilter qFilter = new QFilter("dispbatchapprem.waitdisp", "in", waitDispIds);
        // Each returned row pairs entry-level fields with the waitdisp id that matched, so callers
        // can tell which wait record a row belongs to.
        DynamicObject[] query = hrBaseServiceHelper.queryOriginalArray("dispbatchapprem.appremid," +
                "dispbatchapprem.company," +
                "dispbatchapprem.adminorg," +
                "dispbatchapprem.postpattern," +
                "dispbatchapprem.position," +
                "dispbatchapprem.job," +
                "dispbatchapprem.stposition," +
                "dispbatchapprem.cadrecategory," +
                "dispbatchapprem.joblevel," +
                "dispbatchapprem.jobgrade," +
                "dispbatchapprem.postype," +
                "dispbatchapprem.ismainpost," +
                "dispbatchapprem.waitdisp," +
                "dispbatchapprem.apositionname", qFilter.toArray());
        return Arrays.stream(query).collect(Collectors.toList());
    }

    /**
     * 根据apprem ID获得有效的任免批
     *
     * @param appremId
     * @param personId
     * @return
     */
    public List<Long> queryDispBatchAppremByAppremId(Long appremId, Long personId) {
        QFilter qFilter = new QFilter("dispbatchapprem.appremid","=",appremId);
        // Step one finds a batch holding the given apprem id. queryOne yields one object, so if
        // several batches match, only one of them is used.
        DynamicObject one = hrBaseServiceHelper.queryOne(qFilter.toArray());
        if(HRObjectUtils.isEmpty(one)){
            return Lists.newArrayListWithExpectedSize(10);
        }
        long dispBatchId = one.getLong("id");
        // Step two searches that same batch for entry rows of the given person that have a
        // probtionperiod value. The result can therefore include apprem ids other than the input,
        // and is empty when none qualify.
        QFilter qFilter2 = new QFilter("dispbatchapprem.appremper.person","=",personId).and("id", "=",dispBatchId)
                .and("dispbatchapprem.probtionperiod","is not null",null);
        DynamicObjectCollection objects = hrBaseServiceHelper.queryOriginalCollection("dispbatchapprem.appremid", qFilter2.toArray());
        return objects.stream().map(obj->obj.getLong("dispbatchapprem.appremid")).collect(Collectors.toList());
    }
}
