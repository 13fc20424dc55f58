/*
 * Validates the input date of a cross-organization appointment that is main and full-time, when
 * the DTO's validate flag is set. handleSolver reads the person's appointment status and the
 * employee's latest position or job date. For most statuses it compares that date directly with
 * the input. For status "C" it branches on a further valid status into either a move-date check or
 * a check against the person's other pending appointment. Both helpers fall back to the same
 * latest-date comparison.
 */
package kd.sihc.soecadm.business.domain.validate.strategy.extend;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.Objects;

import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.domain.validate.strategy.ValidateStrategyService;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.ValidateErrorMsgUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * 调任-跨组织-主属-全时兼职调配日期校验方法
 *
 */
public class CrossMainFullAppStrategyService extends ValidateStrategyService {

    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        // These are the same conditions as CrossMainFullSecondFormAppStrategyService except that
        // getValidate must be true, so for a given DTO at most one of the two matches. Each flag
        // is unboxed, so none may be null.
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType() && !dateValidateDTO.getSamePerAuth()
                && dateValidateDTO.getMainApp() && dateValidateDTO.getFullTimeApp() && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        log.info("CrossMainFullAppStrategyService.handleSolver.dto -> {}", JSON.toJSONString(dateValidateDTO));
        String appRemStatus = appRemService.getAdverseAppremStatus(dateValidateDTO.getAppRemPerId());
        log.info("CrossMainFullAppStrategyService.handleSolver.appRemStatus is -> {}", appRemStatus);
        // A missing latest date ends the check as a failure, because every branch below compares
        // against it.
        Date latestDate = validateService.getAllPositionAndJobLatestDate(dateValidateDTO.getEmployeeId());
        log.info("CrossMainFullAppStrategyService.handleSolver.latestDate is -> {}", latestDate);
        if (Objects.isNull(latestDate)) {
            log.error("compare date is null, CrossMainFullAppStrategyService.handleSolver.latestDate is null");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        }
        // The message is built once and reused by every branch that fails on the latest date.
        String msg = ValidateErrorMsgUtils.getAppBeforeAllPosMsg(I18nServiceHelper.dateFormat(latestDate));
        // 审批状态为C
        if ("C".equals(appRemStatus)) {
            log.info("CrossMainFullAppStrategyService.handleSolver.appRemStatus is -> C");
            String appRemValidStatus = appRemService.getAdverseAppremStatusByAppremperIdAndAppremregId(dateValidateDTO.getAppRemPerId());
            log.info("compare date is null , CrossMainFullAppStrategyService.handleSolver.appRemValidStatus is -> {}", appRemValidStatus);
            // A "C" status whose valid status is something other than empty, "0" or "1" skips both
            // branches and passes at the end.
            if (StringUtils.isEmpty(appRemValidStatus)) {
                log.info("CrossMainFullAppStrategyService.handleSolver.appRemValidStatus is -> empty");
                return appRemValidStatusEmptyHandle(dateValidateDTO, latestDate, msg);
                // 调任状态为0或1
            } else if ("0".equals(appRemValidStatus) || "1".equals(appRemValidStatus)) {
                log.info("CrossMainFullAppStrategyService.handleSolver.appRemValidStatus is zero or one");
                return getMoveValidateHandle(dateValidateDTO, latestDate, msg);
            }
            // 审批状态非C
        } else {
            log.info("CrossMainFullAppStrategyService.handleSolver.appRemStatus is not C");
            // Any status other than "C", null included, takes this path. Date.after is strict: a
            // latest date of day 10 with an input of day 5 fails, while equal dates pass.
            if (latestDate.after(dateValidateDTO.getInputDate())) {
                log.info("CrossMainFullAppStrategyService.handleSolver.latestDate is after than inputDate");
                return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
            }
            log.info("CrossMainFullAppStrategyService.handleSolver.latestDate is not after than inputDate");
        }
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }

    @NotNull
    private ResponseDTO<?> getMoveValidateHandle(DateValidateDTO dateValidateDTO, Date latestDate, String msg) {
        // The move is looked up by registration id, not by the person id used above.
        Pair<String, Date> moveInfoPair = appRemService.getMoveInfo(dateValidateDTO.getAppRemRegId());
        log.info("CrossMainFullAppStrategyService.getMoveValidateHandle.moveInfoPair is -> {}", JSON.toJSONString(moveInfoPair));
        // 申请状态为B或C
        if ("B".equals(moveInfoPair.getLeft()) || "C".equals(moveInfoPair.getLeft())) {
            log.info("CrossMainFullAppStrategyService.getMoveValidateHandle.moveStatus is B or C");
            if (moveInfoPair.getRight().after(dateValidateDTO.getInputDate())) {
                log.info("CrossMainFullAppStrategyService.getMoveValidateHandle.moveDate is after than inputDate");
                String moveMsg = ValidateErrorMsgUtils.getAppBeforeMoveMsg(I18nServiceHelper.dateFormat(moveInfoPair.getRight()));
                return new ResponseDTO<>(Boolean.FALSE, moveMsg, dateValidateDTO.getEntityId());
            }
            log.info("CrossMainFullAppStrategyService.getMoveValidateHandle.moveDate is not after than inputDate");
        } else {
            log.info("CrossMainFullAppStrategyService.getMoveValidateHandle.moveStatus is not B or C");
            // Any other move status, null included, falls back to the latest-date and
            // pending-appointment checks.
            return appRemValidStatusEmptyHandle(dateValidateDTO, latestDate, msg);
        }
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }

    @NotNull
    private ResponseDTO<Long> appRemValidStatusEmptyHandle(DateValidateDTO dateValidateDTO, Date latestDate, String msg) {
        log.info("CrossMainFullAppStrategyService.appRemValidStatusEmptyHandle.method begin");
        // This runs first, so a latest date after the input fails with the shared message before
        // the other appointment is looked up.
        if (latestDate.after(dateValidateDTO.getInputDate())) {
            log.info("CrossMainFullAppStrategyService.appRemValidStatusEmptyHandle.latestDate is after than inputDate");
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
        log.info("CrossMainFullAppStrategyService.appRemValidStatusEmptyHandle.latestDate is not after than inputDate");
        // The "soecadm_completedisp" form skips the lookup of the person's other appointment and
        // passes here.
        if (!"soecadm_completedisp".equals(dateValidateDTO.getFormId())) {
            log.info("CrossMainFullAppStrategyService.appRemValidStatusEmptyHandle is coll");
            Pair<Boolean, Date> pair = appRemService.getAdverseAppRemStatus(dateValidateDTO.getAppRemPerId());
            log.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle.pair -> {}", JSON.toJSONString(pair));
            // This fails only when the other appointment's flag is false and its date is strictly
            // after the input. A true flag passes whatever its date.
            if (!pair.getLeft() && pair.getRight().after(dateValidateDTO.getInputDate())) {
                log.info("CrossMainFullSecondFormAppStrategyService.appRemValidStatusEmptyHandle.pair.left is false");
                String dataStr = ValidateErrorMsgUtils.getFullTimeAppLatestMsg(I18nServiceHelper.dateFormat(pair.getRight()));
                return new ResponseDTO<>(Boolean.FALSE, dataStr, dateValidateDTO.getEntityId());
            }
        }
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }
}
