// Stand-in for a print template's text control: shown text, bound field and bound text.
package kd.bos.print.api.metedata.control;

import kd.bos.dataentity.entity.LocaleString;

public class Text extends Control {

    private String viewText;
    private String bindField;
    private LocaleString bindText = new LocaleString();

    public Text(String viewText, String bindField, LocaleString bindText) {
        this.viewText = viewText;
        this.bindField = bindField;
        this.bindText = bindText == null ? new LocaleString() : bindText;
    }

    public String getViewText() { return viewText; }
    public String getBindField() { return bindField; }
    public LocaleString getBindText() { return bindText; }
}
