// Stand-in for the platform's form control: a keyed control bound to its view, recording what was set on it.
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class Control {
    private final String key;
    private IFormView view;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    /** What was set on this control, by property name (visible, text, mustInput, ...). */
    public Map<String, Object> getProperties() {
        return properties;
    }

    protected void record(String name, Object value) {
        properties.put(name, value);
    }
}
