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

    private DynamicObject config() {
        return helper.queryOne((QFilter[]) null);
    }
}
