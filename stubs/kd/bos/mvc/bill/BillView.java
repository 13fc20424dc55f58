// Stand-in for the platform's bill view: a form view over one bill of the store.
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {
    public BillView(FormShowParameter parameter, DynamicObject bill) {
        super(parameter, bill);
    }
}
