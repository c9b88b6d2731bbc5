package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/**
 * Host platform stand-in: shows a bill form, for a record by its primary key.
 */
public class BillShowParameter extends FormShowParameter {

    private Object pkId;
    private BillOperationStatus billStatus;

    @SuppressWarnings("unchecked")
    public <T> T getPkId() {
        return (T) pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
        setStatus(OperationStatus.valueOf(billStatus.name()));
    }
}
