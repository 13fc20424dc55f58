// Stand-in for the platform's entry grid: selected rows (none in-process) and per-column must-input flags.
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntryGrid extends Control {
    private final int[] selectRows = new int[0];
    private final Map<String, Boolean> mustInput = new LinkedHashMap<>();

    public EntryGrid(String key) {
        super(key);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void setMustInput(String fieldKey, boolean must) {
        mustInput.put(fieldKey, must);
        record("mustInput", mustInput);
    }
}
