/*
 * Bundles a batch of person-change requests: the list of PerChgBizInfo items plus the user id,
 * person queue name, application id, result callback queue name and an integration parameter
 * string shared by the whole batch. Every field has a plain getter and setter with no defaults or
 * checks, so bizInfoList is null until set.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.personChange;

import java.util.List;

public class PerChgParam {

	private List<PerChgBizInfo> bizInfoList;

	private Long userId;

	private String personQueue;

	private String appId;

	private String resultCallBackQueue;

	private String integParm;

	public String getIntegParm() {
		return integParm;
	}

	public void setIntegParm(String integParm) {
		this.integParm = integParm;
	}

	public List<PerChgBizInfo> getBizInfoList() {
		return bizInfoList;
	}

	public void setBizInfoList(List<PerChgBizInfo> bizInfoList) {
		this.bizInfoList = bizInfoList;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getPersonQueue() {
		return personQueue;
	}

	public void setPersonQueue(String personQueue) {
		this.personQueue = personQueue;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getResultCallBackQueue() {
		return resultCallBackQueue;
	}

	public void setResultCallBackQueue(String resultCallBackQueue) {
		this.resultCallBackQueue = resultCallBackQueue;
	}

}
