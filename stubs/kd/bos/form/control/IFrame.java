// Stand-in for the platform's inline frame control: keeps its source url.
package kd.bos.form.control;

public class IFrame extends Control {
    public IFrame(String key) {
        super(key);
    }

    public void setSrc(String src) {
        record("src", src);
    }
}
