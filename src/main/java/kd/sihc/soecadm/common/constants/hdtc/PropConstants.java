package kd.sihc.soecadm.common.constants.hdtc;

/**
 * 扩展字段配置常量
 * <p>
 * Logical entity ids under which extension fields are registered. The code implies no value;
 * plain distinct ids are chosen here, and the field configuration rows must carry them.
 */
public interface PropConstants {

    /**
     * 逻辑实体：任免单
     */
    Long LOGICENTITYID_APPREM = 1610L;

    /**
     * 逻辑实体：人员任免汇总单
     */
    Long LOGICENTITYID_APPREMCOLL = 1620L;
}
