/*
 * Validates the effective date of an appointment of type APPOINT when the DTO flags samePerAuth,
 * mainApp, fullTimeApp and validate are all true and appRem is false. It follows the base class's
 * strategy contract: matchStrategyHandle decides whether this strategy applies. handleSolver then
 * compares the input date with the date validateService returns for the employee and gives back a
 * ResponseDTO carrying a pass/fail flag and the entity id.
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
 * 单据类型=委任,主任职,全职,appRem=否,日期校验=校验
 * <p>
 * 输入的生效日期不得早于主任职开始日期
 */
public class SameMainFullNotAppRemStrategyService extends ValidateStrategyService {

    @Override
    public Boolean matchStrategyHandle(final DateValidateDTO dateValidateDTO) {
        // All six conditions must hold, and && short-circuits, so later flags are read only while
        // the earlier ones are true.
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType()
                && dateValidateDTO.getSamePerAuth()
                && dateValidateDTO.getMainApp()
                && dateValidateDTO.getFullTimeApp()
                && !dateValidateDTO.getAppRem()
                && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(final DateValidateDTO dateValidateDTO) {
        log.info("SameMainFullNotAppRemStrategyService.handleSolver.dto -> {}", JSON.toJSONString(dateValidateDTO));
        final Date inputDate = dateValidateDTO.getInputDate();
        log.info("SameMainFullNotAppRemStrategyService.handleSolver.inputDate -> {}", inputDate);
        final Date startDate = validateService.getPrimaryEmpposorgrelDate(dateValidateDTO.getEmployeeId());
        log.info("SameMainFullNotAppRemStrategyService.handleSolver.startDate -> {}", startDate);
        // A missing start date counts as a failure with the null-date message, and no comparison
        // is run.
        if (Objects.isNull(startDate)) {
            log.error("compare date is null, SameMainFullNotAppRemStrategyService.handleSolver.startDate is null");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        }
        // after() is strict, so an input date equal to the start date passes. Only a start date
        // later than the input is rejected, and the message shows the formatted start date.
        if (startDate.after(inputDate)) {
            log.info("SameMainFullNotAppRemStrategyService.handleSolver.startDate is after than inputDate");
            final String msg = ValidateErrorMsgUtils.getMainAppMsg(I18nServiceHelper.dateFormat(startDate));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
        log.info("SameMainFullNotAppRemStrategyService.handleSolver.startDate is not after than inputDate");
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }
}
