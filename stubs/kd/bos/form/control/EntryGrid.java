// Stand-in for the platform's entry grid: the rows the user selected and per-column must-input flags.
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    private final Map<String, Boolean> mustInput = new LinkedHashMap<>();

    public EntryGrid(String key) {
        super(key);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** Selects the rows of the given indexes, as the user does on the client. */
    public void selectRows(int... rows) {
        selectRows = rows.clone();
    }

    public void setMustInput(String fieldKey, boolean must) {
        mustInput.put(fieldKey, must);
        record("mustInput", mustInput);
    }
}
