/*
 * Guards and runs the "edit" operation on an offer form. Before a Donothing edit, it reloads the
 * offer by primary key and cancels with a tip when the offer is flagged deleted; for salary type
 * "2" it cancels with an error when the salary permission check returns a message. After a
 * successful edit it asks the edit service whether editing may proceed on the current data, and
 * either shows the reason it may not or executes the service against the view.
 */
package kd.tsc.tso.formplugin.web.offer.base;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.btnservice.edit.OfferEditBaseInfoService;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

import org.apache.commons.lang3.tuple.Pair;

public class OfferBaseBtnEditPlugin extends AbstractOfferButtonPlugin {

    /**
     * A single instance from getInstance serves both the check and the execution after the edit.
     */
    private OfferEditBaseInfoService editService = OfferEditBaseInfoService.getInstance();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        Object source = beforeDoOperationEventArgs.getSource();
        // Only Donothing operations keyed "edit" are checked here; others go on with just the base
        // class handling.
        if (!(source instanceof Donothing)) {
            return;
        }
        Donothing donothing = (Donothing) source;
        if (!HRStringUtils.equals(donothing.getOperateKey(), "edit")) {
            return;
        }
        //是否删除标识判断
        DynamicObject offerDy =  OfferServiceHelper.getInstance().queryOne(getModel().getDataEntity().getPkValue());
        if(offerDy.getBoolean("isdelete")){
            this.getView().showTipNotification(ResManager.loadKDString("Offer数据不存在，请退出页面，重新创建Offer。",
                    "OfferBaseBtnEditPlugin_0", "tsc-tso-formplugin", new Object[0]));
            beforeDoOperationEventArgs.setCancel(true);
            return;
        }else{
            if("2".equals(offerDy.getString("salarytype"))){
                OfferSalaryService offerSalaryService = new OfferSalaryService();
                // A non-empty message means the permission check under tso_somk_waitofferbase
                // failed; an empty one lets the edit continue.
                String verifyHasPermMsg = offerSalaryService.verifyHasPerm(offerDy.getLong("id"), "tso_somk_waitofferbase");
                if(!HRStringUtils.isEmpty(verifyHasPermMsg)) {
                    this.getView().showErrorNotification(verifyHasPermMsg);
                    beforeDoOperationEventArgs.setCancel(true);
                }
            }

        }
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if (HRStringUtils.equals(args.getOperateKey(), "edit") && args.getOperationResult().isSuccess() ) {
            // The left value says whether editing may run; the right is the text shown when it may
            // not.
            Pair<Boolean, String> pair = this.editService.canExecute(getModel().getDataEntity(true));
            if (!pair.getLeft()) {
                this.getView().showTipNotification(pair.getRight());
                return;
            }

            this.editService.execute(this.getView());
        }
    }
}
