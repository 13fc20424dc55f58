// Stand-in for the platform's operation runner: save, submit, audit and delete on the in-memory store, and the
// required-field check (domust).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.store.MemoryStore;
import kd.hr.hbp.common.util.HRObjectUtils;

public final class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    /**
     * Runs the operation on the bills: "save" stores them, "submit" sets billstatus B and stores them, "audit" sets
     * billstatus C and stores them, "delete" removes them, "domust" fails a bill whose required field (declared in
     * entity-defaults.properties) is empty; any other key (e.g. "donothing") changes nothing.
     * Each bill's id is listed in the result's success keys.
     */
    public static OperationResult executeOperate(String operateKey, String entityName, DynamicObject[] dataEntities,
            OperateOption option) {
        OperationResult result = new OperationResult();
        if (dataEntities == null) {
            return result;
        }
        for (DynamicObject bill : dataEntities) {
            if (bill == null) {
                continue;
            }
            try {
                switch (operateKey == null ? "" : operateKey) {
                    case "save":
                        MemoryStore.save(entityName, bill);
                        break;
                    case "submit":
                        bill.set("billstatus", "B");
                        MemoryStore.save(entityName, bill);
                        break;
                    case "audit":
                        bill.set("billstatus", "C");
                        MemoryStore.save(entityName, bill);
                        break;
                    case "delete":
                        MemoryStore.delete(entityName, bill.getPkValue());
                        break;
                    case "domust":
                        for (String field : bill.getDynamicObjectType().requiredFields()) {
                            if (HRObjectUtils.isEmpty(bill.get(field))) {
                                throw new IllegalStateException("required field " + field + " is empty");
                            }
                        }
                        break;
                    default:
                        break;
                }
                result.getSuccessPkIds().add(bill.getPkValue());
            } catch (RuntimeException e) {
                result.setSuccess(false);
                result.getAllErrorInfo().add(new OperateErrorInfo(e.getMessage(), bill.getPkValue()));
                result.setMessage(e.getMessage());
            }
        }
        return result;
    }
}
