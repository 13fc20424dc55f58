/*
 * Builds the person section of an appointment/removal record. Each builder method puts one Long id
 * under a fixed key, and build passes the builder's map itself to the new object, so later builder
 * calls still alter it.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.dto;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * @Description 任免事项人员信息模块Dto
 */
public class AppRemAffairsPersonInfo {
    private Map<String,Object> infoMap;

    public Map<String, Object> getInfoMap() {
        return infoMap;
    }

    public void setInfoMap(Map<String, Object> infoMap) {
        this.infoMap = infoMap;
    }

    private AppRemAffairsPersonInfo(){}

    public static AppremAffairsPersonInfoBuilder builder (){
        return new AppremAffairsPersonInfoBuilder ();
    }

   public static class AppremAffairsPersonInfoBuilder {
        private Map<String,Object> infoMap = Maps.newHashMapWithExpectedSize ( 16 );

       /**
        * Package-private, so code in this package can create a builder without going through
        * builder().
        */
       AppremAffairsPersonInfoBuilder (){}

        public AppremAffairsPersonInfoBuilder hrperson(Long hrperson){
            // A null id is stored too, and when sections are merged in AppRemAffairs it overwrites
            // any earlier value for that key.
            infoMap.put ( "hrperson",hrperson );
            return this;
        }

        public AppremAffairsPersonInfoBuilder employee(Long employee){
            infoMap.put ( "employee",employee );
            return this;
        }

        public AppremAffairsPersonInfoBuilder depemp(Long depemp){
            infoMap.put ( "depemp",depemp );
            return this;
        }

        public AppremAffairsPersonInfoBuilder cmpempout(Long cmpempout){
            infoMap.put ( "cmpempout",cmpempout );
            return this;
        }

       public AppRemAffairsPersonInfo build(){
           AppRemAffairsPersonInfo appremAffairs = new AppRemAffairsPersonInfo ();
           Long personId = (Long)infoMap.get("hrperson");
           appremAffairs.setInfoMap ( infoMap );
           return appremAffairs;
       }

    }

}
