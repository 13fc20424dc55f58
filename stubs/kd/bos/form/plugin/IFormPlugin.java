// Stand-in for the platform's form plug-in interface: bound to a view, hears its operations.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public interface IFormPlugin {
    void setView(IFormView view);

    default void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    default void afterDoOperation(AfterDoOperationEventArgs args) {
    }
}
