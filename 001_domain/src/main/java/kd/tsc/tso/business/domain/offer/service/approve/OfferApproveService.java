package kd.tsc.tso.business.domain.offer.service.approve;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.OperationStatus;
import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * Offer approval: whether it is required, and the approval bill's link to its offer.
 */
public class OfferApproveService {

    /** Bill properties that belong to the bill itself and are not copied into the offer. */
    private static final Set<String> BILL_OWN_PROPERTIES = new HashSet<>(Arrays.asList("id", "billno", "billstatus",
            "deletestatus", "enable", "applycontent", "entryentity", "name", "number", "offerabandondesc", "workage",
            "creator", "createtime", "modifier", "modifytime"));

    /** Tab key → the form it shows for the offer's application file. */
    private static final String[][] RESUME_TABS = {{"taboriginrsmtab", "tsrsc_appfile_viewmabr"},
            {"tabapprsmtab", "tsrsc_appfile_viewmabr"}, {"tabsrscarfmrsm", "tsrsc_appfile_viewmabr"},
            {"tabevaltab", "tsrsc_appfile_viewmabr"}};

    public enum Singleton {
        INSTANCE;

        private final OfferApproveService instance = new OfferApproveService();

        public OfferApproveService getInstance() {
            return instance;
        }
    }

    private OfferApproveService() {
    }

    /** Whether the offer settings (tso_offerparamconfig) require an approval of submitted offers. */
    public boolean isNeedApprove() {
        DynamicObject config = new HRBaseServiceHelper("tso_offerparamconfig").queryOne((QFilter[]) null);
        return config != null && config.getBoolean("offerapproval");
    }

    /** Copies the bill's values into the same-named properties of the offer, in place; returns (bill, offer). */
    public Pair<DynamicObject, DynamicObject> copyDynamicObject(AbstractFormPlugin plugin, DynamicObject bill, DynamicObject offer) {
        for (IDataEntityProperty property : bill.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (BILL_OWN_PROPERTIES.contains(name) || !OfferUtils.checkHasProperty(offer, name)) {
                continue;
            }
            Object value = bill.get(name);
            if (value instanceof DynamicObjectCollection) {
                continue;
            }
            offer.set(name, value);
        }
        return Pair.of(bill, offer);
    }

    /**
     * Shows the tabs the map marks true and hides the others, and opens the content of each shown
     * tab for the offer's application file in app appId (the letter tab shows the letter preview).
     */
    public void showTabContant(DynamicObject offer, Map<String, Boolean> tabBtnMap, AbstractFormPlugin plugin, String appId) {
        tabBtnMap.forEach((tabKey, show) -> plugin.getView().setVisible(Boolean.TRUE.equals(show), tabKey));
        long appFileId = offer.getLong("appfile.id");
        for (String[] tab : RESUME_TABS) {
            if (!Boolean.TRUE.equals(tabBtnMap.get(tab[0])) || appFileId == 0) {
                continue;
            }
            BaseShowParameter parameter = new BaseShowParameter();
            parameter.setFormId(tab[1]);
            parameter.setPkId(appFileId);
            parameter.setAppId(appId);
            parameter.setStatus(OperationStatus.VIEW);
            parameter.setCustomParam("isHideAllBtn", true);
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey(tab[0]);
            plugin.getView().showForm(parameter);
        }
        if (Boolean.TRUE.equals(tabBtnMap.get("tabofferletter"))) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("tso_offerletter_preview");
            parameter.setCustomParam("offerid", offer.getLong("id"));
            // The preview form renders this template content with the offer's values.
            parameter.setCustomParam("content", offer.getString("templatecontent_tag"));
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey("tabofferletter");
            plugin.getView().showForm(parameter);
        }
    }
}
