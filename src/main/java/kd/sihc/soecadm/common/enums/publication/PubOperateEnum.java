package kd.sihc.soecadm.common.enums.publication;

/**
 * 任前公示操作
 * <p>
 * Codes are operation keys (a toolbar item of the same key exists for the BAR_ ones). Handlers
 * tell toolbar operations from form-button operations by "bar" and "btn" in the key, so every
 * BAR_ code holds "bar", every BTN_ code holds "btn" and no other code holds either. Each code is
 * distinct, because strategies are registered by code.
 */
public enum PubOperateEnum {

    /**
     * 工具栏：保存
     */
    BAR_SAVE("bar_save"),

    /**
     * 工具栏：提交
     */
    BAR_SUBMIT("bar_submit"),

    /**
     * 工具栏：删除
     */
    BAR_DEL("bar_del"),

    /**
     * 工具栏：下载
     */
    BAR_DOWNLOAD("bar_download"),

    /**
     * 工具栏：预览
     */
    BAR_PREVIEW("bar_preview"),

    /**
     * 工具栏：录入公示
     */
    BAR_ENTERPUB("bar_enterpub"),

    /**
     * 工具栏：推送公示
     */
    BAR_PUSHPUB("bar_pushpub"),

    /**
     * 工具栏：录入并推送
     */
    BAR_ENTERANDPUSH("bar_enterandpush"),

    /**
     * 工具栏：录入结果保存
     */
    BAR_ENTERSAVE("bar_entersave"),

    /**
     * 工具栏：上传补充材料
     */
    BAR_COMPLPUB("bar_complpub"),

    /**
     * 按钮：保存
     */
    BTN_SAVE("btn_save"),

    /**
     * 按钮：录入公示
     */
    BTN_ENTERPUB("btn_enterpub"),

    /**
     * 按钮：录入并推送
     */
    BTN_ENTERANDPUSH("btn_enterandpush"),

    /**
     * 按钮：录入结果保存
     */
    BTN_ENTERSAVE("btn_entersave"),

    /**
     * 按钮：上传补充材料
     */
    BTN_COMPLPUB("btn_complpub"),

    /**
     * 按钮：预览
     */
    BTN_PREVIEW("btn_preview"),

    /**
     * 按钮：查看公示
     */
    BTN_VIEWPUB("btn_viewpub"),

    /**
     * 按钮：查看文件
     */
    BTN_VIEWFILE("btn_viewfile"),

    /**
     * 按钮：刷新模板
     */
    BTN_REFRESH("btn_refresh"),

    /**
     * 列表：录入公示
     */
    TBL_ENTERPUB("tbl_enterpub"),

    /**
     * 列表：推送公示
     */
    TBL_PUSHPUB("tbl_pushpub"),

    /**
     * 列表：下载公示
     */
    TBL_DOWNPUB("tbl_downpub"),

    /**
     * 列表：录入公示结果
     */
    TBL_ENTERPUBRS("tbl_enterpubrs"),

    /**
     * 列表：删除
     */
    TBL_DEL("tbl_del"),

    /**
     * 列表：上传补充材料
     */
    TBL_COMPLPUB("tbl_complpub"),

    /**
     * 下载公示文档
     */
    WORD_DOWNLOAD("word_download"),

    /**
     * 权限项：提交
     */
    PERM_SUBMIT("perm_submit"),

    /**
     * 权限项：录入公示结果
     */
    PERM_ENTERPUBRS("perm_enterpubrs"),

    /**
     * 权限项：录入公示
     */
    PERM_INPPUB("perm_inppub");

    private final String code;

    PubOperateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
