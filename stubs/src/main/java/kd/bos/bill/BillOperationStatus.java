// Stand-in for the host platform API: status of a bill page.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW;
}
