package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 信息栏变动-业务联合校验结果Dto
 * <p>
 * One per checked bill. msgs starts empty, so a bill that passed the check reads as having no
 * messages.
 */
public class CrossValidateResDto {

    /**
     * 单据编号
     */
    private String billNo;

    /**
     * 人员名称
     */
    private String personName;

    /**
     * 校验提示
     */
    private List<CrossValidateMsg> msgs = new ArrayList<>(0);

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public List<CrossValidateMsg> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<CrossValidateMsg> msgs) {
        this.msgs = msgs;
    }
}
