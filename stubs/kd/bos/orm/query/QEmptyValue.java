// Stand-in for the platform's "empty value" filter operand (matches null, blank text and 0).
package kd.bos.orm.query;

import java.io.Serializable;

public final class QEmptyValue implements Serializable {
    private static final long serialVersionUID = 1L;
    private QEmptyValue() {
    }

    @Override
    public String toString() {
        return "''";
    }
}
