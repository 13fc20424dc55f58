// Stand-in for the platform's rich text editor control: keeps its text.
package kd.bos.form.control;

public class RichTextEditor extends Control {
    public RichTextEditor(String key) {
        super(key);
    }

    public String getText() {
        return (String) getProperties().get("text");
    }

    public void setText(String text) {
        record("text", text);
    }
}
