/*
 * Switches an onboarding bill page into edit mode when the user may modify bills of the bill's
 * business unit and can take the bill's edit lock. On success the bill's stored field switches are
 * read from tso_offerfieswit, cached in the page under the key that InductionFieldEditSwitchHelper
 * later writes back from, and applied to the controls before the page refreshes.
 */
package kd.tsc.tso.business.domain.induction.service.info.btn;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferFieldEnableService;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Puts an onboarding bill page into edit: permission, edit lock, edit status and field switches.
 */
public class InductionEditBaseInfoService {

    private static final String ENTITY = "tso_inductioninfo";

    private static final String FIELD_SWITCH_CACHE_KEY = "fieldSwitchCacheKey";

    private InductionEditBaseInfoService() {
    }

    private static class Instance {
        private static final InductionEditBaseInfoService INSTANCE = new InductionEditBaseInfoService();
    }

    public static InductionEditBaseInfoService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Without the modify permission, or while another user holds the bill's edit lock, only a tip
     * is shown. Otherwise the lock is taken, the page switches to EDIT with the bill's stored field
     * switches cached and applied, and it is refreshed.
     */
    public void execute(IFormView view) {
        DynamicObject induction = view.getModel().getDataEntity(true);
        long inductionId = induction.getLong("id");
        if (!OfferPermService.getInstance().verifyHasPerm("modify", ENTITY, induction.getLong("busunit.id"))) {
            view.showTipNotification(InductionOpMultiLangConstants.noPermitEditOffer());
            return;
        }
        // require tests and takes the lock in one call; when it fails, the holder is looked up
        // only to name them in the tip, falling back to the user id when no user record exists.
        if (!MutexHelper.require(ENTITY, inductionId, "modify")) {
            Long holder = MutexHelper.getHolder(ENTITY, inductionId);
            DynamicObject user = new HRBaseServiceHelper("bos_user").queryOne(holder);
            view.showTipNotification(MessageFormat.format(OfferMultilingualConstants.offerIsEditing(),
                    user == null ? String.valueOf(holder) : user.getString("name")));
            return;
        }
        view.getFormShowParameter().setStatus(OperationStatus.EDIT);
        // Clearing the cached switches first means a bill without a switch record keeps nothing
        // from an earlier edit in the page cache, so the later write-back finds it empty and saves
        // nothing.
        view.getPageCache().put(FIELD_SWITCH_CACHE_KEY, null);
        DynamicObject fieldSwitch = new HRBaseServiceHelper("tso_offerfieswit").loadDynamicObject(
                new QFilter("offer", "=", inductionId), new QFilter("pagekey", "=", ENTITY));
        if (fieldSwitch != null) {
            String fieldSwitchJson = fieldSwitch.getString("displaycontrol");
            view.getPageCache().put(FIELD_SWITCH_CACHE_KEY, fieldSwitchJson);
            // The stored JSON is split into fields to enable (left) and fields to disable (right),
            // and each list is then applied to the page controls.
            Pair<List<String>, List<String>> fields = OfferFieldEnableService.getInstance()
                    .partJsonByEnable(JSONObject.parseObject(fieldSwitchJson));
            view.setEnable(Boolean.TRUE, fields.getLeft().toArray(new String[0]));
            view.setEnable(Boolean.FALSE, fields.getRight().toArray(new String[0]));
        }
        // The refresh is the last step, after the status and the enable states are set.
        view.invokeOperation("refresh");
    }
}
