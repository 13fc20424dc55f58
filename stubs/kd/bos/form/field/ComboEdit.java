// Stand-in for the platform's combo field control: keeps its items.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {
    public ComboEdit(String key) {
        super(key);
    }

    public void setComboItems(List<ComboItem> items) {
        record("comboItems", new ArrayList<>(items));
    }
}
