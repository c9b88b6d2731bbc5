/*
 * Guards and completes the "getappfile" operation on an offer page. Before the operation runs, it
 * checks that the backing record still exists. A saved, non-copied offer is rejected if it is
 * soft-deleted, and a new offer needs an "appfile" custom parameter that points to an existing,
 * non-deleted application file. After a successful run, it opens the offer's linked application
 * file form, carrying over the audit number, the parent's app id and a source marker.
 */
package kd.tsc.tso.formplugin.web.offer.btnplugin;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tso.common.util.OfferShowParamUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

/**
 * @description <h1>从申请档案获取操作插件</h1>
 */
public class OfferBtnGetAppFilePlugin extends AbstractOfferButtonPlugin {

  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    Object source = args.getSource();
    // Operations other than the Donothing one keyed "getappfile" pass through here once the base
    // class has cached their name.
    if (!(source instanceof Donothing)) {
      return;
    }
    Donothing donothing = (Donothing) source;
    if (!HRStringUtils.equals(donothing.getOperateKey(), "getappfile")) {
      return;
    }
    // 复制生成的页面不校验原单是否已删除
    boolean isCopyFlag = isViewFromCopy();
    // A saved offer (not ADDNEW, nonzero id) is re-read from storage so that a deletion made
    // elsewhere is caught before the operation runs.
    if (getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW
        && getModel().getDataEntity().getLong("id") != 0L && !isCopyFlag) {
      DynamicObject offerDy =
          OfferServiceHelper.getInstance().queryOne(getModel().getDataEntity().getPkValue());

      // The isdelete flag marks a soft-deleted offer; cancelling leaves the user to exit and
      // create a new offer.
      if (offerDy.getBoolean("isdelete")) {
        getView().showTipNotification(
            ResManager.loadKDString("Offer数据不存在，请退出页面，重新创建Offer。", "OfferBtnGetAppFilePlugin_0",
                "tsc-tso-formplugin", new Object[] {}));
        args.setCancel(true);
      }
    } else if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
      // 先判断appfile参数是否存在
      Object appfileId = getView().getFormShowParameter().getCustomParam("appfile");
      // A missing parameter cancels the operation silently, without a tip.
      if (appfileId == null) {
        args.setCancel(true);
        return;
      }
      // 申请档案不存在时取消操作
      DynamicObject appfileDy = AppFileHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
      if (HRObjectUtils.isEmpty(appfileDy)) {
        args.setCancel(true);
        return;
      }
      if (appfileDy.getBoolean("isdelete")) {
        getView().showTipNotification(
            ResManager.loadKDString("候选人已删除，请刷新列表选择有效的候选人数据。", "OfferBtnGetAppFilePlugin_1",
                "tsc-tso-formplugin", new Object[] {}));
        args.setCancel(true);
      }
    }

  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    super.afterDoOperation(args);
    // The cast assumes every operation source reaching this plugin is a FormOperate.
    FormOperate source = (FormOperate) args.getSource();
    String operateKey = source.getOperateKey();
    if (HRStringUtils.equals("getappfile", operateKey)
        && args.getOperationResult().isSuccess()) {
      DynamicObject appFile = getModel().getDataEntity(true).getDynamicObject("appfile");
      // The parameter is built from the linked application file's id and this view's page id.
      FormShowParameter appFileParam =
          OfferShowParamUtils.getAppFileParam(appFile.getLong("id"), getView().getPageId());
      appFileParam.setCustomParam("offerauditno",getModel().getValue("offerauditno"));
      // 沿用父页面的AppId
      IFormView parentView = getView().getParentView();
      // Without a parent view, the app id from OfferShowParamUtils is kept.
      if(parentView != null){
        appFileParam.setAppId(parentView.getFormShowParameter().getAppId());
      }

      // 从申请档案页面进入时，标记来源为创建Offer页面
      if (HRStringUtils.equals(
          (String) getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
        // Rewriting the marker lets the opened application file page know it was reached from
        // offer creation, not directly.
        appFileParam.setCustomParam("fromPage", "createOfferPage");
      }

      getView().showForm(appFileParam);
    }
  }

  /**
   * @description 判断当前页面是否由复制生成
   */
  private boolean isViewFromCopy() {
    return OfferCopyService.getInstance().isViewFromCopy(getView());

  }
}
