/*
 * Base for validators that run an extra check before an offer operation proceeds on a form. The
 * three-argument doValidator filters on the operation key and then hands off to the subclass's
 * two-argument doValidator. The helpers report failures either as a single tip or as a summary
 * dialog whose counts come from the offers selected in the parent view.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.EntityOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.util.StringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

public abstract class AbstractSecondValidator implements SecondValidatorInterface {

    /**
     * Does nothing when opKey is empty or differs from the clicked operation's key. The cast
     * assumes the event source is an EntityOperate.
     */
    @Override
    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent, String opKey){
        if (StringUtils.isEmpty(opKey)){
            return;
        }
        EntityOperate entityOperate = (EntityOperate)clickEvent.getSource();
        if (!opKey.equals(entityOperate.getOperateKey())){
            return;
        }
        doValidator(formView,clickEvent);
    }

    /**
     * Failures are grouped by reason: more than one distinct reason opens the result dialog,
     * otherwise only the first failure's message is shown. For example, three failures sharing one
     * reason give a single tip with the first message.
     */
    public void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult, IFormView formView) {
        // 展示失败处理结果
        List<VerifyOfferFailedInfo> verifyOfferFailedInfos = offerVerifyResult.getFailInfos();
        Map<String, List<VerifyOfferFailedInfo>> groupByInfo = verifyOfferFailedInfos.stream()
                .collect(Collectors.groupingBy(VerifyOfferFailedInfo::getFailedReason));
        if (groupByInfo.size() > 1) {
            showBosOperateResultForm(verifyOfferFailedInfos,formView);
            return;
        }
        VerifyOfferFailedInfo verifyOfferFailedInfo = verifyOfferFailedInfos.get(0);
        formView.showTipNotification(verifyOfferFailedInfo.getFailedMsg());
    }

    /**
     * 操作结果弹窗形式展示
     */
    protected void showBosOperateResultForm(List<VerifyOfferFailedInfo> verifyOfferFailedInfos,IFormView formView){
        // Success count is selected offers minus failures; with 5 selected and 2 failed the title
        // reads total 5, success 3, failure 2. Each error line is prefixed with the bill number.
        int allOfferNum = getSelectedOfferIdList(formView).size();
        int failOfferNum = verifyOfferFailedInfos.size();
        int succOfferNum = allOfferNum - failOfferNum;
        String titleMsg = String.format(ResManager.loadKDString("共%s条数据，成功%s条，失败%s条","OfferAbstractButtonPlugin_0","tsc-tso-formplugin", new Object[0]),allOfferNum,succOfferNum,failOfferNum);
        List<String> errorMsgs = new ArrayList<>(verifyOfferFailedInfos.size());
        verifyOfferFailedInfos.stream().forEach(verifyOfferFailedInfo -> {
            errorMsgs.add(verifyOfferFailedInfo.getBillNo()+":"+verifyOfferFailedInfo.getFailedMsg());
        });
        FormShowParameter bosOperationResultParam = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMsg, errorMsgs, true);
        formView.showForm(bosOperationResultParam);
    }

    /**
     * 获取选中的offerId集合
     */
    protected List<Long> getSelectedOfferIdList(IFormView formView){
        List<Long> offerIds = new ArrayList<>();
        FormShowParameter formShowParameter = formView.getParentView().getFormShowParameter();
        if (formShowParameter instanceof BillShowParameter) {
            BillShowParameter offerParameter = (BillShowParameter)formShowParameter;
            Object pkId = offerParameter.getPkId();
            if (Objects.nonNull(pkId)){
                offerIds.add(Long.valueOf(pkId.toString()));
            }
        } else if (formShowParameter instanceof ListShowParameter) {
            IListView view = (IListView) formView.getParentView();
            ListSelectedRowCollection selectedRows = view.getSelectedRows();
            selectedRows.forEach(row->{
                offerIds.add((Long)row.getPrimaryKeyValue());
            });
        }else{
            Optional.ofNullable(formView.getParentView().getModel().getValue("offerid")).ifPresent(offerId->{
                offerIds.add(Long.parseLong(offerId.toString()));
            });
        }
        return offerIds;
    }
}
