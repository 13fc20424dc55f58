/*
 * Validates the input date of an appointment whose flags on DateValidateDTO match this strategy.
 * matchStrategyHandle decides whether the strategy applies, and then handleSolver reads the
 * main-post appointment or removal status of the person through appRemService. Depending on that
 * status, it either compares the input date with the main-post effect date or hands off to
 * collOrDispElseHandle, which chooses its comparison by form id. A failing result carries a
 * message from ValidateErrorMsgUtils and the entity id. A compared date equal to the input date
 * passes, because only after() fails.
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
import org.jetbrains.annotations.NotNull;

/**
 * @Description 人员异动引用 跨人员 非主任职 全职 任免
 */
public class CrossNonMainFullAppStrategyService extends ValidateStrategyService {

    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        // The strategy applies only when all five conditions hold together: the type is APPOINT,
        // the same-person flag is false, the main-appointment flag is false, the full-time flag is
        // true and the validate flag is true.
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType()
                && !dateValidateDTO.getSamePerAuth()
                && !dateValidateDTO.getMainApp()
                && dateValidateDTO.getFullTimeApp()
                && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        log.info("CrossNonMainFullAppStrategyService.handleSolver.dto -> {}", JSON.toJSONString(dateValidateDTO));
        // The status is looked up by appRemPerId. Only the exact value "C" enters the valid-status
        // branch. Any other value, including null, falls through to collOrDispElseHandle with
        // isCollExists set to false.
        String appRemStatus = appRemService.getMainPostAppremStatus(dateValidateDTO.getAppRemPerId());
        log.info("CrossNonMainFullAppStrategyService.handleSolver.appRemStatus -> {}", appRemStatus);
        if ("C".equals(appRemStatus)) {
            log.info("CrossNonMainFullAppStrategyService.handleSolver.appRemStatus is C");
            String appRemValidStatus = appRemService.getMainPostAppremValidstatus(dateValidateDTO.getAppRemPerId());
            log.info("CrossNonMainFullAppStrategyService.handleSolver.appRemValidStatus -> {}", appRemValidStatus);
            // A null or empty valid status passes TRUE into collOrDispElseHandle. Outside the disp
            // form, that TRUE lets the check go on to the main-appointment input date instead of
            // failing at once.
            if (StringUtils.isEmpty(appRemValidStatus)) {
                log.info("CrossNonMainFullAppStrategyService.handleSolver.appRemValidStatus is empty");
                return collOrDispElseHandle(dateValidateDTO, Boolean.TRUE);
            }
            // For the valid status "0" or "1", the main-post effect date must not be later than
            // the input date. For example, an effect date on day 10 and an input date on day 5
            // fail, and the message shows the formatted day 10. Day 10 against day 10 passes.
            if ("0".equals(appRemValidStatus)
                    || "1".equals(appRemValidStatus)) {
                log.info("CrossNonMainFullAppStrategyService.handleSolver.appRemValidStatus is zero or one");
                Date mainDate = appRemService.getAppremMainPostEffectDate(dateValidateDTO.getAppRemPerId());
                log.info("CrossNonMainFullAppStrategyService.handleSolver.mainDate is -> {}", mainDate);
                // A missing comparison date is reported as a failure with the null-error message,
                // not treated as a pass.
                if (Objects.isNull(mainDate)) {
                    log.error("compare date is null, CrossNonMainFullAppStrategyService.handleSolver.mainDate is null");
                    return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
                }
                if (mainDate.after(dateValidateDTO.getInputDate())) {
                    log.info("CrossNonMainFullAppStrategyService.handleSolver.mainDate is after than inputDate");
                    String msg = ValidateErrorMsgUtils.getNotMainAppMsg(I18nServiceHelper.dateFormat(mainDate));
                    return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
                }
                log.info("CrossNonMainFullAppStrategyService.handleSolver.mainDate is not after than inputDate");
                return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
            }
            // A valid status other than empty, "0" or "1" passes without any date comparison.
            return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
        }
        log.info("CrossNonMainFullAppStrategyService.handleSolver.appRemStatus is not C");
        return collOrDispElseHandle(dateValidateDTO, Boolean.FALSE);
    }

    @NotNull
    private ResponseDTO<Long> collOrDispElseHandle(DateValidateDTO dateValidateDTO, Boolean isCollExists) {
        if ("soecadm_completedisp".equals(dateValidateDTO.getFormId())) {
            log.info("CrossNonMainFullAppStrategyService.handleSolver.formId is disp");
            // The latest date is taken across all positions and jobs of the employee, so the input
            // date must not be earlier than any of them.
            Date latestDate = validateService.getAllPositionAndJobLatestDate(dateValidateDTO.getEmployeeId());
            log.info("CrossNonMainFullAppStrategyService.handleSolver.latestDate is -> {}", latestDate);
            if (Objects.isNull(latestDate)) {
                log.error("compare date is null , CrossNonMainFullAppStrategyService.handleSolver.latestDate is null ");
                return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
            }
            // For example, a latest date of day 12 against an input date of day 8 fails, and the
            // message carries the formatted day 12.
            if (latestDate.after(dateValidateDTO.getInputDate())) {
                log.info("CrossNonMainFullAppStrategyService.handleSolver.latestDate is after than inputDate");
                String msg = ValidateErrorMsgUtils.getNotMainAppLatestMsg(I18nServiceHelper.dateFormat(latestDate));
                return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
            }
            log.info("CrossNonMainFullAppStrategyService.handleSolver.latestDate is not after than inputDate");
            return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
        }
        log.info("CrossNonMainFullAppStrategyService.handleSolver.formId is not disp");
        // isCollExists is false only when the main-post status was not "C".
        if (!isCollExists) {
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getMainAppMsg(), dateValidateDTO.getEntityId());
        }
        Date mainAppInpDate = dateValidateDTO.getMainAppInpDate();
        // The date comes from the DTO rather than a service call. When it is null, the check fails
        // with the collection message, and the log marks this as the non-main-only case.
        if (Objects.isNull(mainAppInpDate)) {
            log.info("CrossNonMainFullAppStrategyService.handleSolver only nonMain");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getMainAppCollMsg(), dateValidateDTO.getEntityId());
        }
        log.info("CrossNonMainFullAppStrategyService.handleSolver main and nonMain");
        // With a main-appointment input date present, the non-main input date must not come before
        // it. Equal dates pass.
        if (mainAppInpDate.after(dateValidateDTO.getInputDate())) {
            log.info("CrossNonMainFullAppStrategyService.handleSolver mainAppInpDate is after than inputDate");
            String msg = ValidateErrorMsgUtils.getNotMainAppMsg(I18nServiceHelper.dateFormat(mainAppInpDate));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
        log.info("CrossNonMainFullAppStrategyService.handleSolver mainAppInpDate is not after than inputDate");
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }


}
