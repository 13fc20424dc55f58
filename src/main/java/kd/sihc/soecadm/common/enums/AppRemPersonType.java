package kd.sihc.soecadm.common.enums;

import kd.sihc.soecadm.common.utils.EnumUtils;

/**
 * 任免人员类型（任免人员 type 字段）
 * <p>
 * "1" is an outside person, who has no service record in the organisation; every other code
 * the project reads counts as inside.
 */
public enum AppRemPersonType implements CodeEnum {

    /**
     * 内部人员
     */
    INNER("0"),

    /**
     * 外部人员
     */
    OUTER("1");

    private final String code;

    AppRemPersonType(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }

    /**
     * Returns the type stored under the code, or null for a null or unknown code.
     */
    public static AppRemPersonType getByCode(String code) {
        return EnumUtils.getEnumByCode(code, AppRemPersonType.class);
    }
}
