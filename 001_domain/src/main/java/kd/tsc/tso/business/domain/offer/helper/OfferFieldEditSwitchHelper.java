package kd.tsc.tso.business.domain.offer.helper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The field enable switches of offers (tso_offerfieswit, page key tso_somk_offerbase).
 */
public class OfferFieldEditSwitchHelper {

    public static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tso_offerfieswit");

    private static final String PAGE_KEY = "tso_somk_offerbase";

    private static final String CACHE_KEY = "fieldSwitchCacheKey";

    private static final OfferFieldEditSwitchHelper INSTANCE = new OfferFieldEditSwitchHelper();

    private OfferFieldEditSwitchHelper() {
    }

    public static OfferFieldEditSwitchHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the page's current switch state (page cache fieldSwitchCacheKey, or that of the embedded offer page)
     * as the offer's switches; nothing when the page holds none.
     */
    public void updateFieldSwitch(IFormView view, long offerId) {
        String json = view.getPageCache().get(CACHE_KEY);
        String offerPageId = view.getPageCache().get("offerInfoPageId");
        if (json == null && offerPageId != null && view.getView(offerPageId) != null) {
            json = view.getView(offerPageId).getPageCache().get(CACHE_KEY);
        }
        if (json == null) {
            return;
        }
        DynamicObject fieldSwitch = queryFieldSwitch(offerId);
        if (fieldSwitch == null) {
            fieldSwitch = BusinessDataServiceHelper.newDynamicObject("tso_offerfieswit");
            fieldSwitch.set("offer", offerId);
            fieldSwitch.set("pagekey", PAGE_KEY);
        }
        fieldSwitch.set("displaycontrol", json);
        HELPER.saveOne(fieldSwitch);
    }

    /** The offer's stored switches, or null when it has none. */
    public JSONObject queryFieldEnableJsonByOfferId(Long offerId) {
        DynamicObject fieldSwitch = queryFieldSwitch(offerId);
        return fieldSwitch == null ? null : JSONObject.parseObject(fieldSwitch.getString("displaycontrol"));
    }

    private static DynamicObject queryFieldSwitch(long offerId) {
        return HELPER.queryOne("offer,pagekey,displaycontrol",
                new QFilter("offer", "=", offerId).and("pagekey", "=", PAGE_KEY).toArray());
    }
}
