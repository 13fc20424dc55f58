/*
 * Reads appointment and removal records through AppRemRegQueryService and reduces each one to the
 * single field, pair or triple that date checks need. Each public method makes one query call and
 * then reads named properties from the returned DynamicObject, so the only shared state is the
 * query service fetched once per instance. What a missing record yields differs by method: null,
 * an empty string, or a triple of empty strings. The full-time check alone works on an array, and
 * hands it to a private helper that first looks for an empty validstatus and otherwise picks the
 * latest effectdate.
 */
package kd.sihc.soecadm.business.application.service.datevalidate;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.jetbrains.annotations.NotNull;

public class AppremDateApplicationService {

    private static final Log LOG = LogFactory.getLog(AppremDateApplicationService.class);

    /**
     * Resolved when the service is constructed; each public method below goes through this
     * instance.
     */
    AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);

    /**
     * 获取兼职任免人任职记录id
     *
     * @param appRemId 兼职任免人id
     * @return 任免任职关系id
     */
    public Long getAppRemEmpPosOrgRelId(Long appRemId) {
        // A missing record yields null rather than an id, so callers must handle the null.
        DynamicObject appRem = appRemRegQueryService.getAppRemInfo(appRemId);
        if (Objects.nonNull(appRem)) {
            return appRem.getLong("empposorgrelid");
        }
        return null;
    }

    /**
     * 获取异动调动日期和状态
     *
     * @param appremregId appremregid
     * @return key:movestatus, value:异动日期
     */
    public Pair<String, Date> getMoveInfo(Long appremregId) {
        DynamicObject info4Acttrandate = appRemRegQueryService.getAppRemRegInfo4Acttrandate(appremregId);
        // Left is movestatus and right is acttrandate, both read from the same record; with no
        // record the whole pair is null, not a pair of nulls.
        if (!Objects.isNull(info4Acttrandate)) {
            return Pair.of(info4Acttrandate.getString("movestatus"), info4Acttrandate.getDate("acttrandate"));
        }
        return null;
    }

    /**
     * 获取不良行为状态
     */
    public String getAdverseAppremStatus(Long appremperId) {
        DynamicObject perRemInfoWithOutStop = appRemRegQueryService.getPerRemInfoWithOutStop(appremperId);
        // The property check makes a record that lacks appremstatus behave like no record at all,
        // and both cases give an empty string.
        if (!Objects.isNull(perRemInfoWithOutStop) && perRemInfoWithOutStop.containsProperty("appremstatus")) {
            return perRemInfoWithOutStop.getString("appremstatus");
        }
        return "";
    }

    /**
     * 获取不良行为状态 生效状态  业务来源
     *
     * @param appremperId 人员id
     * @return 左侧：不良行为状态 中间：生效状态 右侧：业务来源
     */
    public Triple<String, String, String> getAdverseAppRemStatusAndAffairsType(Long appremperId) {
        DynamicObject perRemInfoWithOutStop = appRemRegQueryService.getPerRemInfoWithOutStop(appremperId);
        if (Objects.isNull(perRemInfoWithOutStop)) {
            // Unlike the single-status getters, this method has no property check, and a missing
            // record gives three empty strings rather than null.
            return Triple.of("", "", "");
        }
        return Triple.of(perRemInfoWithOutStop.getString("appremstatus")
            , perRemInfoWithOutStop.getString("validstatus")
            , perRemInfoWithOutStop.getString("affairstype"));
    }

    /**
     * 获取主任职信息是否有效
     */
    public String getMainPostAppremStatus(Long appremperId) {
        // Uses getPerAemInfoWithOutStop, the main-post query, not the getPerRemInfoWithOutStop
        // query used by the adverse-behaviour getters.
        DynamicObject perRemInfoWithOutStop = appRemRegQueryService.getPerAemInfoWithOutStop(appremperId);
        if (!Objects.isNull(perRemInfoWithOutStop) && perRemInfoWithOutStop.containsProperty("appremstatus")) {
            return perRemInfoWithOutStop.getString("appremstatus");
        }
        return "";
    }

    /**
     * 获取主任职信息生效状态
     *
     * @param appremperId 人员id
     * @return 生效状态
     */
    public String getMainPostAppremValidstatus(Long appremperId) {
        DynamicObject perRemInfoWithOutStop = appRemRegQueryService.getPerAemInfoWithOutStop(appremperId);
        if (!Objects.isNull(perRemInfoWithOutStop) && perRemInfoWithOutStop.containsProperty("validstatus")) {
            return perRemInfoWithOutStop.getString("validstatus");
        }
        return "";
    }

    /**
     * 获取不良行为信息生效日期
     */
    public Date getAdverseAppremEffectDate(Long appremperId) {
        DynamicObject perRemInfoWithOutStop = appRemRegQueryService.getPerRemInfoWithOutStop(appremperId);
        // Returns effectdate only when a record exists and exposes validstatus; otherwise it
        // returns null.
        if (!Objects.isNull(perRemInfoWithOutStop) && perRemInfoWithOutStop.containsProperty("validstatus")) {
            return perRemInfoWithOutStop.getDate("effectdate");
        }
        return null;
    }

    /**
     * 获取不良行为状态+生效日期
     * 如果有待生效的堵门 则返回最大的 不堵门 起始-堵门 起始日期
     *
     * @param appRemPerId 兼职任免人主表id
     * @return 左侧为是否有待生效的堵门 ，右侧为堵门前的生效日期
     */
    public Pair<Boolean, Date> getAdverseAppRemStatus(Long appRemPerId) {

        //且不良行为状态为非已停用、有效，存在取值字段为空的，则判定为“是”
        DynamicObject[] fullTimeAppRems = appRemRegQueryService.getFullTimeAppRem(appRemPerId);

        LOG.info("getAdverseAppRemStatus.pendingAppRems");
        // A null or empty array means there are no full-time records, which is reported as (false,
        // null).
        if (ArrayUtils.isEmpty(fullTimeAppRems)) {
            LOG.info("getAdverseAppRemStatus.pendingAppRems is null");
            return Pair.of(Boolean.FALSE, null);
        }
        return getFullTimePair(fullTimeAppRems);
    }

    /**
     * Receives only the non-empty arrays that getAdverseAppRemStatus passes on. Any record with an
     * empty or null validstatus short-circuits to (true, null). Otherwise the record with the
     * latest effectdate supplies the date: effectdates D1 and a later D2 give (false, D2).
     */
    @NotNull
    private Pair<Boolean, Date> getFullTimePair(DynamicObject[] fullTimeAppRems) {
        boolean isValidStatusExistsEmpty = Arrays.stream(fullTimeAppRems)
            .anyMatch(appRem -> StringUtils.isEmpty(appRem.getString("validstatus")));
        if (isValidStatusExistsEmpty) {
            return Pair.of(Boolean.TRUE, null);
        }
        //如果有待生效的堵门 则返回最大的 不堵门 起始-堵门 起始日期
        DynamicObject maxDateAppRem = Arrays.stream(fullTimeAppRems)
            .max(Comparator.comparing(appRem -> appRem.getDate("effectdate")))
            .orElse(null);
        // The caller passes only non-empty arrays, so max finds a record here.
        return Pair.of(Boolean.FALSE, maxDateAppRem.getDate("effectdate"));
    }

    /**
     * 获取人员身份信息最新生效日期
     *
     * @param appremperId id
     * @return 主任职最新日期
     */
    public Date getAppremMainPostEffectDate(Long appremperId) {
        DynamicObject perAemInfoWithOutStop = appRemRegQueryService.getPerAemInfoWithOutStop(appremperId);
        // Uses the same main-post query as the status getters; returns null when there is no
        // record or no effectdate field.
        if (!Objects.isNull(perAemInfoWithOutStop) && perAemInfoWithOutStop.containsProperty("effectdate")) {
            return perAemInfoWithOutStop.getDate("effectdate");
        }
        return null;
    }

    /**
     * 获取不良行为状态
     */
    public String getAdverseAppremStatusByAppremperIdAndAppremregId(Long appremperId) {
        DynamicObject object = appRemRegQueryService.getAdverseAppremStatusByAppremperIdAndAppremregId(appremperId);
        // Checks with HRObjectUtils.isEmpty instead of a plain null check, and a miss returns null
        // rather than the empty string the other status getters return.
        if (!HRObjectUtils.isEmpty(object) && object.containsProperty("validstatus")) {
            return object.getString("validstatus");
        }
        return null;
    }
}
