package kd.sdk.tsc.tso.extpoint;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;

/**
 * Host platform stand-in: the extension point for an extra permission filter of the offer list.
 */
public interface OfferListService {

    QFilter getPermFilter(SetFilterEvent event);
}
