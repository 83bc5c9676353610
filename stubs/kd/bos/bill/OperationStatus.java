// Stand-in for the platform class kd.bos.bill.OperationStatus: the status a page is opened in.
package kd.bos.bill;

/**
 * The status a page is opened in.
 */
public enum OperationStatus {
    ADDNEW(0), EDIT(1), VIEW(2);

    private final int value;

    OperationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
