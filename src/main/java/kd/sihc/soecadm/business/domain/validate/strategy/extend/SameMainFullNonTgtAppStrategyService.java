/*
 * Validates appointments that are same-person, main, full-time, app-rem and not target-input.
 * handleSolver fetches a triple for the adverse app-rem record, whose left, middle and right parts
 * the code treats as status, valid status and affairs type. It then dispatches by form id through
 * HANDLE_MAP to collHandle or dispHandle. Both branches end in a fixed result or a date
 * comparison: remComplValidateHandle checks the adverse app-rem effect date, and
 * appRemValidStatusEmptyHandle checks the effect date that dispService finds by appRemRegId. A
 * compared date equal to the input date passes.
 */
package kd.sihc.soecadm.business.domain.validate.strategy.extend;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.domain.validate.strategy.ValidateStrategyService;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.ValidateErrorMsgUtils;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.jetbrains.annotations.NotNull;

/**
 * @Description 人员异动引用 同人员 主任职 全职 非引入 任免
 */
public class SameMainFullNonTgtAppStrategyService extends ValidateStrategyService {

    /**
     * Registers this instance's handlers under the two form ids. Because HANDLE_MAP is static,
     * each new instance overwrites both entries with method references bound to itself.
     */
    public SameMainFullNonTgtAppStrategyService() {
        HANDLE_MAP.put("soecadm_completedisp", this::dispHandle);
        HANDLE_MAP.put("soecadm_appremcoll", this::collHandle);
    }

    /**
     * Maps a form id to the handler that receives the DTO and the adverse app-rem triple.
     */
    private static final Map<String, BiFunction<DateValidateDTO, Triple<String, String, String>, ResponseDTO<?>>> HANDLE_MAP =
            Maps.newHashMapWithExpectedSize(16);

    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        // All seven conditions must hold. The flag that separates this strategy from a
        // target-input counterpart is getTgtInp being false.
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType()
                && dateValidateDTO.getSamePerAuth()
                && dateValidateDTO.getMainApp()
                && dateValidateDTO.getFullTimeApp()
                && dateValidateDTO.getAppRem()
                && !dateValidateDTO.getTgtInp()
                && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        log.info("SameMainFullNonTgtAppStrategyService.handleSolver.dto -> {}", JSON.toJSONString(dateValidateDTO));

        // The triple is fetched once and passed to whichever handler runs, so neither handler
        // queries the status again.
        Triple<String, String, String> appRemTriple = appRemService.getAdverseAppRemStatusAndAffairsType(dateValidateDTO.getAppRemPerId());
        log.info("SameMainFullNonTgtAppStrategyService.handleSolver.appRemTriple -> {}", JSON.toJSONString(appRemTriple));
        return HANDLE_MAP.get(dateValidateDTO.getFormId()).apply(dateValidateDTO, appRemTriple);
    }

    private ResponseDTO<?> collHandle(DateValidateDTO dateValidateDTO, Triple<String, String, String> appRemTriple) {
        log.info("SameMainFullNonTgtAppStrategyService.collHandle begin");
        // In the collection form, a status other than "C" fails with the removal message. With
        // "C", an empty valid status fails, "0" or "1" leads to the removal-date check, and any
        // other valid status passes.
        if ("C".equals(appRemTriple.getLeft())) {
            log.info("SameMainFullNonTgtAppStrategyService.collHandle.appRemStatus is C");
            if (HRStringUtils.isEmpty(appRemTriple.getMiddle())) {
                log.info("SameMainFullNonTgtAppStrategyService.collHandle.appRemValidStatus is empty");
                return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getMainRemCollMsg(), dateValidateDTO.getEntityId());
            }
            if ("0".equals(appRemTriple.getMiddle())
                    || "1".equals(appRemTriple.getMiddle())) {
                log.info("SameMainFullNonTgtAppStrategyService.collHandle.appRemValidStatus is zero or one");
                return remComplValidateHandle(dateValidateDTO);
            }
            return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
        }
        log.info("SameMainFullNonTgtAppStrategyService.collHandle.appRemStatus is not C");
        return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getRemMsg(), dateValidateDTO.getEntityId());
    }

    private ResponseDTO<?> dispHandle(DateValidateDTO dateValidateDTO, Triple<String, String, String> appRemTriple) {
        log.info("SameMainFullNonTgtAppStrategyService.dispHandle begin");
        // Only the right element of the pair is read later. It must equal "1" before the
        // appointment can pass in the disp form.
        Pair<String, String> statusPair = dispService.getDispPrimaryRemoval(dateValidateDTO.getAppRemPerId());
        log.info("SameMainFullNonTgtAppStrategyService.dispHandle.statusPair -> {}", JSON.toJSONString(statusPair));
        return getResponseDTO(dateValidateDTO, appRemTriple, statusPair);
    }

    @NotNull
    private ResponseDTO<?> getResponseDTO(DateValidateDTO dateValidateDTO, Triple<String, String, String> appRemTriple, Pair<String, String> statusPair) {
        // A disp status other than "1", including null, fails with the main-disp message before
        // the triple is examined.
        if (!"1".equals(statusPair.getRight())) {
            log.info("SameMainFullNonTgtAppStrategyService.dispHandle.dispStatus is not one");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getMainDispMsg(), dateValidateDTO.getEntityId());
        }
        log.info("SameMainFullNonTgtAppStrategyService.handleSolver.dispStatus is one");
        // A status that is not "C" passes without any date check once the disp status is "1".
        if ("C".equals(appRemTriple.getLeft())) {
            log.info("SameMainFullNonTgtAppStrategyService.dispHandle.appRemStatus is C");
            return affairsTypeHandle(dateValidateDTO, appRemTriple);
        }
        log.info("SameMainFullNonTgtAppStrategyService.dispHandle.appRemStatus is not C");
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }

    @NotNull
    private ResponseDTO<?> affairsTypeHandle(DateValidateDTO dateValidateDTO, Triple<String, String, String> appRemTriple) {
        // An affairs type of "0" always uses the disp effect-date check, even when the valid
        // status is "0" or "1".
        if ("0".equals(appRemTriple.getRight())) {
            log.info("SameMainFullNonTgtAppStrategyService.affairsTypeHandle.affairstype is zero");
            return appRemValidStatusEmptyHandle(dateValidateDTO);
        }
        log.info("SameMainFullNonTgtAppStrategyService.affairsTypeHandle.affairstype is not zero");
        // For a nonzero affairs type, an empty valid status also falls back to the disp
        // effect-date check. The valid status "0" or "1" uses the adverse removal date, and any
        // other valid status passes.
        if (HRStringUtils.isEmpty(appRemTriple.getMiddle())) {
            log.info("SameMainFullNonTgtAppStrategyService.affairsTypeHandle.appRemValidStatus is empty");
            return appRemValidStatusEmptyHandle(dateValidateDTO);
        }
        if ("0".equals(appRemTriple.getMiddle())
                || "1".equals(appRemTriple.getMiddle())) {
            log.info("SameMainFullNonTgtAppStrategyService.affairsTypeHandle.appRemValidStatus is zero or one");
            return remComplValidateHandle(dateValidateDTO);
        }
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }

    @NotNull
    private ResponseDTO<?> remComplValidateHandle(DateValidateDTO dateValidateDTO) {
        log.info("SameMainFullNonTgtAppStrategyService.remComplValidateHandle begin");
        // The removal date is read for the same person id, and the appointment must not be dated
        // before it. For example, a removal on day 9 against an appointment on day 4 fails, and
        // the message shows day 9.
        Date remDate = appRemService.getAdverseAppremEffectDate(dateValidateDTO.getAppRemPerId());
        log.info("SameMainFullNonTgtAppStrategyService.remComplValidateHandle.remDate -> {}", remDate);
        if (Objects.isNull(remDate)) {
            log.error("compare date is null, SameMainFullNonTgtAppStrategyService.remComplValidateHandle.remDate is null");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        }
        if (remDate.after(dateValidateDTO.getInputDate())) {
            log.info("SameMainFullNonTgtAppStrategyService.remComplValidateHandle.remDate is after than inputDate");
            String msg = ValidateErrorMsgUtils.getAppBeforeRemMsg(I18nServiceHelper.dateFormat(remDate));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
        log.info("SameMainFullNonTgtAppStrategyService.remComplValidateHandle.remDate is not after than inputDate");
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }

    @NotNull
    private ResponseDTO<?> appRemValidStatusEmptyHandle(DateValidateDTO dateValidateDTO) {
        log.info("SameMainFullNonTgtAppStrategyService.appRemValidStatusEmptyHandle begin");
        // The effect date is looked up by appRemRegId rather than by person. For example, an
        // effect date of day 6 against an input date of day 2 fails with the main-appointment
        // message, which shows day 6.
        Date remDate = dispService.getEffectDateByAppRemRegId(dateValidateDTO.getAppRemRegId());
        if (remDate.after(dateValidateDTO.getInputDate())) {
            log.info("SameMainFullNonTgtAppStrategyService.appRemValidStatusEmptyHandle.remDate is after than inputDate");
            String msg = ValidateErrorMsgUtils.getMainAppMsg(I18nServiceHelper.dateFormat(remDate));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
        log.info("SameMainFullNonTgtAppStrategyService.appRemValidStatusEmptyHandle.remDate is not after than inputDate");
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }

}
