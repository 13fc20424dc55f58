// Stand-in for the sibling module's Word-download request: template, file name, bill and the values to fill in.
package kd.sihc.soebs.business.domain.word.bo;

import java.util.List;

import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

public class DownLoadWordBO {
    private final Long tplId;
    private final String fileName;
    private final Long pkId;
    private final String billNo;
    private final List<WordDownParam> params;
    private BizScenarioEnum bizScenario;

    public DownLoadWordBO(Long tplId, String fileName, Long pkId, String billNo, List<WordDownParam> params) {
        this(tplId, fileName, pkId, billNo, params, null);
    }

    public DownLoadWordBO(Long tplId, String fileName, Long pkId, String billNo, List<WordDownParam> params,
                          BizScenarioEnum bizScenario) {
        this.tplId = tplId;
        this.fileName = fileName;
        this.pkId = pkId;
        this.billNo = billNo;
        this.params = params;
        this.bizScenario = bizScenario;
    }

    public Long getTplId() {
        return tplId;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getPkId() {
        return pkId;
    }

    public String getBillNo() {
        return billNo;
    }

    public List<WordDownParam> getParams() {
        return params;
    }

    public BizScenarioEnum getBizScenario() {
        return bizScenario;
    }

    public void setBizScenario(BizScenarioEnum bizScenario) {
        this.bizScenario = bizScenario;
    }
}
