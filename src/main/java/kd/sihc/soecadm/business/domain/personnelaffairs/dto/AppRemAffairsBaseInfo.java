/*
 * Builds the base section of an appointment/removal record as a map keyed by lower-case field
 * names. The private constructor leaves the builder as the way to create one. Each builder method
 * stores one entry and returns the builder for chaining, and build hands the builder's own map to
 * the new object.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.dto;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;

/**
 * @Description 任免事项基础信息Dto
 */
public class AppRemAffairsBaseInfo {
    private Map<String,Object> infoMap;

    public Map<String, Object> getInfoMap() {
        return infoMap;
    }

    /**
     * Replaces the whole map; build uses it to hand over the builder's entries.
     */
    public void setInfoMap(Map<String, Object> infoMap) {
        this.infoMap = infoMap;
    }

    private AppRemAffairsBaseInfo(){}

    public static AppremAffairsBaseInfoBuilder builder(){
        return new AppremAffairsBaseInfoBuilder ();
    }

    public static class AppremAffairsBaseInfoBuilder {
        /**
         * Sized for about 16 entries; calling the same builder method twice overwrites its key.
         */
        private Map<String,Object> infoMap = Maps.newHashMapWithExpectedSize ( 16 );

        private AppremAffairsBaseInfoBuilder(){}

        public AppremAffairsBaseInfoBuilder id(Long id){
            infoMap.put ( "id",id );
            return this;
        }

        public AppremAffairsBaseInfoBuilder billNo(String billNo){
            // Stored under the lower-case key billno, like the other keys.
            infoMap.put ( "billno",billNo );
            return this;
        }

        public AppremAffairsBaseInfoBuilder appremstatus(String appremstatus){
            infoMap.put ( "appremstatus",appremstatus );
            return this;
        }

        public AppremAffairsBaseInfoBuilder validstatus(String validStatus){
            infoMap.put ( "validstatus",validStatus );
            return this;
        }

        public AppremAffairsBaseInfoBuilder affresult(String affresult){
            infoMap.put ( "affresult",affresult );
            return this;
        }

        public AppremAffairsBaseInfoBuilder org(Long org){
            infoMap.put ( "org",org );
            return this;
        }

        public AppremAffairsBaseInfoBuilder affaction(Long affaction){
            infoMap.put ( "affaction",affaction );
            return this;
        }

        public AppremAffairsBaseInfoBuilder appremregid(Long appremregid){
            infoMap.put ( "appremregid",appremregid );
            return this;
        }

        public AppremAffairsBaseInfoBuilder ermanfileid(Long ermanfileid){
            infoMap.put ( "ermanfileid",ermanfileid );
            return this;
        }

        public AppremAffairsBaseInfoBuilder filetype(Long filetype){
            infoMap.put ( "filetype",filetype );
            return this;
        }

        public AppremAffairsBaseInfoBuilder source(AppRemAffairsSourceEnum source){
            // Stores the enum's number rather than the enum itself; a null source throws
            // NullPointerException.
            infoMap.put ( "source",source.getNumber () );
            return this;
        }

        public AppremAffairsBaseInfoBuilder executenum(int executenum){
            // Autoboxed to Integer in the map.
            infoMap.put ( "executenum",executenum );
            return this;
        }

        public AppRemAffairsBaseInfo build(){
            AppRemAffairsBaseInfo appremAffairsBaseInfo = new AppRemAffairsBaseInfo ();
            // The map is shared, not copied: builder calls made after build still change the built
            // object's entries, and two build calls return objects over the same map.
            appremAffairsBaseInfo.setInfoMap ( infoMap );
            return appremAffairsBaseInfo;
        }
    }
}
