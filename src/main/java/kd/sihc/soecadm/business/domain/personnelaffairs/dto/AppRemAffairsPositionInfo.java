/*
 * Builds an appointment or removal section whose keys mostly carry a prefix taken from the
 * AppRemTypeEnum number given to builder, so sections built with different types can be merged
 * into one AppRemAffairs map without colliding on those keys. Each builder method stores one value
 * and returns the builder, and build passes the builder's own map to the new object.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.dto;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

/**
 * @Description 任免事项任职/免职模块信息Dto
 */
public class AppRemAffairsPositionInfo {
    private Map<String,Object> infoMap;

    public Map<String, Object> getInfoMap() {
        return infoMap;
    }

    public void setInfoMap(Map<String, Object> infoMap) {
        this.infoMap = infoMap;
    }

    private AppRemAffairsPositionInfo(){}

    /**
     * A null typeEnum throws here; the prefix is never reassigned after the builder is created.
     */
    public static AppremAffairsAppremInfoBuilder builder(AppRemTypeEnum typeEnum){
        return new AppremAffairsAppremInfoBuilder (typeEnum.getNumber ());
    }

   public static class AppremAffairsAppremInfoBuilder {
        private Map<String,Object> infoMap;
        /**
         * Prepended to most keys: with a prefix "x", company is stored as "xcompany" and joblevel
         * as "xjoblevel".
         */
        private String prefix;

       AppremAffairsAppremInfoBuilder(String prefix){
           // Each builder starts with its own empty map, sized for about 16 entries.
           this.prefix = prefix;
           infoMap = Maps.newHashMapWithExpectedSize ( 16 );
       }

        public AppremAffairsAppremInfoBuilder company(Long company){
            infoMap.put ( prefix + "company",company );
            return this;
        }

        public AppremAffairsAppremInfoBuilder department(Long department){
            infoMap.put ( prefix + "department",department );
            return this;
        }

        public AppremAffairsAppremInfoBuilder postpattern(String postpattern){
            infoMap.put ( prefix + "postpattern",postpattern );
            return this;
        }

        public AppremAffairsAppremInfoBuilder job(Long job){
            infoMap.put ( prefix + "job",job );
            return this;
        }

        public AppremAffairsAppremInfoBuilder position(Long position){
            infoMap.put ( prefix + "position",position );
            return this;
        }

        public AppremAffairsAppremInfoBuilder stposition(Long stposition){
            infoMap.put ( prefix + "stposition",stposition );
            return this;
        }

        public AppremAffairsAppremInfoBuilder postype(Long postype){
            infoMap.put ( prefix +"postype",postype );
            return this;
        }

        public AppremAffairsAppremInfoBuilder isamainpost(String ismainpost){
            // Here the prefix sits in the middle: with prefix "x" the key is "isxmainpost".
            infoMap.put ( "is" + prefix +"mainpost",ismainpost );
            return this;
        }

        public AppremAffairsAppremInfoBuilder isAppHang(String isAppHang){
            // isapphang, isremhang, appcadrecategory and remcadrecategory are stored without the
            // prefix, so an appointment and a removal builder write the same keys; when both
            // sections set one and are merged in AppRemAffairs, the later section's value wins.
            infoMap.put ( "isapphang",isAppHang );
            return this;
        }

        public AppremAffairsAppremInfoBuilder isRemHang(String isRemHang){
            infoMap.put ( "isremhang",isRemHang );
            return this;
        }

       public AppremAffairsAppremInfoBuilder appCadreCategory(Long appcadrecategoryId){
           // appCadreCategory and remCadreCategory write fixed keys whatever the builder's type,
           // so an appointment builder can still set the removal category.
           infoMap.put ( "appcadrecategory",appcadrecategoryId );
           return this;
       }

       public AppremAffairsAppremInfoBuilder remCadreCategory(Long remcadrecategoryId){
           infoMap.put ( "remcadrecategory",remcadrecategoryId );
           return this;
       }

        public AppremAffairsAppremInfoBuilder joblevel(Long joblevel){
            infoMap.put ( prefix + "joblevel",joblevel );
            return this;
        }

        public AppremAffairsAppremInfoBuilder jobgrade(Long jobgrade){
            infoMap.put ( prefix + "jobgrade",jobgrade );
            return this;
        }

        public AppremAffairsAppremInfoBuilder ppointid(Long ppointid){
            infoMap.put ( prefix + "ppointid",ppointid );
            return this;
        }

        public AppremAffairsAppremInfoBuilder effectdate(Date effectdate){
            // Stores the Date object itself, so changing that Date afterwards changes the stored
            // value.
            infoMap.put ( prefix + "effectdate",effectdate );
            return this;
        }

        public AppremAffairsAppremInfoBuilder dispbatchnum(String dispbatchnum){
            infoMap.put ( prefix + "dispbatchnum",dispbatchnum );
            return this;
        }

        public AppremAffairsAppremInfoBuilder appointtype(Long appointtype){
            infoMap.put ( prefix + "appointtype",appointtype );
            return this;
        }

        public AppremAffairsAppremInfoBuilder apptreasongroup(Long apptreasongroup){
            infoMap.put ( prefix + "apptreasongroup",apptreasongroup );
            return this;
        }

       public AppRemAffairsPositionInfo build(){
           AppRemAffairsPositionInfo appremAffairsAppremInfo = new AppRemAffairsPositionInfo ();
           // Not copied: calls on the builder after build still change this object's map.
           appremAffairsAppremInfo.setInfoMap ( infoMap );
           return appremAffairsAppremInfo;
       }

   }

}
