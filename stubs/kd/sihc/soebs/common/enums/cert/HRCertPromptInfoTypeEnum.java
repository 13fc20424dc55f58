// Stand-in for the sibling module's licence-certificate prompt types.
package kd.sihc.soebs.common.enums.cert;

public enum HRCertPromptInfoTypeEnum {
    /** Every person holds a valid certificate. */
    NORMAL("normal"),
    /** Some certificate ends within the warning period. */
    NEAR_EXPIRY("nearexpiry"),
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
