// Stand-in for the platform's field edit control: records must-input and enable.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public FieldEdit(String key) {
        super(key);
    }

    public void setMustInput(boolean mustInput) {
        record("mustInput", mustInput);
    }
}
