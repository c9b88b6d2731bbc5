package kd.bos.bill;

/**
 * Host platform stand-in: the status a bill is opened in.
 */
public enum BillOperationStatus {

    ADDNEW,
    EDIT,
    VIEW
}
