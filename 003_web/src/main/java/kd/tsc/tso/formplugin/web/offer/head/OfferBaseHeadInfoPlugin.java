/*
 * Fills the offer page header once data is bound. When the page was opened from the candidate file
 * page it builds a new header with a code-rule number, the current time, pre-apply status, the
 * current user, the default recruitment type and the passed-in business unit. Otherwise it loads
 * the stored offer by the page's primary key and builds the header from the view. In both cases
 * the header fields are made read-only first and the shared form plugin service renders the
 * result. Click events on the registered control go to the same service.
 */
package kd.tsc.tso.formplugin.web.offer.head;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadFormPluginService;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadInfoService;
import kd.tsc.tso.common.constants.offer.OfferHeadInfoConstants;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * offer页头信息的动态框架插件
 *
 */
public class OfferBaseHeadInfoPlugin extends AbstractOfferDynamicFramePlugin implements OfferHeadInfoConstants {

    //==========================生命周期注册事件代码=========================================
    //单例模式
    private final OfferHeadInfoService headInfoService = OfferHeadInfoService.getInstance();
    /**
     * Used by both branches of afterBindData to render a header object into the view, and by both
     * click callbacks.
     */
    private final OfferHeadFormPluginService formPluginService = OfferHeadFormPluginService.getInstance();
    private final OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();

    @Override
    public void registerListener(EventObject e) {
        // 注册事件监听
        super.registerListener(e);
        // Without this registration beforeClick and click are not raised for the appfilevector
        // control.
        addClickListeners("appfilevector");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        //设置所有字段只读
        OfferOnlyViewHelper.onlyViewForHeadInfo(this.getView());

        // The opener sets this parameter; the value appFilePage marks a brand new offer that has
        // no stored record yet.
        String fromPage = this.getView().getFormShowParameter().getCustomParam("fromPage");
        if (HRStringUtils.equals(fromPage, "appFilePage")) {
            //代表进入到新建offer页面
            OfferHeadInfoBO headInfoBO = new OfferHeadInfoBO();
            // The number is read against a blank, unsaved tso_somk_offerbase object that only
            // serves as the code-rule context, so nothing is persisted here.
            String number = CodeRuleServiceHelper.readNumber("tso_somk_offerbase", BusinessDataServiceHelper.newDynamicObject("tso_somk_offerbase"), null);
            headInfoBO.setNumber(number);
            // The pattern stops at minutes, so the apply time shows no seconds.
            headInfoBO.setApplyTime(HRDateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm"));
            headInfoBO.setOfferStatus(OfferStatus.PRE_APPLY);
            headInfoBO.setApplicantName(TSCRequestContext.getUserName());

            // The recruitment type defaults to the preset social recruitment record in
            // hbss_recrutyp, and only its name goes into the header.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_recrutyp");
            DynamicObject recrutypeDy = serviceHelper.queryOne(TSRBDPreDataEnum.RECRUTYP_SOCIALRECRUITMENT.getId());
            headInfoBO.setRecruitType(recrutypeDy.getString("name"));
            // The opener passes the business unit as a display name in the custom parameter
            // busunit.name, not as an id.
            headInfoBO.setBusUnit((String) this.getView().getFormShowParameter().getCustomParam("busunit.name"));

            formPluginService.initPageInfo(this.getView(), headInfoBO);
            // The return skips the stored-offer lookup below, since a new offer has no primary key
            // to query.
            return;
        }

        //查询offer详情
        DynamicObject offer = offerServiceHelper.queryOne(this.headInfoService.getPkId(this.getView()));
        this.getModel().setValue("offer", offer);

        OfferHeadInfoBO offerHeadInfoBo = this.headInfoService.getOfferHeadInfoBoForBase(this.getView());

        //执行页面初始化
        formPluginService.initPageInfo(this.getView(), offerHeadInfoBo);

    }


    //==========================页面自带的事件代码=========================================
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);

        // The service inspects the event itself, so this plugin adds no filtering of its own.
        formPluginService.handleCddNameBeforeClickEvt(evt, this.getView());

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        // As in beforeClick, the decision about which control was clicked is left to the service.
        formPluginService.handleCddNameLblClickEvt(evt, this.getView());

    }

}
