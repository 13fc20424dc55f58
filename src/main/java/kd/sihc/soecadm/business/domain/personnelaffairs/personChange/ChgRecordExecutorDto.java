/*
 * Carries the parameters of one change-record execution: which operation to run, the change
 * action, the person, employment, managing-scope and post-experience ids, the bill id and number,
 * the application id, the callback queue name, the bill source and the effective date. Lombok
 * generates the setters at class level, while the getters are written out by hand, so each field
 * has both.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.personChange;

import lombok.Setter;

/**
 * 变动执行器入参dto
 */
@Setter
public class ChgRecordExecutorDto {

	/*
		执行哪个操作
	 */
	private String operation;

	/**
	 *  变动动作id
     */
	private String actionId;

	/**
	 *  人员id
	 */
	private String personId;

	/**
	 * 任职经历id
	 */
	private String employeeId;

	/**
	 *  管理范围id
	 */
	private String managingScopeId;

	/**
	 * 任岗经历id
	 */
	private String depEmpId;


	/**
	 * 单据ID
	 */
	private String billId;

	/**
	 * 单据编码
	 *
	 */
	private String billNo;

	/**
	 *  应用id
	 */
	private String appId;

	/**
	 * 处理结果回调队列
	 */
	private String resultCallBackQueue;

	/**
	 * 单据来源
	 */
	private String billSource;

	/*
		生效日
	 */
	private Long bsed;

	public String getOperation() {
		return operation;
	}


	public String getBillId() {
		return billId;
	}


	public String getBillNo() {
		return billNo;
	}


	public String getAppId() {
		return appId;
	}


	public String getResultCallBackQueue() {
		return resultCallBackQueue;
	}


	public String getBillSource() {
		return billSource;
	}


	/**
	 * Unlike PerChgBizInfo, which keeps its effective date as a Date, this one is held as a Long.
	 */
	public Long getBsed() {
		return bsed;
	}


	public String getActionId() {
		return actionId;
	}


	public String getPersonId() {
		return personId;
	}


	public String getEmployeeId() {
		return employeeId;
	}


	public String getManagingScopeId() {
		return managingScopeId;
	}


	public String getDepEmpId() {
		return depEmpId;
	}

}
