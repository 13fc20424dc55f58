/*
 * Validates the effective date of an appointment when the DTO marks it APPOINT with samePerAuth,
 * mainApp, fullTimeApp, appRem, tgtInp and validate all true. Once matchStrategyHandle selects it,
 * handleSolver runs two checks in order: first the input date against the date validateService
 * returns for the employee, then against the DTO's compare date. The first check that fails
 * returns a failed ResponseDTO with its own message. A success carrying the entity id is returned
 * only when both checks pass.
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

/**
 * 单据类型=委任,主任职,全职,appRem=是,tgtInp=是,日期校验=校验
 * <p>
 * 输入的生效日期不得早于主任职开始日期，也不得早于对比日期
 */
public class SameMainFullTgtAppStrategyService extends ValidateStrategyService {

    @Override
    public Boolean matchStrategyHandle(final DateValidateDTO dateValidateDTO) {
        // Differs from the not-appRem variant by requiring appRem and tgtInp to be true, so for a
        // given DTO at most one of the two can match.
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType()
                && dateValidateDTO.getSamePerAuth()
                && dateValidateDTO.getMainApp()
                && dateValidateDTO.getFullTimeApp()
                && dateValidateDTO.getAppRem()
                && dateValidateDTO.getTgtInp()
                && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(final DateValidateDTO dateValidateDTO) {
        log.info("SameMainFullTgtAppStrategyService.handleSolver.dto -> {}", JSON.toJSONString(dateValidateDTO));
        final Date inputDate = dateValidateDTO.getInputDate();
        log.info("SameMainFullTgtAppStrategyService.handleSolver.inputDate -> {}", inputDate);
        final Date startDate = validateService.getPrimaryEmpposorgrelDate(dateValidateDTO.getEmployeeId());
        log.info("SameMainFullTgtAppStrategyService.handleSolver.startDate -> {}", startDate);
        if (Objects.isNull(startDate)) {
            log.error("compare date is null, SameMainFullTgtAppStrategyService.handleSolver.startDate is null");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        }
        // Strict after(): an input equal to the start date passes this step and moves on to the
        // compare-date check.
        if (startDate.after(inputDate)) {
            log.info("SameMainFullTgtAppStrategyService.handleSolver.startDate is after than inputDate");
            final String msg = ValidateErrorMsgUtils.getMainAppMsg(I18nServiceHelper.dateFormat(startDate));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }

        final Date remDate = dateValidateDTO.getCompareDate();
        log.info("SameMainFullTgtAppStrategyService.handleSolver.remDate -> {}", remDate);
        // The compare date comes from the caller's DTO, not from validateService. If it is absent,
        // the result is a failure with the null-date message, even though the start-date check has
        // already passed.
        if (Objects.isNull(remDate)) {
            log.error("compare date is null, SameMainFullTgtAppStrategyService.handleSolver.remDate is null");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        }
        // Same strict rule: the input may equal the compare date but not precede it. A failure
        // reports the formatted compare date through getAppBeforeRemMsg.
        if (remDate.after(inputDate)) {
            log.info("SameMainFullTgtAppStrategyService.handleSolver.remDate is after than inputDate");
            final String msg = ValidateErrorMsgUtils.getAppBeforeRemMsg(I18nServiceHelper.dateFormat(remDate));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }

        log.info("SameMainFullTgtAppStrategyService.handleSolver.remDate is not after than inputDate");
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }
}
