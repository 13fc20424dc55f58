// Stand-in for the SDK's Word-export parameter: one template variable (key, value kind, value, bold) of a standard document.
package kd.sdk.sihc.soebs.common;

import java.io.Serializable;

public class WordDownParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Variable name in the template. */
    private String key;
    /** Kind of value as the mappings set it ("1" text, "3" list). */
    private String type;
    private Object value;
    /** Whether the value is written in bold. */
    private boolean bold;

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }
}
