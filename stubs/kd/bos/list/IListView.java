// Stand-in for the platform's list view interface: marks a form view that lists rows of a bill.
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
}
