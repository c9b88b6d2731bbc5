package kd.bos.form.field;

import kd.bos.entity.Tips;

/**
 * Host platform stand-in: an amount field's control.
 */
public class AmountEdit extends DecimalEdit {

    public void addTips(Tips tips) {
        getState().put("tips", tips.getContent() == null ? null : tips.getContent().getLocaleValue());
    }
}
