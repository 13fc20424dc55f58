// Stand-in for the hpfs person-change service's two queue consumers: keeps the change records (hpfs_chgrecord)
// of the bills it is told about and answers on the callback queue each message names.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.store.MemoryStore;

/**
 * Record status: "0" in flight (notified), "1" effective, "2" stopped. Operation codes as the bills send them:
 * 1010 create, 1020 effect, 1030 modify, 1040 stop.
 */
public final class HpfsPersonChgQueues {

    static final String STATUS_FLIGHT = "0";
    static final String STATUS_EFFECTIVE = "1";
    static final String STATUS_STOPPED = "2";

    private HpfsPersonChgQueues() {
    }

    /** The record of the bill (by bill source and bill id), or null. */
    static DynamicObject recordOf(String billSource, long billId) {
        for (DynamicObject r : Rows.where(HpfsPersonChgService.RECORD,
                r -> Rows.id(r.get("billid")) == billId && billSource.equals(r.getString("billsource")))) {
            return r;
        }
        return null;
    }

    /** An id sent as text ("null" when the bill had none): 0 when it is no number. */
    static long num(String text) {
        try {
            return text == null ? 0L : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    static void answer(String region, String queue, String body) {
        if (queue == null || queue.isEmpty()) {
            return;
        }
        MessagePublisher pub = MQFactory.get().createSimplePublisher(region, queue);
        try {
            pub.publish(body);
        } finally {
            pub.close();
        }
    }

    /** Consumer of hpfs_chgrecord_queue: a bill's change is noticed (create/modify) or stopped. */
    public static class ChgRecordConsumer implements MessageConsumer {

        @Override
        public void onMessage(Object message, String messageId, boolean reSend, MessageAcker acker) {
            JSONObject msg = JSON.parseObject((String) message);
            String operation = msg.getString("operation");
            String billId = msg.getString("billId");
            String error = apply(msg, operation);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("billid", billId);
            result.put("operation", operation);
            result.put("success", error == null);
            result.put("errMsg", error);
            answer(msg.getString("appId"), msg.getString("resultCallBackQueue"), JSON.toJSONString(result));
            acker.ack(messageId);
        }

        /** Applies the notice to the bill's record; returns the error text, or null. */
        private static String apply(JSONObject msg, String operation) {
            long billId = num(msg.getString("billId"));
            String billSource = msg.getString("billSource");
            if (billId == 0L || billSource == null) {
                return "the change names no bill";
            }
            DynamicObject record = recordOf(billSource, billId);
            if ("1040".equals(operation)) {
                if (record == null || !STATUS_FLIGHT.equals(record.getString("status"))) {
                    return "no change in flight for bill " + billId;
                }
                record.set("status", STATUS_STOPPED);
                MemoryStore.save(record);
                return null;
            }
            if (!"1010".equals(operation) && !"1030".equals(operation)) {
                return "unknown operation " + operation;
            }
            if (num(msg.getString("personId")) == 0L
                    || num(msg.getString("actionId")) == 0L) {
                return "the change of bill " + billId + " names no person or action";
            }
            if (record == null) {
                record = Rows.newRow(HpfsPersonChgService.RECORD);
            } else if (!STATUS_FLIGHT.equals(record.getString("status"))) {
                return "the change of bill " + billId + " is no longer in flight";
            }
            record.set("billid", billId);
            record.set("billsource", billSource);
            record.set("billno", msg.getString("billNo"));
            record.set("actionid", msg.getString("actionId"));
            record.set("person", num(msg.getString("personId")));
            record.set("employee", num(msg.getString("employeeId")));
            record.set("depemp", num(msg.getString("depEmpId")));
            record.set("status", STATUS_FLIGHT);
            Rows.save(record);
            return null;
        }
    }

    /** Consumer of hpfs_perchg_queue: the bills' changes take effect. */
    public static class PerChgConsumer implements MessageConsumer {

        @Override
        public void onMessage(Object message, String messageId, boolean reSend, MessageAcker acker) {
            JSONObject msg = JSON.parseObject((String) message);
            JSONObject param = msg.getJSONObject("billdata");
            JSONArray infos = param.getJSONArray("bizInfoList");
            List<Map<String, Object>> results = new ArrayList<>();
            for (int i = 0; i < infos.size(); i++) {
                results.add(effect(infos.getJSONObject(i)));
            }
            answer(param.getString("appId"), param.getString("resultCallBackQueue"), JSON.toJSONString(results));
            acker.ack(messageId);
        }

        /** Makes one bill's change effective in its record and says so in the callback's form. */
        private static Map<String, Object> effect(JSONObject info) {
            long billId = info.getLongValue("billId");
            String billSource = info.getString("billSource");
            long personId = info.getLongValue("oldPersonId");
            long depEmpId = info.getLongValue("oldDepempId");
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("billId", billId);
            String error = null;
            if (billSource == null || MemoryStore.find(billSource, billId) == null) {
                error = "bill " + billId + " of " + billSource + " not found";
            } else if (personId == 0L || depEmpId == 0L) {
                error = "the change of bill " + billId + " names no person or no employment";
            }
            DynamicObject record = error == null ? recordOf(billSource, billId) : null;
            if (record != null && STATUS_STOPPED.equals(record.getString("status"))) {
                error = "the change of bill " + billId + " was stopped";
            }
            if (error != null) {
                result.put("success", false);
                result.put("errMsg", error);
                return result;
            }
            if (record == null) {
                record = Rows.newRow(HpfsPersonChgService.RECORD);
                record.set("billid", billId);
                record.set("billsource", billSource);
            }
            record.set("billno", info.getString("billNo"));
            record.set("actionid", info.getString("actionId"));
            record.set("person", personId);
            record.set("employee", info.getLongValue("oldEmployeeId"));
            record.set("depemp", depEmpId);
            record.set("effectdate", info.getDate("bsed"));
            record.set("status", STATUS_EFFECTIVE);
            record.getDynamicObjectCollection("entryentity").clear();
            touched(record, "hrpi_person", personId);
            touched(record, "hrpi_employee", info.getLongValue("oldEmployeeId"));
            touched(record, "hrpi_cmpemp", info.getLongValue("oldComempId"));
            touched(record, "hrpi_depemp", depEmpId);
            JSONObject dataRow = info.getJSONObject("dataRow");
            if (dataRow != null) {
                for (String entity : dataRow.keySet()) {
                    JSONArray ids = dataRow.getJSONArray(entity);
                    for (int i = 0; ids != null && i < ids.size(); i++) {
                        touched(record, entity, ids.getLongValue(i));
                    }
                }
            }
            long recordId = Rows.save(record);
            result.put("success", true);
            result.put("errMsg", null);
            // The change keeps the person's employment and file: the new ids are the old ones.
            result.put("newErfileId", info.getLongValue("oldErfileId") == 0L ? null : info.getLongValue("oldErfileId"));
            result.put("newDepEmpId", depEmpId);
            result.put("recordId", recordId);
            result.put("msgSynActionId", info.getLongValue("actionId"));
            return result;
        }

        /** One changed record ("1": updated in place, so before and after are the same id). */
        private static void touched(DynamicObject record, String entity, long id) {
            if (id == 0L) {
                return;
            }
            DynamicObject entry = record.getDynamicObjectCollection("entryentity").addNew();
            entry.set("entity", entity);
            entry.set("chgmode", "1");
            entry.set("idbefore", id);
            entry.set("idafter", id);
        }
    }
}
