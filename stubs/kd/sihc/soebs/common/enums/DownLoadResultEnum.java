// Stand-in for the sibling module's Word-download result codes (plain distinct values).
package kd.sihc.soebs.common.enums;

public enum DownLoadResultEnum {
    SUCCESS(200),
    FAIL(500);

    private final int code;

    DownLoadResultEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
