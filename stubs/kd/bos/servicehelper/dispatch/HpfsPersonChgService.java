// Stand-in for the hpfs person-change service: answers from the person-change records of the in-memory
// store (entity hpfs_chgrecord; the code names no entity here): depemp, actionid, billno, status ("0" or
// unset while in flight), crossvalidres, chgcategory, billsource, billid, event, and entryentity rows
// (entity, chgmode, idbefore, idafter) of the records each change touched.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;

public final class HpfsPersonChgService {

    static final String RECORD = "hpfs_chgrecord";

    private HpfsPersonChgService() {
    }

    /** [check params] -> {success, data: depEmpId (Long) -> the person's other in-flight changes}. */
    public static Object crossValidateBatch(Object[] args) {
        Map<Long, List<Map<String, Object>>> data = new LinkedHashMap<>();
        for (Object item : (List<?>) args[0]) {
            Map<?, ?> param = (Map<?, ?>) item;
            data.computeIfAbsent(Rows.id(param.get("depEmpId")), k -> new ArrayList<>()).addAll(crossing(param));
        }
        return Rows.answer(true, data, null);
    }

    /** [check param] -> {success, data: the person's other in-flight changes}. */
    public static Object crossValidate(Object[] args) {
        return Rows.answer(true, crossing((Map<?, ?>) args[0]), null);
    }

    /** [recordId] -> {success, data: the change record as a map}. */
    public static Object getChgInfoByRecordId(Object[] args) {
        DynamicObject record = Rows.byId(RECORD, Rows.arg(args, 0));
        return record == null ? notFound(args) : Rows.answer(true, Rows.toMap(record), null);
    }

    /** [recordId] -> {success, data: {chgCategoryId, billSource, billId, eventId, data: the touched records}}. */
    public static Object getChgInfoDetailByRecordId(Object[] args) {
        DynamicObject record = Rows.byId(RECORD, Rows.arg(args, 0));
        if (record == null) {
            return notFound(args);
        }
        List<Map<String, Object>> touched = new ArrayList<>();
        for (DynamicObject entry : record.getDynamicObjectCollection("entryentity")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("entity", entry.getString("entity"));
            item.put("chgmode", entry.getString("chgmode"));
            item.put("idbefore", Rows.id(entry.get("idbefore")));
            item.put("idafter", Rows.id(entry.get("idafter")));
            touched.add(item);
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("recordId", Rows.id(record.getPkValue()));
        detail.put("chgCategoryId", Rows.id(record.get("chgcategory")));
        detail.put("billSource", record.getString("billsource"));
        detail.put("billId", Rows.id(record.get("billid")));
        detail.put("eventId", Rows.id(record.get("event")));
        detail.put("data", touched);
        return Rows.answer(true, detail, null);
    }

    /** The in-flight changes of the asked depemp other than the asking bill. */
    private static List<Map<String, Object>> crossing(Map<?, ?> param) {
        long depEmpId = Rows.id(param.get("depEmpId"));
        String billNo = param.get("billNo") == null ? "" : param.get("billNo").toString();
        List<Map<String, Object>> found = new ArrayList<>();
        for (DynamicObject r : Rows.where(RECORD, r -> depEmpId != 0L && Rows.id(r.get("depemp")) == depEmpId
                && !billNo.equals(r.getString("billno"))
                && "0".equals(StringUtils.defaultIfEmpty(r.getString("status"), "0")))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("actionId", r.getString("actionid"));
            item.put("billNo", r.getString("billno"));
            item.put("crossValidRes", StringUtils.defaultString(r.getString("crossvalidres"), "1"));
            found.add(item);
        }
        return found;
    }

    private static Map<String, Object> notFound(Object[] args) {
        Map<String, Object> answer = Rows.answer(false, null, "no change record " + Rows.arg(args, 0));
        answer.put("errorMsg", answer.get("message"));
        return answer;
    }
}
