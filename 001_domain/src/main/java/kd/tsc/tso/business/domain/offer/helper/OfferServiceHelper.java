package kd.tsc.tso.business.domain.offer.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * Data access to offers (tso_somk_offerbase).
 */
public class OfferServiceHelper extends HRBaseServiceHelper {

    private static final OfferServiceHelper INSTANCE = new OfferServiceHelper();

    private OfferServiceHelper() {
        super("tso_somk_offerbase");
    }

    public static OfferServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The offer with the given fields, or null. */
    public DynamicObject queryOfferInfoById(String selectProps, long offerId) {
        return queryOne(selectProps, new QFilter("id", "=", offerId).toArray());
    }

    /** The whole offer, or null. */
    public DynamicObject getOfferById(Long offerId) {
        return queryOne(offerId);
    }

    public DynamicObject[] queryOfferByIdList(List<Long> offerIds, String selectProps) {
        return query(selectProps, new QFilter("id", "in", offerIds).toArray());
    }

    /** The offer whose approval number is the given approval bill number, or null. */
    public DynamicObject queryOfferInfoByAuditNo(String selectProps, String auditNo) {
        return queryOne(selectProps, new QFilter("offerauditno", "=", auditNo).toArray());
    }

    /** The application file of the offer, or null. */
    public DynamicObject queryAppFileByOfferId(Long offerId) {
        DynamicObject offer = queryOne(offerId);
        return offer == null ? null : offer.getDynamicObject("appfile");
    }

    /**
     * The offers and onboarding bills that keep the candidates of these application files from getting a new
     * offer: undeleted offers not discarded or terminated, and undeleted onboarding bills with a status.
     */
    public DynamicObject[] getValidDynamicObjectByAppIdList(List<Long> appFileIds) {
        List<DynamicObject> valid = new ArrayList<>();
        QFilter offerFilter = new QFilter("appfile", "in", appFileIds)
                .and("isdelete", "=", DeleteEnum.NO_DELETE.getCode())
                .and("status", "not in", Arrays.asList(OfferStatus.ALR_DISCARD.getCode(), OfferStatus.APPLY_TERM.getCode()));
        valid.addAll(Arrays.asList(loadDynamicObjectArray(offerFilter.toArray())));
        QFilter inductionFilter = new QFilter("appfile", "in", appFileIds)
                .and("isdelete", "=", DeleteEnum.NO_DELETE.getCode())
                .and("inductionstatus", "is not null", null);
        valid.addAll(Arrays.asList(new HRBaseServiceHelper("tso_inductioninfo").loadDynamicObjectArray(inductionFilter.toArray())));
        return valid.toArray(new DynamicObject[0]);
    }

    /**
     * The letter template of the current user's latest other offer of the same business unit and recruitment
     * scene, or null.
     */
    public DynamicObject getLastOfferTemplate(DynamicObject offer) {
        QFilter filter = new QFilter("creator", "=", RequestContext.get().getCurrUserId())
                .and("isdelete", "=", DeleteEnum.NO_DELETE.getCode())
                .and("id", "!=", offer.getLong("id"))
                .and("busunit", "=", offer.getLong("busunit.id"))
                .and("recruscene", "=", offer.getLong("recruscene.id"))
                .and("template", "is not null", null);
        DynamicObject last = queryOne("template", filter.toArray(), "modifytime desc");
        return last == null ? null : last.getDynamicObject("template");
    }

    /** The enabled employment relation types mapped to a labour relation type class. */
    public DynamicObject[] getMappingEmpRelationType(long laborRelTypeClsId) {
        QFilter filter = new QFilter("laborreltypecls", "=", laborRelTypeClsId).and("enable", "=", "1");
        return new HRBaseServiceHelper("hbss_emprelationtype").loadDynamicObjectArray(filter.toArray());
    }

    /**
     * For each application file of the offers being deleted, its other undeleted offers, newest first.
     */
    public Map<Long, List<DynamicObject>> checkHasOldOfferWhenDelete(DynamicObject[] offers) {
        List<Long> deletingIds = Arrays.stream(offers).map(offer -> offer.getLong("id")).collect(Collectors.toList());
        List<Long> appFileIds = Arrays.stream(offers).map(offer -> offer.getLong("appfile.id")).distinct()
                .collect(Collectors.toList());
        QFilter filter = new QFilter("appfile", "in", appFileIds)
                .and("isdelete", "=", DeleteEnum.NO_DELETE.getCode())
                .and("id", "not in", deletingIds);
        DynamicObject[] others = query("id,appfile,status,offerletter", filter.toArray());
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>();
        Arrays.stream(others).sorted((a, b) -> Long.compare(b.getLong("id"), a.getLong("id")))
                .forEach(other -> result.computeIfAbsent(other.getLong("appfile.id"), k -> new ArrayList<>()).add(other));
        return result;
    }

    /** Saves offers flagged deleted. */
    public void updateOffer(DynamicObject[] offers) {
        update(offers);
    }
}
