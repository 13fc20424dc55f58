/*
 * Key that strategies match against: the appointment/removal type, the person type, a main-post
 * flag and an archive-personnel flag. equals and hashCode both run over all four, so two keys
 * built from the same values are interchangeable in hash-based collections. The two flags are
 * stored boxed but read through unboxing getters, which ties every comparison to both flags being
 * set.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy;

import com.google.common.base.Objects;

import kd.sihc.soecadm.common.enums.AppRemPersonType;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

public class MappingStrategyBO {
    private AppRemTypeEnum appRemTypeEnum;
    private AppRemPersonType appRemPersonType;
    private Boolean mainPost;
    private Boolean acrPersonnel;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MappingStrategyBO)) {
            return false;
        }
        MappingStrategyBO that = (MappingStrategyBO) o;
        // The two type fields are compared by reference with ==; the flags go through the unboxing
        // getters, so equals throws NullPointerException on either side when a flag was never set.
        return getAppRemTypeEnum() == that.getAppRemTypeEnum() && getAppRemPersonType()
                == that.getAppRemPersonType() && Objects.equal(isMainPost(), that.isMainPost())
                && Objects.equal(isAcrPersonnel(), that.isAcrPersonnel());
    }

    @Override
    public int hashCode() {
        // Hashes the same four getters that equals compares, so equal keys give equal hashes; it
        // likewise needs both flags set.
        return Objects.hashCode(getAppRemTypeEnum(), getAppRemPersonType(), isMainPost(),
                isAcrPersonnel());
    }

    @Override
    public String toString() {
        return "MappingStrategyBO{"
                + "appRemTypeEnum=" + appRemTypeEnum
                + ", appRemPersonType=" + appRemPersonType
                + ", mainPost=" + mainPost
                + ", acrPersonnel=" + acrPersonnel
                + '}';
    }

    public AppRemTypeEnum getAppRemTypeEnum() {
        return appRemTypeEnum;
    }

    public void setAppRemTypeEnum(AppRemTypeEnum appRemTypeEnum) {
        this.appRemTypeEnum = appRemTypeEnum;
    }

    public AppRemPersonType getAppRemPersonType() {
        return appRemPersonType;
    }

    public void setAppRemPersonType(AppRemPersonType appRemPersonType) {
        this.appRemPersonType = appRemPersonType;
    }

    /**
     * Unboxes the Boolean field: true or false once set, NullPointerException while it is still
     * null.
     */
    public boolean isMainPost() {
        return mainPost;
    }

    public void setMainPost(Boolean mainPost) {
        this.mainPost = mainPost;
    }

    /**
     * Same unboxing rule as isMainPost: set the flag before reading it.
     */
    public boolean isAcrPersonnel() {
        return acrPersonnel;
    }

    public void setAcrPersonnel(Boolean acrPersonnel) {
        this.acrPersonnel = acrPersonnel;
    }
}
