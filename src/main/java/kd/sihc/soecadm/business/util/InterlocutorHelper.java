/*
 * Copies conversation-person data from a new object onto an existing one: the category, the
 * employee entry rows and the external person field.
 */
package kd.sihc.soecadm.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 将对话人信息从新对象复制到旧对象
 */
public class InterlocutorHelper {

    public static void setInterlocutorValue(DynamicObject oldObj, DynamicObject newObj){
        //对话人类型
        oldObj.set("percategory",newObj.getString("percategory"));
        //员工对话人
        DynamicObjectCollection oldObjColl = oldObj.getDynamicObjectCollection("convopersonentry");
        // Old rows are cleared and rebuilt with the old collection's row type, carrying over only
        // each row's id and inconvoperson.
        oldObjColl.clear();
        DynamicObjectCollection newObjColl = newObj.getDynamicObjectCollection("convopersonentry");
        DynamicObject newDy;
        for(DynamicObject single : newObjColl){
            newDy = new DynamicObject(oldObjColl.getDynamicObjectType());
            newDy.set("id",single.getLong("id"));
            newDy.set("inconvoperson",single.get("inconvoperson"));
            oldObjColl.add(newDy);
        }
        //外部对话人
        oldObj.set("jconvoperson",newObj.get("jconvoperson"));
    }
}
