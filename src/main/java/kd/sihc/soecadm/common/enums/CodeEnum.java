package kd.sihc.soecadm.common.enums;

/**
 * An enum whose constants are stored in data by a code. {@code EnumUtils.getEnumByCode} finds a
 * constant of such an enum by that code.
 */
public interface CodeEnum {

    /**
     * 存储编码
     */
    String getCode();
}
