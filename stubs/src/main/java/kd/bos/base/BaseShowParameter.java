package kd.bos.base;

import kd.bos.bill.BillShowParameter;

/**
 * Host platform stand-in: shows a base-data form.
 */
public class BaseShowParameter extends BillShowParameter {

    private boolean hasRight;

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }
}
