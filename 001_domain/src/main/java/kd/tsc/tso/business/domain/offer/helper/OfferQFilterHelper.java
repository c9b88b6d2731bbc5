package kd.tsc.tso.business.domain.offer.helper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * Filters of the offer list's filter columns and F7 selections.
 */
public class OfferQFilterHelper {

    private OfferQFilterHelper() {
    }

    /** The status records that are letter statuses. */
    public static QFilter getOfferLetterStatusFilter() {
        List<Long> ids = Arrays.stream(OfferLetterStatus.values()).filter(s -> s != OfferLetterStatus.NULL)
                .map(OfferLetterStatus::getCode).collect(Collectors.toList());
        return new QFilter("id", "in", ids);
    }

    /** The status records that are letter reply statuses. */
    public static QFilter getOfferReplyStatusFilter() {
        List<Long> ids = Arrays.stream(OfferLetterReplyStatus.values()).map(OfferLetterReplyStatus::getCode)
                .collect(Collectors.toList());
        return new QFilter("id", "in", ids);
    }

    /** The status records that are letter data statuses. */
    public static QFilter getOfferLetterDataStatusFilter() {
        List<Long> ids = Arrays.stream(OfferLetterDataStatus.values()).map(OfferLetterDataStatus::getCode)
                .collect(Collectors.toList());
        return new QFilter("id", "in", ids);
    }

    /** The companies that are the employing company of an undeleted offer. */
    public static QFilter getPeCompanyFilter() {
        List<Long> companyIds = Arrays.stream(OfferServiceHelper.getInstance().query("pecompany",
                new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()).toArray()))
                .map(offer -> offer.getLong("pecompany.id")).filter(id -> id != 0).distinct()
                .collect(Collectors.toList());
        return new QFilter("id", "in", companyIds);
    }

    /** The offers created by the current user. */
    public static QFilter mineCreateOfferFilter() {
        return new QFilter("creator", "=", RequestContext.get().getCurrUserId());
    }
}
