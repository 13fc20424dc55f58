/*
 * Validates the input date of any removal that has the validate flag set. The post id is resolved
 * through POST_MAP, keyed by the DTO's post pattern. The start date of that position or job for
 * the employee is then fetched through validateService. The removal passes only when that start
 * date is not after the input date.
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

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 纯撤销
 */
public class RemStrategyService extends ValidateStrategyService {

    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        // The match ignores the add-record flag, so any removal with validate true matches here,
        // including those that RemSupEntryStrategyService also matches.
        return AppRemTypeEnum.REMOVE == dateValidateDTO.getAppRemType()
                && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        log.info("RemStrategyService.handleSolver.dto -> {}", JSON.toJSONString(dateValidateDTO));
        String postPattern = dateValidateDTO.getPostPattern();
        // The function in POST_MAP that is registered for the post pattern derives the Long id
        // from the DTO. The pattern and the id are paired so that validateService receives both.
        Pair<String, Long> postPair = Pair.of(postPattern,
                ValidateStrategyService.POST_MAP.get(postPattern).apply(dateValidateDTO));
        log.info("RemStrategyService.handleSolver.postPair -> {}", JSON.toJSONString(postPair));

        Date startDate = validateService.getAllPositionOrJObStartDate(dateValidateDTO.getEmployeeId(), postPair);
        log.info("RemStrategyService.handleSolver.startDate -> {}", startDate);
        // A missing start date fails with the null-error message instead of passing.
        if (Objects.isNull(startDate)) {
            log.error("compare date is null, RemStrategyService.handleSolver.startDate is null");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        }
        // A removal cannot take effect before the post began. For example, a start date on day 15
        // against an input date on day 3 fails, and the message shows day 15. Equal dates pass.
        if (startDate.after(dateValidateDTO.getInputDate())) {
            log.info("RemStrategyService.handleSolver.startDate is after than inputDate");
            String msg = ValidateErrorMsgUtils.getRemMsg(I18nServiceHelper.dateFormat(startDate));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
        log.info("RemStrategyService.handleSolver.startDate is not after than inputDate");
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());

    }

}
