package kd.sihc.soecadm.common.enums.outaudit;

/**
 * 离任审计操作
 * <p>
 * Codes are the operation keys of the list; the operation dispatcher looks strategies up by them.
 */
public enum OutAuditOperateEnum {

    /**
     * 录入离任审计
     */
    TBL_INPCONVO("tbl_inpconvo");

    private final String code;

    OutAuditOperateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
