// Stand-in for the sibling module's mapping-relation service: builds the target bills of a MapNumEnum rule from the source bill's rows.
package kd.sihc.soebs.business.application.impl.maprel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.maprel.IMapRelService;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soebs.common.enums.maprel.MapNumEnum;
import kd.sihc.soebs.common.util.CodeRuleService;

public class MapRelServiceImpl implements IMapRelService {

    /** Fields that belong to the source bill itself and are never carried to a target. */
    private static final Set<String> OWN_FIELDS = new HashSet<>(Arrays.asList("id", "pkid", "seq", "billno",
            "number", "billstatus", "auditstatus", "status", "creator", "createtime", "modifier", "modifytime",
            "auditor", "auditdate", "masterid"));

    @Override
    public ResponseDTO<MapRelHandleResVal> getMappingObjList(String mapNumber, String billNo) {
        return build(mapNumber, new QFilter("billno", "=", billNo));
    }

    @Override
    public ResponseDTO<MapRelHandleResVal> getMappingObjList(String mapNumber, Long billId) {
        return build(mapNumber, new QFilter("id", "=", billId));
    }

    /** Builds the targets of the mapping from the source bill that the filter selects. */
    private ResponseDTO<MapRelHandleResVal> build(String mapNumber, QFilter sourceFilter) {
        MapNumEnum rule = MapNumEnum.getByCode(mapNumber);
        if (rule == null) {
            return new ResponseDTO<>(Boolean.FALSE, "unknown mapping " + mapNumber);
        }
        DynamicObject source = new HRBaseServiceHelper(rule.getSourceEntity())
                .loadDynamicObject(new QFilter[]{sourceFilter});
        if (source == null) {
            return new ResponseDTO<>(Boolean.FALSE, "source bill of " + rule.getSourceEntity() + " not found");
        }
        HRBaseServiceHelper targetHelper = new HRBaseServiceHelper(rule.getTargetEntity());
        List<DynamicObject> targets = new ArrayList<>();
        if (rule.getRowPath() == null) {
            DynamicObject target = targetHelper.generateEmptyDynamicObject();
            copy(source, target, null, true);
            finish(rule, source, null, target);
            targets.add(target);
        } else {
            String[] condition = rule.getRowCondition();
            for (DynamicObject[] parentAndRow : rows(source, rule.getRowPath())) {
                if (condition.length > 1 && !condition[1].equals(parentAndRow[1].getString(condition[0]))) {
                    continue;
                }
                DynamicObject target = targetHelper.generateEmptyDynamicObject();
                copy(source, target, null, false);
                if (parentAndRow[0] != null) {
                    copy(parentAndRow[0], target, rule.getPrefix(), false);
                }
                copy(parentAndRow[1], target, rule.getPrefix(), false);
                finish(rule, source, parentAndRow[1], target);
                targets.add(target);
            }
        }
        List<Pair<String, List<DynamicObject>>> pairs = targets.isEmpty() ? Collections.emptyList()
                : Collections.singletonList(Pair.of(rule.getTargetEntity(), targets));
        return new ResponseDTO<>(Boolean.TRUE, new MapRelHandleResVal(pairs));
    }

    /** Rows of "entry" or "entry.subentry", each with its parent entry row (null for one level). */
    private List<DynamicObject[]> rows(DynamicObject source, String rowPath) {
        List<DynamicObject[]> result = new ArrayList<>();
        String[] parts = rowPath.split("\\.");
        DynamicObjectCollection first = source.getDynamicObjectCollection(parts[0]);
        if (first == null) {
            return result;
        }
        for (DynamicObject row : first) {
            if (parts.length == 1) {
                result.add(new DynamicObject[]{null, row});
                continue;
            }
            DynamicObjectCollection subRows = row.getDynamicObjectCollection(parts[1]);
            if (subRows != null) {
                for (DynamicObject subRow : subRows) {
                    result.add(new DynamicObject[]{row, subRow});
                }
            }
        }
        return result;
    }

    /** Carries same-named values; with a prefix, a prefixed name is also set without it. */
    private void copy(DynamicObject from, DynamicObject to, String prefix, boolean withEntries) {
        for (IDataEntityProperty property : from.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (OWN_FIELDS.contains(name.toLowerCase())) {
                continue;
            }
            Object value = from.get(name);
            if (value instanceof DynamicObjectCollection) {
                if (withEntries) {
                    copyRows((DynamicObjectCollection) value, to.getDynamicObjectCollection(name));
                }
                continue;
            }
            if (value instanceof Collection) {
                continue;
            }
            to.set(name, value);
            String bare = withoutPrefix(name, prefix);
            if (bare != null) {
                to.set(bare, value);
            }
        }
    }

    private void copyRows(DynamicObjectCollection fromRows, DynamicObjectCollection toRows) {
        if (toRows == null) {
            return;
        }
        for (DynamicObject fromRow : fromRows) {
            copy(fromRow, toRows.addNew(), null, true);
        }
    }

    /** "aposition" gives "position", "isamainpost" gives "ismainpost", "appremperson" gives "appremper". */
    private String withoutPrefix(String name, String prefix) {
        if (prefix == null) {
            return null;
        }
        String bare = null;
        if (name.equals("is" + prefix + "mainpost")) {
            bare = "ismainpost";
        } else if (name.startsWith(prefix) && name.length() > prefix.length() + 1) {
            bare = name.substring(prefix.length());
        }
        if ("appremperson".equals(bare)) {
            bare = "appremper";
        }
        return bare;
    }

    private void finish(MapNumEnum rule, DynamicObject source, DynamicObject row, DynamicObject target) {
        if (rule.getLinkField() != null) {
            target.set(rule.getLinkField(), "id".equals(rule.getLinkFrom())
                    ? source.getPkValue() : source.getLong(rule.getLinkFrom()));
        }
        if (rule.getRowLinkField() != null && row != null) {
            target.set(rule.getRowLinkField(), row.getPkValue());
        }
        String[] paths = rule.getRowPaths();
        for (int i = 0; row != null && i + 1 < paths.length; i += 2) {
            Object value = row.get(paths[i + 1]);
            if (value instanceof Number && !paths[i + 1].endsWith(".id") && row.getDynamicObject(paths[i + 1]) != null) {
                // a reference is carried as the referenced object, as a reference field holds it
                value = row.getDynamicObject(paths[i + 1]);
            }
            int dot = paths[i].indexOf('.');
            if (dot < 0) {
                target.set(paths[i], value);
                continue;
            }
            DynamicObjectCollection entry = target.getDynamicObjectCollection(paths[i].substring(0, dot));
            DynamicObject entryRow = entry.isEmpty() ? entry.addNew() : entry.get(0);
            entryRow.set(paths[i].substring(dot + 1), value);
        }
        String[] fixed = rule.getFixedValues();
        for (int i = 0; i + 1 < fixed.length; i += 2) {
            target.set(fixed[i], fixed[i + 1]);
        }
        target.set("billno", CodeRuleService.generateNumber(rule.getTargetEntity()));
        // Built targets carry their new ids, so callers can link rows to them before they are stored.
        target.set("id", ID.genLongId());
    }
}
