// Stand-in for the platform's container control: holds child controls by key.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();

    public Container(String key) {
        super(key);
    }

    public void addControls(List<? extends Control> controls) {
        for (Control control : controls) {
            control.setView(getView());
            items.add(control);
        }
    }

    public void deleteControls(String... keys) {
        List<String> gone = Arrays.asList(keys);
        items.removeIf(control -> gone.contains(control.getKey()));
    }

    public List<Control> getItems() {
        return items;
    }
}
