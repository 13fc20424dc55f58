/*
 * Declares the talk-record (convo) operations: load by one id or by a list of ids, insert, and
 * single or batch update. It also declares two setValueHandle overloads, one that copies records
 * into a form view's entry rows and one that copies input fields onto an existing record, plus
 * addProperty, which adds field keys to a property-preparation event.
 */
package kd.sihc.soecadm.business.domain.convo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.IFormView;

public interface IConvoDomainService {

    DynamicObject selectConvoById(Long convoId);

    List<DynamicObject> selectConvoListByIdList(List<Long> convoIdList);

    void insertConvo(DynamicObject convo);

    DynamicObject updateConvo(DynamicObject convo);

    void setValueHandle(IFormView view, List<DynamicObject> convoList);

    void updateConvo(List<DynamicObject> convoList);

    void addProperty(PreparePropertysEventArgs e);


    void setValueHandle(DynamicObject convo, DynamicObject inpConvo);
}
