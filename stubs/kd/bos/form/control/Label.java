// Stand-in for the platform's label control: keeps its text.
package kd.bos.form.control;

public class Label extends Control {
    public Label(String key) {
        super(key);
    }

    public void setText(String text) {
        record("text", text);
    }
}
