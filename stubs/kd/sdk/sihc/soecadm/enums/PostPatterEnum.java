// Stand-in for the SDK's post-pattern enum: how a post is given (standard position "0", position "1", job "2").
package kd.sdk.sihc.soecadm.enums;

public enum PostPatterEnum {

    STDPOSITION("0"),
    POSITION("1"),
    JOB("2");

    private final String number;

    PostPatterEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
