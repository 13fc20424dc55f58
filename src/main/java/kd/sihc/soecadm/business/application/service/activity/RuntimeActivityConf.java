package kd.sihc.soecadm.business.application.service.activity;

/**
 * 流程运行节点配置
 * <p>
 * Three flags for one activity of a running process: hidden when the activity is a node of the
 * process, select when it is also instantiated and not deleted, enable when it is a must node
 * after the current one and not deleted. With no process configured all three are false.
 */
public class RuntimeActivityConf {

    private final boolean hidden;

    private final boolean select;

    private final boolean enable;

    public RuntimeActivityConf(boolean hidden, boolean select, boolean enable) {
        this.hidden = hidden;
        this.select = select;
        this.enable = enable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelect() {
        return select;
    }

    public boolean isEnable() {
        return enable;
    }
}
