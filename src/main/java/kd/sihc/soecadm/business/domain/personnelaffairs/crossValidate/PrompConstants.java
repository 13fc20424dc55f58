/*
 * Holds the prompt template ids that CrossActionEnum pairs with action codes and that
 * PromptUtil.getPromptById looks up.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

public interface PrompConstants {
    //离职申请单
    public static final Long QUIT_PROMPFID = 1739234370201366528L;
    //退休申请单
    public static final Long RETIRE_PROMPFID = 1737834434939454464L;
    //调动申请单--目前只有一个转出现象
    public static final Long TRANSFER_PROMPFID = 1737725324407354368L;
    //销借调单
    public static final Long PARTTIME_PROMPFID = 1747162196233748480L;
}
