// Stand-in for the platform's basedata show parameter: a bill show parameter for basedata forms.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
