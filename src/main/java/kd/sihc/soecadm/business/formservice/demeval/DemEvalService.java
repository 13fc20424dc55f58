/*
 * Validates the rows of an external-evaluator entry and returns all problems as one text, one
 * message per line joined with "\r\n". For each row with a non-empty phone, it asks the domain
 * service whether an internal person already holds that phone, then checks whether the phone
 * appears on more than one row. For each row with a non-empty email, it checks whether the email
 * appears on more than one row. A set of messages already emitted stops the same message from
 * appearing twice. The result is an empty string when no row fails.
 */
package kd.sihc.soecadm.business.formservice.demeval;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalDomainService;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalDomainServiceImpl;
import kd.sihc.soecadm.common.constants.demeval.DemEvalConstants;

/**
 * @description 测评计划相关业务操作类
 */
public class DemEvalService implements DemEvalConstants {

    /**
     * One domain service instance, shared by every call, answers the internal-person phone lookup.
     */
    private static final IDemEvalDomainService DEMEVAL_DOMAINSERVICE = new DemEvalDomainServiceImpl();


    public String checkOutPersons(DynamicObjectCollection extEvaluatorEntity) {
        // 外部评价者校验
        StringJoiner stringJoiner = new StringJoiner("\r\n");
        // Both rows of a duplicated phone build the identical message, so without this set each
        // duplicate would be reported once per row. For example, rows with phones [a, b, a]
        // produce the "exists among external evaluators" message for a only once.
        Set<String> ignoreAddMore = new HashSet<>(16);
        for (DynamicObject outPerson : extEvaluatorEntity) {
            // 校验校验手机号所属人员是否已存在
            String telephone = outPerson.getString("exttelephone");
            if (HRStringUtils.isNotEmpty(telephone)) {
                // The lookup runs once per row that has a phone, including rows that repeat a
                // phone already checked.
                boolean existInnerPerson = DEMEVAL_DOMAINSERVICE.existInnerPerson(telephone);
                if (existInnerPerson) {
                    String addStr = ResManager.loadKDString("手机号%s在内部人员系统中已存在。", "EvalRelateSetOutPlugin_0",
                            "sihc-soecadm-formplugin", telephone);
                    checkAndAddString(stringJoiner, ignoreAddMore, addStr);
                }
                // The count includes the current row itself, so false means at least two rows
                // carry this phone.
                boolean result = validatorTeleEqual(outPerson, extEvaluatorEntity);
                if (!result) {
                    String addStr = ResManager.loadKDString("手机号%s在外部评价者中已存在。", "EvalRelateSetOutPlugin_4",
                            "sihc-soecadm-formplugin", telephone);
                    checkAndAddString(stringJoiner, ignoreAddMore, addStr);
                }
            }
            String email = outPerson.getString("extemail");
            if (HRStringUtils.isNotEmpty(email)) {
                boolean result = validatorEmailEqual(outPerson, extEvaluatorEntity);
                if (!result) {
                    String addStr = ResManager.loadKDString("邮箱%s在外部评价者中已存在。", "EvalRelateSetOutPlugin_3",
                            "sihc-soecadm-formplugin", email);
                    checkAndAddString(stringJoiner, ignoreAddMore, addStr);
                }
            }
        }
        return stringJoiner.toString();
    }

    /**
     * Counts the rows whose phone equals this row's phone and stops at the second match. With
     * phones [a, b, a], row 0 matches index 0 (count 1) and index 2 (count 2), so it returns
     * false. A phone found on only one row returns true.
     */
    private boolean validatorTeleEqual(DynamicObject outPerson, List<DynamicObject> outpelentry) {
        int count = 0;
        String telephone = outPerson.getString("exttelephone");
        for (DynamicObject dynamicObject : outpelentry) {
            if (dynamicObject.getString("exttelephone").equals(telephone)) {
                count++;
                if (count > 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same counting as the phone check, applied to the email field: a second matching row returns
     * false.
     */
    private boolean validatorEmailEqual(DynamicObject outPerson, List<DynamicObject> outpelentry) {
        int count = 0;
        String email = outPerson.getString("extemail");
        for (DynamicObject dynamicObject : outpelentry) {
            if (dynamicObject.getString("extemail").equals(email)) {
                count++;
                if (count > 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Appends the message only on its first occurrence. Adding to the set again for a repeat has
     * no effect.
     */
    private void checkAndAddString(StringJoiner stringJoiner, Set<String> ignoreAddMore, String checkString) {
        if (!ignoreAddMore.contains(checkString)) {
            stringJoiner.add(checkString);
        }
        ignoreAddMore.add(checkString);
    }
}
