// Stand-in for the host platform API: status a page is opened or shown in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW;
}
