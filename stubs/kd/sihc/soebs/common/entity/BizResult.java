// Stand-in for the sibling module's business result of open APIs: success flag, code or message, and data.
package kd.sihc.soebs.common.entity;

import java.io.Serializable;

public class BizResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Boolean success;
    private final String code;
    private final Object data;

    public BizResult(Boolean success, String code, Object data) {
        this.success = success;
        this.code = code;
        this.data = data;
    }

    public Boolean getSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "BizResult{success=" + success + ", code=" + code + ", data=" + data + "}";
    }
}
