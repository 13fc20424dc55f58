package kd.sihc.soecadm.common.utils;

import kd.sihc.soecadm.common.enums.CodeEnum;

/**
 * 枚举工具
 */
public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * Returns the constant of the enum whose {@link CodeEnum#getCode()} equals the code, or null
     * when the code is null or no constant has it.
     */
    public static <E extends Enum<E> & CodeEnum> E getEnumByCode(String code, Class<E> enumClass) {
        if (code == null) {
            return null;
        }
        for (E constant : enumClass.getEnumConstants()) {
            if (code.equals(constant.getCode())) {
                return constant;
            }
        }
        return null;
    }
}
