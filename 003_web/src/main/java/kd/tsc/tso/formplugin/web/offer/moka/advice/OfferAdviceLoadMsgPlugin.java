/*
 * After the form's data is bound, this plugin loads an offer and its offer letter by the "offerid"
 * show parameter. It then opens two embedded message-template forms, first one for the candidate
 * and then one for contact persons. Each form gets a parameter map built in layers: the offer's
 * template values, then letter values, then offer values, then this form's own field values, with
 * later writes replacing earlier keys. Each child form's page id is stored in the parent page's
 * cache. For the candidate page, salary currencies may also be fetched over RPC and stored in an
 * app-wide cache first.
 */
package kd.tsc.tso.formplugin.web.offer.moka.advice;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tso.business.domain.offer.helper.OfferAdviceBizHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.advice.OfferTemplate;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tspr.business.domain.rpc.IHsbsRpcService;
import kd.tsc.tspr.business.domain.rpc.impl.HsbsRpcServiceImpl;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.response.CommonRespDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.fieldscm.CfgMsgFieldSchemeService;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TerracePhoneFormChangeUtil;

public class OfferAdviceLoadMsgPlugin extends HRDynamicFormBasePlugin {
    private static final Log log = LogFactory.getLog(OfferAdvicePlugin.class);
    /**
     * Passed as msgSceneType to both embedded pages, so both share one message scene.
     */
    private static final String PUSH_OFFER_NOTICE_SCENE_ID = "1080";
    /**
     * Receiver type for the contact-person page; the candidate page takes its receiver type from
     * the CfgMsgRecvType enum instead.
     */
    private static final String MSG_CONTACT_PERSON_RECEIVER_TYPE = "1011";

    @Override
    public void loadData(LoadDataEventArgs e) {
        super.loadData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        FormShowParameter parameter = getView().getFormShowParameter();
        // The caller must supply this parameter; the offer lookup and the letter lookup below both
        // depend on it.
        Long offerId = parameter.getCustomParam("offerid");
        //获取报盘信息
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
        //获取录用通知单信息
        DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(offer.getDynamicObject("offerletter").getLong("id"));

        //候选人
        loadMsgPage(offer, letter);

        //联系人
        loadContactPersonMsgPage(offer, letter);

    }

    private void loadContactPersonMsgPage(DynamicObject offer, DynamicObject letter) {
        // The map starts with the offer's template values; any put below with the same key
        // replaces them.
        Map<String, Object> customParam = OfferTemplate.assembleSendMessageTemplate(offer);

        //business info
        customParam.put("offerid", offer.getLong("id"));
        customParam.put("msgReceiverType", MSG_CONTACT_PERSON_RECEIVER_TYPE);
        //custom info
        addOfferLetterInfo(customParam, letter,
                letter.getDynamicObjectCollection("rcpersonopencr")
                        .stream()
                        .map(dy -> dy.getLong("fbasedataid.id"))
                        .collect(Collectors.toList()),
                letter.getDynamicObjectCollection("rcpersonopensr")
                        .stream()
                        .map(dy -> dy.getLong("fbasedataid.id"))
                        .collect(Collectors.toList()));

        //offer info
        addOfferInfo(customParam, offer);
        // This must run after addOfferLetterInfo, because its values for lastreplytime,
        // reportaddress, contact, contactphone, verifycode and contactemail overwrite those keys;
        // lastreplytime ends up as a "yyyy-MM-dd" string from this form rather than the letter's
        // Date.
        handleCustomParam(customParam);
        customParam.put("msgSceneType", PUSH_OFFER_NOTICE_SCENE_ID);
        // 新建消息推送插件容器
        FormShowParameter parameterForm = OfferAdviceBizHelper
                .getInContainerForm("tsrsc_cfgmsgintegrate", "rcpersonopenflex",
                        customParam);
        // The embedded page takes on this view's status, so it opens in the same mode as its host.
        parameterForm.setStatus(getView().getFormShowParameter().getStatus());
        parameterForm.setSendToClient(true);
        getView().showForm(parameterForm);
        // This assumes the view has a parent view; the page id is kept there, where other code can
        // find the embedded page.
        IPageCache cache = getView().getParentView().getPageCache();
        // 缓存消息模板页面的pageid
        OfferAdviceBizHelper.putParentCache(cache, "CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID", parameterForm.getPageId());

    }

    private void loadMsgPage(DynamicObject offer, DynamicObject letter) {

        Map<String, Object> customParam = OfferTemplate.assembleSendMessageTemplate(offer);

        //business info
        customParam.put("offerid", offer.getLong("id"));
        customParam.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId());
        // The configured send type decides whether the letter itself is attached to the message.
        String sendType = OfferParamConfigService.getInstance().getOfferLetterSendType();
        customParam.put("sendtype", sendType);

        // 发送类型为2时传入录用通知单id
        if (HRStringUtils.equals("2", sendType)) {
            // The attachment id is passed as a string, only when the send type is "2".
            customParam.put("offerattachobjid", letter.getString("id"));
        }

        customParam.put("msgSceneType", PUSH_OFFER_NOTICE_SCENE_ID);

        //custom info
        addOfferLetterInfo(customParam, letter,
                letter.getDynamicObjectCollection("candidatenoticecr").stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toList()),
                letter.getDynamicObjectCollection("candidatenoticesr").stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toList()));

        //offer info
        addOfferInfo(customParam, offer);
        handleCustomParam(customParam);

        // This runs before the page is shown, so any salary currencies are already cached when the
        // message page opens.
        this.offerLetterHandle(offer);

        // 新建消息推送插件容器
        FormShowParameter parameter = OfferAdviceBizHelper
                .getInContainerForm("tsrsc_cfgmsgintegrate", "candidatenoticeflex",
                        customParam);
        parameter.setStatus(getView().getFormShowParameter().getStatus());
        parameter.setSendToClient(true);
        getView().showForm(parameter);
        IPageCache cache = getView().getParentView().getPageCache();
        // 缓存消息模板页面的pageid
        OfferAdviceBizHelper.putParentCache(cache, "cache_msg_tpl_page_id", parameter.getPageId());
    }

    /**
     * This fills parameters from this form's own data entity, not from the letter, and puts empty
     * strings in place of a null date, contact or report address.
     */
    private void handleCustomParam(Map<String, Object> customParam) {

        // 拿到录用通知单实体
        DynamicObject dataEntity = this.getModel().getDataEntity(true);

        // 根据是否为空对返回参数赋值
        Date lastReplyTime = dataEntity.getDate("lastreplytime");
        String formatDate = "";
        if (Objects.nonNull(lastReplyTime)) {
            // The date is formatted as a day-only string and drops the time part.
            formatDate = HRDateTimeUtils.format(lastReplyTime, "yyyy-MM-dd");
        }
        customParam.put("lastreplytime", formatDate);

        // The raw value is stored, so a null phone stays null here, unlike the "" default set in
        // addOfferLetterInfo.
        customParam.put("contactphone", dataEntity.get("contactphone"));

        DynamicObject contact = dataEntity.getDynamicObject("contact");

        // 根据是否为空对返回参数赋值
        String contactName = Optional.ofNullable(contact)
                .map(dy -> dy.getString("name")).orElse("");

        customParam.put("contact", contactName);

        customParam.put("verifycode", dataEntity.getString("verifycode"));

        DynamicObject address = dataEntity.getDynamicObject("reportaddress");

        // 根据是否为空对返回参数赋值
        String addressName = Optional.ofNullable(address)
                .map(dy -> dy.getString("name")).orElse("");

        customParam.put("reportaddress", addressName);

        customParam.put("contactemail", dataEntity.getString("contactemail"));
    }

    /**
     * This adds the applicant's name and formatted phone as the offer contact, the current date as
     * the send date, and the planned employment date.
     */
    private void addOfferInfo(Map<String, Object> customParam, DynamicObject dy) {

        // add offer contact
        DynamicObject applicant = dy.getDynamicObject("applicant");
        // With no applicant, both contact keys are set to empty strings rather than being left
        // out.
        if (HRObjectUtils.isEmpty(applicant)) {
            customParam.put("offercontact", "");
            customParam.put("offercontactphone", "");
        } else {
            customParam.put("offercontact", applicant.getString("name"));
            customParam.put("offercontactphone", TerracePhoneFormChangeUtil.getFormChangePhone(applicant.getString("phone")));
        }

        // 赋值发offer的时间
        customParam.put("sendofferdate", DateUtils.formatDate(DateUtils.nowDateTime(), "yyyy-MM-dd"));
        // The key is added only when a date exists; otherwise whatever the template map held for
        // it is kept.
        Date pemploymenttime = dy.getDate("pemploymenttime");
        if (null != pemploymenttime) {
            customParam.put("pemploymenttime", DateUtils.formatDate(pemploymenttime, "yyyy-MM-dd"));
        }

    }

    /**
     * crCollection and srCollection are lists of base-data ids, stored under mkuser and bccuser.
     */
    private void addOfferLetterInfo(Map<String, Object> customParam, DynamicObject letter, List<Long> crCollection, List<Long> srCollection) {

        Date date = letter.getDate("lastreplytime");
        // The letter's reply deadline is stored as a raw Date here, or "" when it is null.
        customParam.put("lastreplytime", date == null ? "" : date);

        DynamicObject reportAddress = letter.getDynamicObject("reportaddress");
        customParam.put("reportaddress", reportAddress == null ? "" : reportAddress.getString("name"));

        // 拿到录用通知单实体
        DynamicObject dataEntity = this.getModel().getDataEntity(true);

        DynamicObject contact = dataEntity.getDynamicObject("contact");
        customParam.put("contact", contact == null ? "" : contact.getString("name"));

        String contactPhone = dataEntity.getString("contactphone");
        customParam.put("contactphone", contactPhone == null ? "" : contactPhone);

        customParam.put("verifycode", dataEntity.getString("verifycode"));

        customParam.put("contactemail", dataEntity.getString("contactemail"));

        customParam.put("mkuser", crCollection);
        customParam.put("bccuser", srCollection);

        // 录用通知单状态是否为预发送
        customParam.put("letterstatus", OfferLetterStatus.PRE_SEND.getCode().longValue() == letter.getDynamicObject("letterstatus").getLong("id"));

    }

    /**
     * 录用通知单给候选人查看的字段处理入口
     *
     * @param offer 报盘
     */
    private void offerLetterHandle(DynamicObject offer) {

        // 获取薪资类型
        String salaryType = offer.getString("salarytype");
        // 薪资类型为1时直接返回
        if ("1".equals(salaryType)) {
            // Salary type "1" needs no salary lookup, so nothing is cached for it.
            return;
        }

        // This app cache is shared across requests; entries are keyed only by salary item id, so a
        // later offer's currency for the same item overwrites an earlier one.
        IAppCache iAppCache = AppCache.get("tsrbd_offertempreview");

        IHsbsRpcService service = new HsbsRpcServiceImpl();
        QuerySalaryAmountReqDTO dto = new QuerySalaryAmountReqDTO();
        dto.setOfferCode(offer.getString("number"));
        dto.setOfferId(offer.getLong("id"));
        dto.setFormId("tso_somk_offerbaseinfo");
        // The salary ids requested are the fields configured under "salary" in the message field
        // scheme.
        dto.setSalaryIdList(CfgMsgFieldSchemeService.getInstance().getMsgTempFields("salary"));
        CommonRespDTO<List<QuerySalaryAmountRespVal>> respDTO = service.querySalaryAmount(dto);
        log.info("OfferAdvicePlugin.offerLetterHandle.result");
        List<QuerySalaryAmountRespVal> resultValList = respDTO.getResult();
        // For each returned salary item, the currency is stored under the item id as a string key.
        resultValList.forEach(val -> iAppCache.put(String.valueOf(val.getSalaryStdItemId()), val.getCurrency()));

    }

}
