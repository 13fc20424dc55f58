// Stand-in for a print template's metadata: its pages of controls.
package kd.bos.print.api.metedata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.api.metedata.control.Control;

public class PrintMetadata implements Serializable {

    private List<List<Control>> pages = new ArrayList<>();

    public List<List<Control>> getPages() { return pages; }
}
