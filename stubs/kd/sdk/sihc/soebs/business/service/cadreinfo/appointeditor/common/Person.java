// Stand-in for the SDK's appointment-editor person: the plain fields of one person's appointment/removal form.
package kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common;

import java.io.Serializable;

/**
 * Serializable holder of one person's appointment or removal form values. Most fields have only a
 * setter, so only billId and jianLi can be read back.
 */
public class Person implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long billId;
    private String resource;
    private String xingMing;
    private String xingBie;
    private String chuShengNianYue;
    private String minZu;
    private String quanRiZhiJiaoYu_XueLi;
    private String tianBiaoShiJian;
    private String tianBiaoRen;
    private String xianRenZhiWu;
    private String niRenZhiWu;
    private String niMianZhiWu;
    private String renMianLiYou;
    private String jianLi;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setXingMing(String xingMing) {
        this.xingMing = xingMing;
    }

    public void setXingBie(String xingBie) {
        this.xingBie = xingBie;
    }

    public void setChuShengNianYue(String chuShengNianYue) {
        this.chuShengNianYue = chuShengNianYue;
    }

    public void setMinZu(String minZu) {
        this.minZu = minZu;
    }

    public void setQuanRiZhiJiaoYu_XueLi(String quanRiZhiJiaoYuXueLi) {
        this.quanRiZhiJiaoYu_XueLi = quanRiZhiJiaoYuXueLi;
    }

    public void setTianBiaoShiJian(String tianBiaoShiJian) {
        this.tianBiaoShiJian = tianBiaoShiJian;
    }

    public void setTianBiaoRen(String tianBiaoRen) {
        this.tianBiaoRen = tianBiaoRen;
    }

    public void setXianRenZhiWu(String xianRenZhiWu) {
        this.xianRenZhiWu = xianRenZhiWu;
    }

    public void setNiRenZhiWu(String niRenZhiWu) {
        this.niRenZhiWu = niRenZhiWu;
    }

    public void setNiMianZhiWu(String niMianZhiWu) {
        this.niMianZhiWu = niMianZhiWu;
    }

    public void setRenMianLiYou(String renMianLiYou) {
        this.renMianLiYou = renMianLiYou;
    }

    public String getJianLi() {
        return jianLi;
    }

    public void setJianLi(String jianLi) {
        this.jianLi = jianLi;
    }
}
