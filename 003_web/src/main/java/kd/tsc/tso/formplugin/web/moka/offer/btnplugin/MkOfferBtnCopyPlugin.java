/*
 * Guards the copy operation on an offer list. beforeDoOperation ignores any operation that is not
 * a Copy with key "copy". It rejects use outside a list view, then runs validateData. validateData
 * checks, in order, that only one row is selected, that the candidate's application file is in
 * process, that the offer is discarded or termination-applied, and that the candidate has no valid
 * offer. Each failed check shows a tip and cancels the operation, and later checks are skipped.
 * When the offer info page closes with action id "offerInfoPageClose", the list is refreshed.
 */
package kd.tsc.tso.formplugin.web.moka.offer.btnplugin;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.Copy;
import kd.bos.list.IListView;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

/**
 * Offer-复制
 */
public class MkOfferBtnCopyPlugin extends AbstractOfferButtonPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        Object source = beforeDoOperationEventArgs.getSource();
        // Operations other than copy pass through without any of the checks below.
        if (!checkIsCopyButton(source)) {
            return;
        }
        //复制也是只行列表
        if (!(this.getView() instanceof IListView)) {
            // The validation below casts the view to IListView, so any other view is stopped here
            // before that cast.
            this.getView().showTipNotification("only in list");
            beforeDoOperationEventArgs.setCancel(true);
            return;
        }
        //操作校验
        validateData(beforeDoOperationEventArgs);

    }

    /**
     * 复制逻辑校验
     */
    private void validateData(BeforeDoOperationEventArgs args) {
        //只能复制单个Offer
        IListView listView = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // Only a selection of more than one row is rejected here. The following lines read the
        // list's current selected row.
        if (selectedRows.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("只能对单个Offer进行复制。", "OfferBtnCopyPlugin_0",
                    "tsc-tso-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        // The row's primary key is converted through its string form into a Long offer id.
        Long currentOfferId = Long.parseLong(listView.getCurrentSelectedRowInfo().getPrimaryKeyValue().toString());
        // Loads the full offer so that its application file and status can be checked.
        DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOne(currentOfferId);
        //校验候选人所在的流程状态
        if (!OfferUtils.checkAppFileInProcess(offerInfo.getDynamicObject("appfile"))) {
            this.getView().showTipNotification(ResManager.loadKDString("只能对流程中的候选人进行复制。", "OfferBtnCopyPlugin_3",
                    "tsc-tso-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        // Copying is allowed only for the two closed states ALR_DISCARD and APPLY_TERM. Any other
        // status, for example an offer still pending, cancels the copy.
        OfferStatus offerStatus = OfferStatusUtil.getOfferStatus(offerInfo);
        //只能对已废弃/申请终止的Offer进行复制
        if (offerStatus != OfferStatus.ALR_DISCARD && offerStatus != OfferStatus.APPLY_TERM) {
            this.getView().showTipNotification(ResManager.loadKDString("只能对Offer状态为已废弃/申请终止的Offer进行复制。", "OfferBtnCopyPlugin_5",
                    "tsc-tso-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        DynamicObject appFile = offerInfo.getDynamicObject("appfile");
        // Asks for valid offers of this candidate's application file only. One result is enough to
        // block the copy.
        DynamicObject[] validOffers = OfferServiceHelper.getInstance().getValidDynamicObjectByAppIdList(Collections.singletonList(appFile.getLong("id")));
        if (validOffers.length > 0) {
            this.getView().showTipNotification(ResManager.loadKDString("候选人已存在有效的Offer或入职协同单据。", "OfferBtnCopyPlugin_4",
                    "tsc-tso-formplugin", new Object[0]));
            // This is the last check, so the method ends here without a return.
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Only delegates to the base class. The copy adds no post-processing here.
        super.afterDoOperation(args);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Reloads the list after the offer info page closes, so the new copy appears. Other close
        // actions leave the list as it is.
        if (closedCallBackEvent.getActionId().equals("offerInfoPageClose")) {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 是否是复制按钮
     */
    private boolean checkIsCopyButton(Object source) {
        // Both the operation type and the operate key must match. A Copy bound to another key is
        // not treated as this button.
        if (!(source instanceof Copy)) return false;
        Copy copy = (Copy)source;
        if (!copy.getOperateKey().equals("copy")) return false;
        return true;
    }
}
