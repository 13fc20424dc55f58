// Stand-in for the platform's form view: holds its model, page cache, show parameter, controls and plug-ins;
// opens child views, runs operations and keeps every message, download and client action for a caller to read.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.PageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.store.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IFormView {
    /** One thing shown to the user: its kind (tip, error, success, confirm, operationResult) and text. */
    public record Notice(String kind, String message) {
    }

    private final FormShowParameter parameter;
    private final AbstractFormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visibility = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final List<String> updatedKeys = new ArrayList<>();
    private final List<String> sentActions = new ArrayList<>();
    private final ClientViewProxy clientViewProxy = new ClientViewProxy();
    private boolean closed;

    /** Opens a view over the data entity (a new one of the form's entity when null) and registers it. */
    public FormView(FormShowParameter parameter, DynamicObject dataEntity) {
        this.parameter = parameter;
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        DynamicObject data = dataEntity != null ? dataEntity : newDataEntity(entityOf(parameter));
        this.model = new AbstractFormDataModel(data) {
        };
        SessionManager.getCurrent().register(this);
    }

    private static String entityOf(FormShowParameter parameter) {
        if (parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() != null) {
            return ((ListShowParameter) parameter).getBillFormId();
        }
        return parameter.getFormId() == null ? null : boundEntity(parameter.getFormId());
    }

    protected static DynamicObject newDataEntity(String entity) {
        return new DynamicObject(DynamicObjectType.of(entity == null ? "" : entity));
    }

    /** Adds a plug-in that hears this view's operations. */
    public void addPlugin(IFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    /** Puts a control on the view under its key (controls not put are made on first use). */
    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return model.getDataEntity().getDataEntityType().getName();
    }

    @Override
    public IFormView getParentView() {
        return SessionManager.getCurrent().getView(parameter.getParentPageId());
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = createControl(key);
            addControl(control);
        }
        return (T) control;
    }

    /**
     * Makes the control of a key not put on the view: a grid for an entry of the data, a reference edit for a
     * reference field of the header or of an entry's rows, a panel, label, frame, editor or attachment panel by
     * the key's name, and a combo edit (a field edit) for any other field.
     */
    protected Control createControl(String key) {
        String k = key.toLowerCase();
        DynamicObjectType type = model.getDataEntity().getDynamicObjectType();
        DynamicProperty property = type.getProperty(key);
        for (IDataEntityProperty entry : type.getProperties()) {
            if (property == null && entry instanceof EntryProp) {
                property = ((EntryProp) entry).getDynamicCollectionItemPropertyType().getProperty(key);
            }
        }
        if (property instanceof EntryProp || k.endsWith("entry") || k.endsWith("entryentity")) {
            return new EntryGrid(key);
        }
        if (k.contains("attachmentpanel")) {
            return new AttachmentPanel(key);
        }
        if (k.contains("richtext")) {
            return new RichTextEditor(key);
        }
        if (k.contains("iframe")) {
            return new IFrame(key);
        }
        if (k.endsWith("label")) {
            return new Label(key);
        }
        if (k.contains("flex") || k.contains("panel")) {
            return new Container(key);
        }
        if (property instanceof BasedataProp) {
            return new BasedataEdit(key);
        }
        return new ComboEdit(key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibility.put(key, visible);
        }
    }

    /** The visibility last set for a key, or null when never set. */
    public Boolean getVisible(String key) {
        return visibility.get(key);
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
    }

    @Override
    public void showForm(FormShowParameter child) {
        child.setParentPageId(getPageId());
        child.setRootPageId(parameter.getRootPageId());
        shownForms.add(child);
        if (child instanceof ListShowParameter) {
            new ListView((ListShowParameter) child);
        } else if (child instanceof BillShowParameter) {
            Object pkId = ((BillShowParameter) child).getPkId();
            DynamicObject data = pkId == null ? null : MemoryStore.find(boundEntity(child.getFormId()), pkId);
            if (data == null && pkId != null) {
                data = storedEntryRow(child.getFormId(), pkId);
            }
            new BillView(child, data);
        } else {
            new FormView(child, null);
        }
    }

    /**
     * A card form bound to an entry of a stored bill (the entry bears the form's name, as the motion and
     * recommendation cards do): a copy of the entry row with the id, or null.
     */
    private static DynamicObject storedEntryRow(String entry, Object pkId) {
        long id = DynamicObject.toLong(pkId);
        for (String entity : MemoryStore.entities()) {
            for (DynamicObject bill : MemoryStore.rows(entity)) {
                if (!bill.containsProperty(entry) || !(bill.get(entry) instanceof DynamicObjectCollection)) {
                    continue;
                }
                for (DynamicObject row : bill.getDynamicObjectCollection(entry)) {
                    if (DynamicObject.toLong(row.getPkValue()) == id) {
                        return row;
                    }
                }
            }
        }
        return null;
    }

    /** The entity a form is bound to (a layout or input form's metadata names the bill it shows). */
    private static String boundEntity(String formId) {
        kd.bos.metadata.form.FormMetadata meta = kd.bos.metadata.dao.MetadataDao.readMeta(
                kd.bos.metadata.dao.MetadataDao.getIdByNumber(formId, kd.bos.metadata.dao.MetaCategory.Form),
                kd.bos.metadata.dao.MetaCategory.Form);
        String entity = meta == null ? null : kd.bos.metadata.dao.MetadataDao.getNumberById(meta.getEntityId());
        return entity == null ? formId : entity;
    }

    /** The parameters of every form shown from this view, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey, this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugins.forEach(plugin -> plugin.beforeDoOperation(before));
        OperationResult result;
        if (before.isCancel()) {
            result = new OperationResult();
            result.setSuccess(false);
        } else {
            result = runOperation(operateKey, operate.getOption());
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        plugins.forEach(plugin -> plugin.afterDoOperation(after));
        return result;
    }

    /** Runs the operation on the view's data entity; "refresh" reloads it from the store. */
    protected OperationResult runOperation(String operateKey, OperateOption option) {
        DynamicObject data = model.getDataEntity(true);
        if ("refresh".equals(operateKey)) {
            Object pk = data.getPkValue();
            DynamicObject stored = pk == null ? null : MemoryStore.find(getEntityId(), pk);
            if (stored != null) {
                model.setDataEntity(stored);
            }
            OperationResult result = new OperationResult();
            result.setSuccess(true);
            return result;
        }
        return OperationServiceHelper.executeOperate(operateKey, getEntityId(), new DynamicObject[]{data}, option);
    }

    @Override
    public void showTipNotification(String message) {
        notices.add(new Notice("tip", message));
    }

    @Override
    public void showErrorNotification(String message) {
        notices.add(new Notice("error", message));
    }

    @Override
    public void showSuccessNotification(String message) {
        notices.add(new Notice("success", message));
    }

    @Override
    public void showOperationResult(OperationResult result) {
        notices.add(new Notice("operationResult", result.getMessage()));
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        notices.add(new Notice("confirm", message));
    }

    /** Every message, notification and confirm shown on this view, in order. */
    public List<Notice> getNotices() {
        return notices;
    }

    @Override
    public void download(String url) {
        downloads.add(url);
    }

    public List<String> getDownloads() {
        return downloads;
    }

    @Override
    public void updateView() {
        updatedKeys.add("");
    }

    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    /** Keys refreshed on the client, in order ("" for the whole view). */
    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentActions.add(view.getPageId());
    }

    /** Page ids of the views whose actions were sent through this view, in order. */
    public List<String> getSentActions() {
        return sentActions;
    }

    /** Marks the view closed; it stays reachable by its page id for the rest of the round trip. */
    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.isAssignableFrom(ClientViewProxy.class) ? (T) clientViewProxy : null;
    }

    public ClientViewProxy getClientViewProxy() {
        return clientViewProxy;
    }
}
