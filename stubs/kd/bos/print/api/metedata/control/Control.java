// Stand-in for a print template's control (plain data).
package kd.bos.print.api.metedata.control;

import java.io.Serializable;

public class Control implements Serializable {
}
