package kd.tsc.tso.business.domain.offer.service.paramconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The offer settings (tso_offerparamconfig, one record).
 */
public class OfferParamConfigService {

    private static final OfferParamConfigService INSTANCE = new OfferParamConfigService();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tso_offerparamconfig");

    private OfferParamConfigService() {
    }

    public static OfferParamConfigService getInstance() {
        return INSTANCE;
    }

    /**
     * Whether a letter is invalidated in the given case: "refuseoffer" (refused), "noreplayouttime"
     * (not replied by the last reply date), "outvalidtime" (not replied within its validity).
     */
    public boolean getInvalidConfig(String key) {
        DynamicObject config = config();
        return config != null && config.getBoolean(key);
    }

    /** How many days from today the latest reply date may be set. */
    public int getLastReplyTimeConfig() {
        DynamicObject config = config();
        return config == null ? 0 : config.getInt("lastreplydays");
    }

    /** Whether an invalid letter may take effect again. */
    public boolean getOfferLetterCanTurnValidConfig() {
        DynamicObject config = config();
        return config != null && config.getBoolean("canturnvalid");
    }

    /** Where an offer's salary is held: "1" in the offer itself, "2" in the external salary module. */
    public String getSalaryDetType() {
        DynamicObject config = config();
        return config == null ? null : config.getString("salarydettype");
    }

    /** How the letter goes out: "1" as a link, "2" as an attachment published on site. */
    public String getOfferLetterSendType() {
        DynamicObject config = config();
        return config == null ? null : config.getString("sendtype");
    }

    /** How the candidate logs in to the letter: "1" fixed password, "2" SMS code. */
    public String getLoginType() {
        DynamicObject config = config();
        return config == null ? null : config.getString("logintype");
    }

    /** 1 when a change of a letter's validity needs approval. */
    public int getOfferLetterApprovalConfig() {
        DynamicObject config = config();
        return config == null ? 0 : config.getInt("letteraudit");
    }

    private DynamicObject config() {
        return helper.queryOne((QFilter[]) null);
    }
}
