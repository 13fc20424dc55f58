/*
 * Validates the input date of a cross-organization main full-time appointment when the DTO's
 * validate flag is false. It follows the same status branches as CrossMainFullAppStrategyService,
 * but the employee's latest position or job date works the other way. A latest date after the
 * input lets the person pass. An earlier or missing one leads on to a failure when a processing or
 * pending appointment exists. Failures carry fixed messages without dates.
 */
package kd.sihc.soecadm.business.domain.validate.strategy.extend;

import com.alibaba.fastjson.JSON;

import java.util.Date;

import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.domain.validate.strategy.ValidateStrategyService;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.ValidateErrorMsgUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * 调任-跨组织-主属-全时兼职兼职单据调配日期校验方法
 *
 */
public class CrossMainFullSecondFormAppStrategyService extends ValidateStrategyService {

    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        // This differs from CrossMainFullAppStrategyService only in requiring getValidate to be
        // false. The flags are unboxed, so none may be null.
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType() && !dateValidateDTO.getSamePerAuth()
                && dateValidateDTO.getMainApp() && dateValidateDTO.getFullTimeApp() && !dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        log.info("CrossMainFullSecondFormAppStrategyService.handleSolver.dto -> {}", JSON.toJSONString(dateValidateDTO));
        String appRemStatus = appRemService.getAdverseAppremStatus(dateValidateDTO.getAppRemPerId());
        log.info("CrossMainFullSecondFormAppStrategyService.handleSolver.appRemStatus is -> {}", appRemStatus);
        // Without a latest date no later post exempts the person, so the processing and pending
        // checks below still apply.
        Date latestDate = validateService.getAllPositionAndJobLatestDate(dateValidateDTO.getEmployeeId());
        log.info("CrossMainFullSecondFormAppStrategyService.handleSolver.latestDate is -> {}", latestDate);
        // Status "C" with a valid status other than empty, "0" or "1" passes at the end, as does
        // any status other than "C" or "B", null included.
        if ("C".equals(appRemStatus)) {
            log.info("CrossMainFullSecondFormAppStrategyService.handleSolver.appRemStatus is -> C");
            String appRemValidStatus = appRemService.getAdverseAppremStatusByAppremperIdAndAppremregId(dateValidateDTO.getAppRemPerId());
            log.info("compare date is null, CrossMainFullSecondFormAppStrategyService.handleSolver.appRemValidStatus is -> {}", appRemValidStatus);
            if (StringUtils.isEmpty(appRemValidStatus)) {
                log.info("CrossMainFullSecondFormAppStrategyService.handleSolver.appRemValidStatus is -> empty");
                return appRemValidStatusEmptyHandle(dateValidateDTO, latestDate);
                // 调任状态为0或1
            } else if ("0".equals(appRemValidStatus) || "1".equals(appRemValidStatus)) {
                log.info("CrossMainFullSecondFormAppStrategyService.handleSolver.appRemValidStatus is -> zero");
                return getMoveValidateHandle(dateValidateDTO, latestDate);
            }
            // 审批状态为B
        } else if ("B".equals(appRemStatus)) {
            log.info("CrossMainFullSecondFormAppStrategyService.handleSolver.appRemStatus is -> B");
            // Example: latest day 10 with input day 5 passes. Latest day 5 with input day 5 fails,
            // because equal dates are not after, and a missing latest date fails too.
            if (latestDate == null || !latestDate.after(dateValidateDTO.getInputDate())) {
                log.info("CrossMainFullSecondFormAppStrategyService.handleSolver.latestDate is after than inputDate");
                return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getProcessingSecondFormMsg(), dateValidateDTO.getEntityId());
            }
        }
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }

    @NotNull
    private ResponseDTO<?> getMoveValidateHandle(DateValidateDTO dateValidateDTO, Date latestDate) {
        // The move is looked up by registration id rather than by the person id used for the
        // statuses.
        Pair<String, Date> moveInfoPair = appRemService.getMoveInfo(dateValidateDTO.getAppRemRegId());
        log.info("CrossMainFullSecondFormAppStrategyService.getMoveValidateHandle.moveInfoPair is -> {}", JSON.toJSONString(moveInfoPair));
        // Unlike the full-form strategy, a B or C move passes without comparing its date.
        if ("B".equals(moveInfoPair.getLeft()) || "C".equals(moveInfoPair.getLeft())) {
            log.info("CrossMainFullSecondFormAppStrategyService.getMoveValidateHandle.moveStatus is B or C");
        } else {
            log.info("CrossMainFullSecondFormAppStrategyService.getMoveValidateHandle.moveStatus is not B or C");
            // Any other move status, null included, goes to the same check as an empty valid
            // status.
            return appRemValidStatusEmptyHandle(dateValidateDTO, latestDate);
        }
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }

    @NotNull
    private ResponseDTO<Long> appRemValidStatusEmptyHandle(DateValidateDTO dateValidateDTO, Date latestDate) {
        log.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle.method begin");
        // The null check lets a missing latest date reach the pending-appointment check instead of
        // being compared.
        if (latestDate != null && latestDate.after(dateValidateDTO.getInputDate())) {
            log.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle.latestDate is after than inputDate");
        } else {
            log.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle.latestDate is not after than inputDate");
            // The "soecadm_completedisp" form passes here without the lookup.
            if (!"soecadm_completedisp".equals(dateValidateDTO.getFormId())) {
                log.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle is coll");
                Pair<Boolean, Date> pair = appRemService.getAdverseAppRemStatus(dateValidateDTO.getAppRemPerId());
                log.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle.pair -> {}", JSON.toJSONString(pair));
                // Only the flag is used and the pair's date is ignored. The flag is unboxed, so it
                // must not be null.
                if (pair.getLeft()) {
                    log.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle.pair.left.empty exists");
                    return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getPendingSecondFormMsg(), dateValidateDTO.getEntityId());
                }
            }
        }
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }
}
