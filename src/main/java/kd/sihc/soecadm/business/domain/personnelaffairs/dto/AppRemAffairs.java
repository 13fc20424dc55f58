/*
 * Merges the base, person, appointment and removal sections into one flat map by copying each
 * section's entries in call order, so a key set by two sections keeps the value from the later
 * call.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.dto;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * @Description 任免事项等相关数据封装Dto
 *
 */
public class AppRemAffairs {
    private Map<String,Object> infoMap = Maps.newHashMapWithExpectedSize ( 16 );


    public void setBaseInfo (AppRemAffairsBaseInfo appRemAffairsBaseInfo){
        infoMap.putAll ( appRemAffairsBaseInfo.getInfoMap () );
    }

    public void setPersonInfo (AppRemAffairsPersonInfo appRemAffairsPersonInfo){
        infoMap.putAll ( appRemAffairsPersonInfo.getInfoMap () );
    }

    public void setAppointInfo (AppRemAffairsPositionInfo appRemAffairsAppointInfo){
        infoMap.putAll ( appRemAffairsAppointInfo.getInfoMap () );
    }

    /**
     * Takes the same type as setAppointInfo; the two sections differ only through the builder's
     * key prefix.
     */
    public void setRemoveInfo (AppRemAffairsPositionInfo appRemAffairsRemoveInfo){
        infoMap.putAll ( appRemAffairsRemoveInfo.getInfoMap () );
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Object> getInfoMap() {
        return infoMap;
    }
}
