// Stand-in for the SDK's base of the activity-bill hooks: builds, merges and stops the activity bills of one entity over the store.
package kd.sdk.sihc.soecadm.extpoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * An activity bill belongs to one registration (soecadm_appremreg, header "appremregid") and one
 * activity ("activityid"), with "activitystatus" "0" open, "1" done, "2" terminated. A merging
 * hook keeps one bill per registration and activity, with one "perpositionentity" row per item
 * (soecadm_apprem): appremid, instanceid (the item's workflow task), entryappremregid and the
 * item's post fields. A non-merging hook makes one bill per item, carrying those fields on the
 * header.
 */
public abstract class AbstractActivityBillCommonService {

    private static final Log LOG = LogFactory.getLog(AbstractActivityBillCommonService.class);

    /** Post fields of an item copied onto the bill's position row (the item's "department" becomes "adminorg"). */
    private static final String[] POSITION_FIELDS = {"appremtype", "appremmethod", "appointtype", "apptreasongroup",
        "company", "position", "stposition", "job", "joblevel", "jobgrade", "postype", "ismainpost", "postpattern",
        "cadrecategory", "planeffectdate", "persource"};

    /** Entity number of this hook's activity bills. */
    protected abstract String getEntityNumber();

    /** Fills the hook's own fields of a bill being built (before it is saved). */
    protected abstract void generateBill(DynamicObject activityBillDyn);

    /** Whether all items of a registration share one bill per activity. */
    protected abstract boolean isMerge();

    /**
     * Builds and saves the bill of the activity for the business bill: an item (soecadm_apprem)
     * id gives that item, a registration id all its items. A merging hook adds the items to the
     * registration's open bill of the activity when there is one. Returns the saved bill (the last
     * one for a non-merging hook), or null when there is no item.
     */
    public DynamicObject assembleActivityBill(Long bizBillId, Long activityId, Long instanceId, int sla) {
        String entity = getEntityNumber();
        if (entity == null || entity.isEmpty() || bizBillId == null) {
            return null;
        }
        HRBaseServiceHelper appRemHelper = new HRBaseServiceHelper("soecadm_apprem");
        DynamicObject single = appRemHelper.loadDynamicObject(new QFilter("id", "=", bizBillId));
        List<DynamicObject> items;
        long appRemRegId;
        if (single != null) {
            items = new ArrayList<>(List.of(single));
            appRemRegId = single.getLong("appremregid");
        } else {
            items = Arrays.asList(appRemHelper.loadDynamicObjectArray(
                    new QFilter[]{new QFilter("appremregid", "=", bizBillId)}));
            appRemRegId = bizBillId;
        }
        if (items.isEmpty()) {
            LOG.warn("assembleActivityBill: no item for business bill {}", bizBillId);
            return null;
        }
        DynamicObject appRemReg = new HRBaseServiceHelper("soecadm_appremreg")
                .loadDynamicObject(new QFilter("id", "=", appRemRegId));
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper(entity);
        long activity = activityId == null ? 0L : activityId;
        long task = instanceId == null ? 0L : instanceId;
        if (isMerge()) {
            DynamicObject bill = billHelper.loadDynamicObject(new QFilter[]{new QFilter("appremregid", "=", appRemRegId),
                new QFilter("activityid", "=", activity), new QFilter("activitystatus", "=", "0")});
            if (bill == null) {
                bill = newBill(billHelper, appRemReg, items.get(0), appRemRegId, activity, task, sla);
            }
            DynamicObjectCollection rows = bill.getDynamicObjectCollection("perpositionentity");
            for (DynamicObject item : items) {
                DynamicObject row = null;
                for (DynamicObject existing : rows) {
                    if (existing.getLong("appremid") == item.getLong("id")) {
                        row = existing;
                    }
                }
                if (row == null) {
                    row = rows.addNew();
                }
                copyPosition(item, row);
                row.set("appremid", item.getLong("id"));
                row.set("instanceid", task);
                row.set("entryappremregid", appRemRegId);
            }
            bill.set("instanceid", task);
            return finish(billHelper, bill);
        }
        DynamicObject last = null;
        for (DynamicObject item : items) {
            DynamicObject bill = billHelper.loadDynamicObject(new QFilter[]{new QFilter("appremid", "=", item.getLong("id")),
                new QFilter("activityid", "=", activity), new QFilter("activitystatus", "=", "0")});
            if (bill == null) {
                bill = newBill(billHelper, appRemReg, item, appRemRegId, activity, task, sla);
            }
            copyPosition(item, bill);
            bill.set("appremid", item.getLong("id"));
            bill.set("instanceid", task);
            last = finish(billHelper, bill);
        }
        return last;
    }

    /**
     * Terminates the workflow tasks of the registrations' open bills of this hook (through the
     * activity service) and then stops the bills with {@link #stop(List)}.
     */
    public void batchTerminateTask(List<Long> appremregIds) {
        if (appremregIds == null || appremregIds.isEmpty()) {
            return;
        }
        String entity = getEntityNumber();
        if (entity != null && !entity.isEmpty()) {
            DynamicObject[] openBills = new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[]{
                new QFilter("appremregid", "in", appremregIds), new QFilter("activitystatus", "in", Arrays.asList("0", "3"))});
            List<Long> taskIds = new ArrayList<>();
            for (DynamicObject bill : openBills) {
                if (isMerge() && bill.containsProperty("perpositionentity")) {
                    for (DynamicObject row : bill.getDynamicObjectCollection("perpositionentity")) {
                        addTask(taskIds, row.getLong("instanceid"));
                    }
                } else {
                    addTask(taskIds, bill.getLong("instanceid"));
                }
            }
            if (!taskIds.isEmpty()) {
                HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchTerminateTask",
                        new Object[]{taskIds, ""});
            }
        }
        stop(appremregIds);
    }

    /** Sets the registrations' open bills ("0") of this hook to terminated ("2"). */
    public void stop(List<Long> appremregIds) {
        String entity = getEntityNumber();
        if (entity == null || entity.isEmpty() || appremregIds == null || appremregIds.isEmpty()) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject[] bills = helper.loadDynamicObjectArray(new QFilter[]{
            new QFilter("appremregid", "in", appremregIds), new QFilter("activitystatus", "=", "0")});
        for (DynamicObject bill : bills) {
            bill.set("activitystatus", "2");
            bill.set("modifier", RequestContext.get().getCurrUserId());
            bill.set("modifytime", new Date());
        }
        if (bills.length > 0) {
            helper.save(bills);
        }
    }

    /**
     * Appends the post's name to the builder: company name, admin org name, then the position,
     * standard position or job name as the row's "postpattern" says ("1", "0", "2").
     */
    public void generatePositionName(StringBuilder builder, DynamicObject row) {
        if (builder == null || row == null) {
            return;
        }
        builder.append(nameOf(row, "company"));
        builder.append(row.containsProperty("adminorg") ? nameOf(row, "adminorg") : nameOf(row, "department"));
        String postPattern = row.containsProperty("postpattern") ? row.getString("postpattern") : null;
        if ("1".equals(postPattern)) {
            builder.append(nameOf(row, "position"));
        } else if ("0".equals(postPattern)) {
            builder.append(nameOf(row, "stposition"));
        } else if ("2".equals(postPattern)) {
            builder.append(nameOf(row, "job"));
        }
    }

    private DynamicObject finish(HRBaseServiceHelper billHelper, DynamicObject bill) {
        bill.set("modifier", RequestContext.get().getCurrUserId());
        bill.set("modifytime", new Date());
        generateBill(bill);
        billHelper.saveOne(bill);
        return bill;
    }

    /** A new open bill of the registration, with its person and org; it gets its id at once so the hook can use it. */
    private static DynamicObject newBill(HRBaseServiceHelper billHelper, DynamicObject appRemReg, DynamicObject item,
            long appRemRegId, long activityId, long instanceId, int sla) {
        DynamicObject bill = billHelper.generateEmptyDynamicObject();
        bill.set("id", ID.genLongId());
        bill.set("appremregid", appRemRegId);
        bill.set("activityid", activityId);
        bill.set("instanceid", instanceId);
        bill.set("sla", sla);
        bill.set("activitystatus", "0");
        bill.set("operatestatus", "0");
        DynamicObject source = appRemReg != null ? appRemReg : item;
        copyIfPresent(source, bill, "org", "org");
        copyIfPresent(source, bill, "billno", "billno");
        copyIfPresent(source, bill, "employee", "employee");
        copyIfPresent(source, bill, "hrperson", "person");
        copyIfPresent(source, bill, "appremper", "appremper");
        DynamicObject appRemPer = source.containsProperty("appremper") ? source.getDynamicObject("appremper") : null;
        DynamicObject person = source.containsProperty("hrperson") ? source.getDynamicObject("hrperson") : null;
        if (appRemPer != null && "0".equals(appRemPer.getString("type")) && person != null) {
            bill.set("fullname", person.getString("name"));
            bill.set("fullnumber", person.getString("number"));
        } else if (appRemPer != null) {
            bill.set("fullname", appRemPer.getString("name"));
        }
        bill.set("creator", RequestContext.get().getCurrUserId());
        bill.set("createtime", new Date());
        return bill;
    }

    private static void copyPosition(DynamicObject item, DynamicObject target) {
        for (String field : POSITION_FIELDS) {
            copyIfPresent(item, target, field, field);
        }
        copyIfPresent(item, target, item.containsProperty("department") ? "department" : "adminorg", "adminorg");
    }

    private static void copyIfPresent(DynamicObject from, DynamicObject to, String fromField, String toField) {
        if (from.containsProperty(fromField)) {
            to.set(toField, from.get(fromField));
        }
    }

    private static void addTask(List<Long> taskIds, long taskId) {
        if (taskId != 0L && !taskIds.contains(taskId)) {
            taskIds.add(taskId);
        }
    }

    private static String nameOf(DynamicObject row, String field) {
        if (!row.containsProperty(field) || row.get(field) == null) {
            return "";
        }
        String name = row.getString(field + ".name");
        return name == null ? "" : name;
    }
}
