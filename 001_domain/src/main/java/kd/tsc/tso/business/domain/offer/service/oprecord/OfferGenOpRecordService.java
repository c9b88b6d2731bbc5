/*
 * Writes one operation record per offer action. Most public methods build their text with
 * OfferOpRecordTexts from the current user's name, the operation name, the offer's recruiting
 * position name and the candidate's name; the acceptance text leaves out the user's name. Each
 * method hands its text to save, which stamps the record with the offer id, the current user and
 * the time. Records are saved one at a time through one shared helper on tsrbs_oprecord.
 */
package kd.tsc.tso.business.domain.offer.service.oprecord;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferOpRecordTexts;

/**
 * Writes the operation records of offers (tsrbs_oprecord, listed by tsrbs_oprecord_list with
 * entitytype tso_somk_offerbase and bizobj the offer id).
 */
public class OfferGenOpRecordService {

    /**
     * Written into every record's entitytype, so records of offers can be told apart from those of
     * other entities.
     */
    private static final String ENTITY_TYPE = "tso_somk_offerbase";

    private final HRBaseServiceHelper recordHelper = new HRBaseServiceHelper("tsrbs_oprecord");

    private OfferGenOpRecordService() {
    }

    private static class Instance {
        private static final OfferGenOpRecordService INSTANCE = new OfferGenOpRecordService();
    }

    public static OfferGenOpRecordService getInstance() {
        return Instance.INSTANCE;
    }

    /** One record per deleted offer. */
    public void genDeleteOfferOpRecord(List<DynamicObject> offers, String operateName) {
        // An empty list writes nothing; offers are saved one by one, not as a batch.
        offers.forEach(offer -> save(offer, operateName, OfferOpRecordTexts.deleteOffer(userName(), operateName,
                positionName(offer), offer.getString("candidatename"))));
    }

    /** A new offer was saved. */
    public void genNewOfferOpRecord(DynamicObject offer, String operateName) {
        // This text takes the operation name last, unlike the delete, edit and submit texts.
        save(offer, operateName, OfferOpRecordTexts.newOffer(userName(), positionName(offer), offer.getString("candidatename"), operateName));
    }

    /** A saved offer was edited. */
    public void genEditOfferOpRecord(DynamicObject offer, String operateName) {
        save(offer, operateName, OfferOpRecordTexts.editOffer(userName(), operateName, positionName(offer), offer.getString("candidatename")));
    }

    /** The offer was submitted. */
    public void genSubmitOfferOpRecord(DynamicObject offer, String operateName) {
        save(offer, operateName, OfferOpRecordTexts.submitOffer(userName(), operateName, positionName(offer), offer.getString("candidatename")));
    }

    /** The offer's approval bill was edited; the changed key fields are named when there are any. */
    public void genEditOfferBillOpRecord(DynamicObject offer, String operateName, List<String> keyWords) {
        // Null or empty keyWords gives the plain text. Otherwise the keywords are joined with "、",
        // so ["salary", "post"] becomes "salary、post".
        String content = keyWords == null || keyWords.isEmpty()
                ? OfferOpRecordTexts.editOfferBill(userName(), operateName, positionName(offer), offer.getString("candidatename"))
                : OfferOpRecordTexts.editOfferBillWithKeyWords(userName(), operateName, positionName(offer),
                offer.getString("candidatename"), String.join("、", keyWords));
        save(offer, operateName, content);
    }

    /** The offer's approval bill was submitted. */
    public void genSubmitOfferBillOpRecord(DynamicObject offer, String operateName) {
        save(offer, operateName, OfferOpRecordTexts.submitOfferBill(userName(), operateName, positionName(offer), offer.getString("candidatename")));
    }

    /** The candidate accepted the offer letter. */
    public void genAcceptOfferOpRecord(DynamicObject offer, String operateName) {
        // No user name goes into this text, yet the record's operator is still the current request
        // user.
        save(offer, operateName, OfferOpRecordTexts.acceptOffer(positionName(offer), offer.getString("candidatename"), operateName));
    }

    private void save(DynamicObject offer, String operateName, String content) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("tsrbs_oprecord");
        // The id comes from the ORM's id generator for tsrbs_oprecord before the record is saved.
        record.set("id", ORM.create().genLongId("tsrbs_oprecord"));
        record.set("entitytype", ENTITY_TYPE);
        record.set("bizobj", offer.getLong("id"));
        record.set("opname", operateName);
        record.set("content", content);
        record.set("operator", RequestContext.get().getCurrUserId());
        record.set("optime", new Date());
        recordHelper.saveOne(record);
    }

    private String userName() {
        return RequestContext.get().getUserName();
    }

    private String positionName(DynamicObject offer) {
        DynamicObject position = offer.getDynamicObject("recruposi");
        // An offer without a recruiting position gives an empty name rather than null in the text.
        return position == null ? "" : position.getString("name");
    }
}
