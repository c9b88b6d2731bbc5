package kd.bos.form.field;

import java.util.Date;

import kd.bos.entity.Tips;
import kd.bos.form.control.Control;

/**
 * Host platform stand-in: a date field's control with its selectable range and tips.
 */
public class DateEdit extends Control {

    public void setMinDate(Date date) {
        getState().put("minDate", date);
    }

    public void setMaxDate(Date date) {
        getState().put("maxDate", date);
    }

    public void addTips(Tips tips) {
        getState().put("tips", tips.getContent() == null ? null : tips.getContent().getLocaleValue());
    }
}
