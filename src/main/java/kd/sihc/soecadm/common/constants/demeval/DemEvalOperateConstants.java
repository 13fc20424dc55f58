package kd.sihc.soecadm.common.constants.demeval;

/**
 * 考察评价操作常量
 * <p>
 * These are ids of preset data (message template, use scene, evaluation scene). The code implies
 * no value for them; plain distinct ids are chosen here, and the preset rows must carry them.
 */
public interface DemEvalOperateConstants {

    /**
     * 消息模板id
     */
    Long MSGTEMPLATE_ID = 1510L;

    /**
     * 使用场景id
     */
    Long USESCENE_ID = 1520L;

    /**
     * 评价场景id
     */
    Long EVALSCEN_ID = 1530L;
}
