/*
 * Names the four person-change operation types, create, effect, modify and termination, each tied
 * to a fixed integer code from 1010 to 1040.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.personChange;

public enum PersonChangeOperateTypeEnum {

    OPERATE_TYPE_PERSON_CHANGE_CREATE(1010),
    OPERATE_TYPE_PERSON_CHANGE_EFFECT(1020),
    OPERATE_TYPE_PERSON_CHANGE_MODIFY(1030),
    OPERATE_TYPE_PERSON_CHANGE_TERMINATIO(1040);

    private Integer value;

    PersonChangeOperateTypeEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return this.value;
    }
}
