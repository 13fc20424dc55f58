// Stand-in for the sibling module's appointment/removal relation service over hrpi_appointremoverel and hrpi_empcadre rows.
package kd.sihc.soebs.business.application.service.apprem;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Relation rows: employee, person, empposrel, cadrecat, startdate, enddate, appdispatchnum,
 * businessstatus ("1" in force, "2" ended), iscurrentversion, datastatus. Assignment maps use the
 * keys of the core-HR person lists ("id", "employee_id", "person_id", "startdate", ...).
 */
public class AppRemApplicationService {

    private static final String REL = "hrpi_appointremoverel";
    private static final String CADRE = "hrpi_empcadre";

    private static Date farEnd() {
        return new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
    }

    /** Ends the relations as of the date and stores them. */
    public void disableAppointRemoveRel(DynamicObject[] rels, Date endDate, Long eventId) {
        for (DynamicObject rel : rels) {
            rel.set("businessstatus", "2");
            rel.set("enddate", endDate);
            rel.set("eventid", eventId);
        }
        new HRBaseServiceHelper(REL).save(rels);
    }

    /** Points the relation at the assignment of the core-HR bill and stores it. */
    public void updateAppointRemoveRelWithHrBill(Map<String, Object> empposorgrel, DynamicObject rel) {
        rel.set("empposrel", empposorgrel.get("id"));
        if (empposorgrel.get("startdate") != null) {
            rel.set("startdate", empposorgrel.get("startdate"));
        }
        rel.set("businessstatus", "1");
        new HRBaseServiceHelper(REL).saveOne(rel);
    }

    /** {"appremrel": relation} for the employee's current relation of the dispatch number; empty when none. */
    public Map<String, DynamicObject> findAppRemRelByEmpposorgrel(Map<String, Object> empposorgrel, String dispatchNum) {
        QFilter filter = new QFilter("employee", "=", empposorgrel.get("employee_id"))
                .and(new QFilter("appdispatchnum", "=", dispatchNum))
                .and(new QFilter("iscurrentversion", "=", "1"));
        DynamicObject rel = new HRBaseServiceHelper(REL).loadDynamicObject(new QFilter[]{filter});
        if (rel == null) {
            return Collections.emptyMap();
        }
        Map<String, DynamicObject> result = new HashMap<>(2);
        result.put("appremrel", rel);
        return result;
    }

    /** Creates the in-force relation of an onboarding bill for its new assignment. */
    public void createAppointRemoveRelWithOnBrd(Map<String, Object> bill, Map<String, Object> empposorgrel, String billSource) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(REL);
        DynamicObject rel = helper.generateEmptyDynamicObject();
        rel.set("employee", empposorgrel.get("employee_id"));
        rel.set("person", empposorgrel.get("person_id"));
        rel.set("empposrel", empposorgrel.get("id"));
        rel.set("cadrecat", bill.get("cadretype_id"));
        rel.set("appdispatchnum", bill.get("appdispatchnum"));
        rel.set("billsource", billSource);
        rel.set("startdate", empposorgrel.get("startdate") != null ? empposorgrel.get("startdate") : new Date());
        rel.set("enddate", farEnd());
        rel.set("businessstatus", "1");
        rel.set("iscurrentversion", "1");
        rel.set("datastatus", "1");
        helper.saveOne(rel);
    }

    /**
     * Puts the cadre category of the employee's latest in-force relation on the employee's
     * current cadre row, creating that row when missing. True when the cadre row changed.
     */
    public boolean updateEmployeeLatestCadre(Long employeeId, Long personId) {
        QFilter relFilter = new QFilter("employee", "=", employeeId)
                .and(new QFilter("businessstatus", "=", "1"))
                .and(new QFilter("iscurrentversion", "=", "1"));
        DynamicObject[] rels = new HRBaseServiceHelper(REL).loadDynamicObjectArray(new QFilter[]{relFilter});
        DynamicObject latest = null;
        for (DynamicObject rel : rels) {
            Date start = rel.getDate("startdate");
            if (latest == null || (start != null && (latest.getDate("startdate") == null
                    || start.after(latest.getDate("startdate"))))) {
                latest = rel;
            }
        }
        if (latest == null) {
            return false;
        }
        HRBaseServiceHelper cadreHelper = new HRBaseServiceHelper(CADRE);
        QFilter cadreFilter = new QFilter("employee", "=", employeeId).and(new QFilter("iscurrentversion", "=", "1"));
        DynamicObject cadre = cadreHelper.loadDynamicObject(new QFilter[]{cadreFilter});
        long category = latest.getLong("cadrecat");
        if (cadre != null && cadre.getLong("cadrecat") == category && "1".equals(cadre.getString("businessstatus"))) {
            return false;
        }
        if (cadre == null) {
            cadre = cadreHelper.generateEmptyDynamicObject();
            cadre.set("employee", employeeId);
            cadre.set("person", personId);
            cadre.set("iscurrentversion", "1");
            cadre.set("datastatus", "1");
            cadre.set("startdate", new Date());
            cadre.set("enddate", farEnd());
        }
        cadre.set("cadrecat", category);
        cadre.set("appremoverel", latest.getLong("id"));
        cadre.set("businessstatus", "1");
        cadreHelper.saveOne(cadre);
        return true;
    }
}
