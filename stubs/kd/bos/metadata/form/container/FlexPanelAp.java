// Stand-in for the platform's flex panel metadata item: key, grow and width; makes its container control.
package kd.bos.metadata.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;

public class FlexPanelAp {
    private String key;
    private int grow;
    private LocaleString width;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    /** A container control for this panel, carrying its key. */
    public Container createControl() {
        Container container = new Container(key);
        container.getProperties().put("grow", grow);
        container.getProperties().put("width", width);
        return container;
    }
}
