// Stand-in for the platform's list view: lists the bills of one entity, with the rows a user selected;
// operations run on the selected bills.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.store.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListView(ListShowParameter parameter) {
        super(parameter, null);
    }

    public String getBillFormId() {
        ListShowParameter parameter = (ListShowParameter) getFormShowParameter();
        return parameter.getBillFormId() != null ? parameter.getBillFormId() : parameter.getFormId();
    }

    @Override
    public String getEntityId() {
        return getBillFormId();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The row in focus: the first selected row, or null when none is selected. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    public IListModel getListModel() {
        return () -> EntityMetadataCache.getDataEntityType(getBillFormId());
    }

    /** Runs the operation on the selected bills; "refresh" only re-reads, so it succeeds at once. */
    @Override
    protected OperationResult runOperation(String operateKey, OperateOption option) {
        if ("refresh".equals(operateKey)) {
            OperationResult result = new OperationResult();
            result.setSuccess(true);
            return result;
        }
        List<DynamicObject> bills = new ArrayList<>();
        for (ListSelectedRow row : selectedRows) {
            DynamicObject bill = MemoryStore.find(getBillFormId(), row.getPrimaryKeyValue());
            if (bill != null) {
                bills.add(bill);
            }
        }
        return OperationServiceHelper.executeOperate(operateKey, getBillFormId(), bills.toArray(new DynamicObject[0]), option);
    }
}
