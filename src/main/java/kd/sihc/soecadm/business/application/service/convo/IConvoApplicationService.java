package kd.sihc.soecadm.business.application.service.convo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.IFormView;

/**
 * Application-level operations on pre-appointment conversations. setValueHandle is overloaded: one
 * fills a form view from records loaded by id, the other copies entered values onto a record.
 */
public interface IConvoApplicationService {

    /**
     * 保存任前谈话数据
     *
     * @param convo 任前谈话
     */
    void insertConvo(DynamicObject convo);

    /**
     * 修改任前谈话数据
     *
     * @param convo 任前谈话
     * @return 任前谈话
     */
    DynamicObject updateConvo(DynamicObject convo);

    /**
     * 批量修改任前谈话数据
     *
     * @param convoList 任前谈话列表
     */
    void updateConvo(List<DynamicObject> convoList);

    /**
     * 查询数据并赋值
     *
     * @param view        view
     * @param convoIdList 任前谈话id
     */
    void setValueHandle(IFormView view, List<Long> convoIdList);

    /**
     * 根据传入对象赋值
     *
     * @param convo    任前谈话
     * @param inpConvo 录入的任前谈话
     */
    void setValueHandle(DynamicObject convo, DynamicObject inpConvo);

    /**
     * 任前谈话完成
     *
     * @param dataEntities
     */
    void completeConvo(DynamicObject[] dataEntities);

    /**
     * 添加属性
     *
     * @param args
     */
    void addProperty(PreparePropertysEventArgs args);
}
