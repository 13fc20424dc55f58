package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

/**
 * @Description 信息栏变动-业务联合校验提示信息
 * <p>
 * msgType "error" blocks the operation; other types are only shown.
 */
public class CrossValidateMsg {

    /**
     * 提示类型
     */
    private String msgType;

    /**
     * 提示内容
     */
    private String msgInfo;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }
}
