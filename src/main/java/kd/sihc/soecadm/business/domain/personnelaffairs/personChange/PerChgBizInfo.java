/*
 * Holds the state of one person change on one bill: old and new ids for several person records,
 * the action, event and rule behind the change, the effective date, and maps of extra data. Most
 * members are plain getters and setters. Three accessors add behaviour: setPerEduExpIds fills a
 * map one pair at a time, the verification entity set and the tactic flow-type map are created on
 * first read, and getOldPersonModelId picks one old id by entity name. The lazy getters return the
 * live collection, so callers add entries to it in place.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.personChange;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class PerChgBizInfo {

	// 单据ID
	private Long billId;
	// 单据编码
	private String billNo;
	// 单据来源
	private String billSource;
	// 事件实体
	private String eventEntity;
	// 事件明细ID
	private Long eventId;
	// 旧版人员id
	private Long oldPersonId;
	// 新版人员id
	private Long newPersonId;
	// 旧版职员id
	private Long oldEmployeeId;
	// 新版职员id
	private Long newEmployeeId;
	// 旧版职位id
	private Long oldComempId;
	// 新版职位id
	private Long newComempId;
	// 旧版任岗id
	private Long oldDepempId;
	// 新版任岗id
	private Long newDepempId;
	// 人事异动动作id
	private Long actionId;
	// 变动事件id
	private Long chgEventId;
	// 变动规则id
	private Long ruleId;
	// 变动规则
	private DynamicObject chgRule;
	// 旧的人员身份id
	private Long    oldErfileId;
    //新增的员工任职关系id
    private Long    newEmpEntRel;
    private Long    newEmpPosOrgRel;
    private Long    newPerNonTSProp;
	private Long newErfileId;
	private Long    chgrecordId;
    //key:旧的，value:新的
    private Map<Long,Long>  perEduExpIds;
	// 生效日期
	private Date bsed;
	//校验失败时抛出异常的业务实体
	private Set<String> entityName2ErrorIfVerificationFail;
	//记录tactic的流程类型 Map<tacticId,tactic对应的flowtype>
	private Map<Long, String> tacticFlowTypeMap;

	/**
	 * Lists of Long ids keyed by string; nothing in this class creates this map, so it stays null
	 * until setDataRow is called.
	 */
	private Map<String, List<Long>> dataRow;

	/**
	 * Like dataRow and valueMap, this map is held as given and is null until its setter runs;
	 * there is no lazy creation here.
	 */
	private Map<String, Object> customParams;

	private Map<String, Object> valueMap;

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
	}

	public String getBillNo() {
		return billNo;
	}

	public Long getChgrecordId() {
		return chgrecordId;
	}

	public void setChgrecordId(Long chgrecordId) {
		this.chgrecordId = chgrecordId;
	}

	public Long getRuleId() {
		return ruleId;
	}

	public void setRuleId(Long ruleId) {
		this.ruleId = ruleId;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getBillSource() {
		return billSource;
	}

	public void setBillSource(String billSource) {
		this.billSource = billSource;
	}

	public String getEventEntity() {
		return eventEntity;
	}

	public void setEventEntity(String eventEntity) {
		this.eventEntity = eventEntity;
	}

	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	public Long getOldPersonId() {
		return oldPersonId;
	}

	public void setOldPersonId(Long oldPersonId) {
		this.oldPersonId = oldPersonId;
	}

	public Long getOldEmployeeId() {
		return oldEmployeeId;
	}

	public void setOldEmployeeId(Long oldEmployeeId) {
		this.oldEmployeeId = oldEmployeeId;
	}

	public Long getOldDepempId() {
		return oldDepempId;
	}

	public void setOldDepempId(Long oldDepempId) {
		this.oldDepempId = oldDepempId;
	}

	public Map<String, List<Long>> getDataRow() {
		return dataRow;
	}

	public void setDataRow(Map<String, List<Long>> dataRow) {
		this.dataRow = dataRow;
	}

	public Long getOldComempId() {
		return oldComempId;
	}

	public void setOldComempId(Long oldComempId) {
		this.oldComempId = oldComempId;
	}

	public Long getNewPersonId() {
		return newPersonId;
	}

	public void setNewPersonId(Long newPersonId) {
		this.newPersonId = newPersonId;
	}

	public Long getNewEmployeeId() {
		return newEmployeeId;
	}

	public void setNewEmployeeId(Long newEmployeeId) {
		this.newEmployeeId = newEmployeeId;
	}

	public Long getNewComempId() {
		return newComempId;
	}

	public void setNewComempId(Long newComempId) {
		this.newComempId = newComempId;
	}

	public Long getNewDepempId() {
		return newDepempId;
	}

	public void setNewDepempId(Long newDepempId) {
		this.newDepempId = newDepempId;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParams(Map<String, Object> customParams) {
		this.customParams = customParams;
	}

	public Long getActionId() {
		return actionId;
	}

	public void setActionId(Long actionId) {
		this.actionId = actionId;
	}

	public Long getOldErfileId() {
		return oldErfileId;
	}

	public void setOldErfileId(Long oldErfileId) {
		this.oldErfileId = oldErfileId;
	}

	public Long getNewErfileId() {
		return newErfileId;
	}

	public void setNewErfileId(Long newErfileId) {
		this.newErfileId = newErfileId;
	}



    public Date getBsed() {
        return bsed;
    }

	public void setBsed(Date bsed) {
		this.bsed = bsed;
	}

    public Long getNewEmpEntRel() {
        return newEmpEntRel;
    }

    public void setNewEmpEntRel(Long newEmpEntRel) {
        this.newEmpEntRel = newEmpEntRel;
    }

    public Long getNewEmpPosOrgRel() {
        return newEmpPosOrgRel;
    }

	public Long getNewPerNonTSProp() {
		return newPerNonTSProp;
	}

	public void setNewPerNonTSProp(Long newPerNonTSProp) {
		this.newPerNonTSProp = newPerNonTSProp;
	}

	public void setNewEmpPosOrgRel(Long newEmpPosOrgRel) {
        this.newEmpPosOrgRel = newEmpPosOrgRel;
    }

    /**
     * Null until setPerEduExpIds has been called at least once, since only that method creates the
     * map.
     */
    public Map<Long, Long> getPerEduExpIds() {
        return perEduExpIds;
    }

    /**
     * @param beforeId 修改前的id
     * @param afterId 修改后的id
     */
    public void setPerEduExpIds(Long beforeId, Long afterId) {
        // The map is created on the first pair with room for 4 entries, and later calls add to the
        // same map; a repeated beforeId replaces its earlier value, e.g. (10, 20) then (10, 30)
        // leaves 10 mapped to 30.
        if (perEduExpIds==null){
            perEduExpIds= new HashMap<>(4);
        }
        perEduExpIds.put(beforeId,afterId);
    }

    public DynamicObject getChgRule() {
		return chgRule;
	}

	public void setChgRule(DynamicObject chgRule) {
		this.chgRule = chgRule;
	}
	public Long getChgEventId() {
		return chgEventId;
	}

	public void setChgEventId(Long chgEventId) {
		this.chgEventId = chgEventId;
	}

	public Set<String> getEntityName2ErrorIfVerificationFail() {
		// Never returns null: a missing set, including one cleared with the setter passing null,
		// is replaced by a new empty set that is kept, so names added to the returned set stay in
		// this object.
		if(entityName2ErrorIfVerificationFail == null){
			entityName2ErrorIfVerificationFail = new HashSet<>(0);
		}
		return entityName2ErrorIfVerificationFail;
	}

	public void setEntityName2ErrorIfVerificationFail(Set<String> entityName2ErrorIfVerificationFail) {
		this.entityName2ErrorIfVerificationFail = entityName2ErrorIfVerificationFail;
	}

	public Map<Long, String> getTacticFlowTypeMap() {
		// Same lazy pattern as the entity-name set, with an initial capacity of 16; entries put
		// into the returned map, tactic id to flow type, are kept here.
		if(tacticFlowTypeMap == null){
			tacticFlowTypeMap = new HashMap<>(16);
		}
		return tacticFlowTypeMap;
	}

	public void setTacticFlowTypeMap(Map<Long, String> tacticFlowTypeMap) {
		this.tacticFlowTypeMap = tacticFlowTypeMap;
	}

	public Map<String, Object> getValueMap() {
		return valueMap;
	}

	public void setValueMap(Map<String, Object> valueMap) {
		this.valueMap = valueMap;
	}

	/**
	 * Maps four entity names to old ids: "hrpi_person" gives oldPersonId, "hrpi_employee"
	 * oldEmployeeId, "hrpi_cmpemp" oldComempId and "hrpi_depemp" oldDepempId. The return type is
	 * primitive long, so a matching id that was never set is unboxed from null and throws
	 * NullPointerException; a null entityName also throws, as any switch on a null String does.
	 */
	public long getOldPersonModelId(String entityName){


		switch (entityName){
			case "hrpi_person":
				return getOldPersonId();
			case "hrpi_employee":
				return getOldEmployeeId();
			case "hrpi_cmpemp":
				return getOldComempId();
			case "hrpi_depemp":
				return getOldDepempId();
			// Any other entity name yields 0 rather than an error, so the result alone does not
			// tell an unknown name from an id of 0.
			default:
				return 0L;
		}

	}

}
