package kd.sihc.soecadm.common.enums.convo;

/**
 * 谈话操作
 * <p>
 * Codes are the operation keys of the list; the operation dispatcher looks strategies up by them.
 */
public enum ConvoOperateEnum {

    /**
     * 录入谈话
     */
    TBL_INPCONVO("tbl_inpconvo");

    private final String code;

    ConvoOperateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
