package kd.sihc.soecadm.common.enums.personnelaffairs;

import kd.sihc.soecadm.common.enums.CodeEnum;
import kd.sihc.soecadm.common.utils.EnumUtils;

/**
 * 任免类型
 * <p>
 * The number is both the stored type of an appointment/removal row and the prefix of the
 * matching fields of an affairs bill: "a" gives acompany, aposition, isamainpost, "r" gives
 * rcompany, rposition, isrmainpost.
 */
public enum AppRemTypeEnum implements CodeEnum {

    /**
     * 任职
     */
    APPOINT("a"),

    /**
     * 免职
     */
    REMOVE("r");

    private final String number;

    AppRemTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String getCode() {
        return number;
    }

    /**
     * Returns the type stored under the code, or null for a null or unknown code.
     */
    public static AppRemTypeEnum getByCode(String code) {
        return EnumUtils.getEnumByCode(code, AppRemTypeEnum.class);
    }
}
