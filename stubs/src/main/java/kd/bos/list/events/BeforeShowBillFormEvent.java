package kd.bos.list.events;

import kd.bos.bill.BillShowParameter;

/**
 * Host platform stand-in: a list is about to open one of its records.
 */
public class BeforeShowBillFormEvent {

    private final BillShowParameter parameter;

    public BeforeShowBillFormEvent(BillShowParameter parameter) {
        this.parameter = parameter;
    }

    public BillShowParameter getParameter() {
        return parameter;
    }
}
