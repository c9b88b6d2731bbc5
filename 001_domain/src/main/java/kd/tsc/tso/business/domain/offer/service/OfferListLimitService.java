package kd.tsc.tso.business.domain.offer.service;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.sdk.tsc.tso.extpoint.OfferListService;

/**
 * Default implementation of the offer list's permission-filter extension point: no extra filter.
 */
public class OfferListLimitService implements OfferListService {

    @Override
    public QFilter getPermFilter(SetFilterEvent event) {
        return null;
    }
}
