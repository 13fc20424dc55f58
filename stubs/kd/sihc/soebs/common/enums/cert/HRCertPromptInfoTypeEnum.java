// Stand-in for the sibling module's licence-certificate prompt types.
package kd.sihc.soebs.common.enums.cert;

public enum HRCertPromptInfoTypeEnum {
    /** Every person holds a valid certificate. */
    NORMAL("normal"),
    /** Some person holds no valid certificate. */
    NO_CERT("nocert");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
