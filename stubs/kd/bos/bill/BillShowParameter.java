// Stand-in for the platform class kd.bos.bill.BillShowParameter: show parameter of a bill.
package kd.bos.bill;

import kd.bos.base.BaseShowParameter;

/**
 * Opens a bill.
 */
public class BillShowParameter extends BaseShowParameter {
}
