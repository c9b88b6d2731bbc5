package kd.tsc.tso.business.domain.moka.offer.create;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferCreateMutiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferFieldEditSwitch;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Common steps of building an offer from an external system's parameters: base defaults, candidate data, leftovers.
 */
public abstract class AbstractCreateOfferCommonService {

    private static final String OFFER_ENTITY = "tso_somk_offerbase";
    /** Offer property that keeps the external system's values that are no offer property. */
    private static final String TP_SYS_FIELD = "tpsysfield";

    /** Builds and saves the offer; returns its primary key or "create offer error". */
    public abstract Object create(Map<String, Object> param);

    /**
     * The given offer, or a new one with its number, business unit, social recruitment type, applicant and apply time.
     * A new offer is refused while the candidate's application file still has a valid offer, or the candidate has
     * a valid offer or onboarding bill.
     */
    protected DynamicObject initBaseInfo(Map<String, Object> param, OfferFieldEditSwitch fieldEditSetting, DynamicObject offerObj) {
        if (offerObj != null) {
            return offerObj;
        }
        DynamicObject appFile = getAppFile(param.get("appfileId"));
        long offerStatusId = appFile == null ? 0L : appFile.getLong("offer.status.id");
        if (offerStatusId != 0L && offerStatusId != OfferStatus.ALR_DISCARD.getCode()
                && offerStatusId != OfferStatus.APPLY_TERM.getCode() || appFile != null && OfferServiceHelper.getInstance()
                .getValidDynamicObjectByAppIdList(Collections.singletonList(appFile.getLong("id"))).length > 0) {
            throw new KDBizException(OfferCreateMutiLangConstants.offerExist());
        }
        offerObj = BusinessDataServiceHelper.newDynamicObject(OFFER_ENTITY);
        offerObj.set("number", CodeRuleServiceHelper.getNumber(OFFER_ENTITY, offerObj, null));
        if (appFile != null) {
            offerObj.set("busunit", appFile.getDynamicObject("createorg"));
        }
        offerObj.set("recrutyp", TSRBDPreDataEnum.RECRUTYP_SOCIALRECRUITMENT.getId());
        offerObj.set("applicant", TSCRequestContext.getUserId());
        offerObj.set("applytime", new Date());
        return offerObj;
    }

    /** Copies the candidate's data from the application file and locks each copied field. */
    protected void initUserInfo(DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting, Object appfileId) {
        DynamicObject appFile = getAppFile(appfileId);
        if (appFile == null) {
            return;
        }
        DynamicObject appRes = appFile.getDynamicObject("appres");
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("candidatename", appFile.get("name"));
        values.put("candidatephone", appFile.get("phone"));
        values.put("candidateemail", appFile.get("email"));
        values.put("highesteducation", appFile.get("highesteducation"));
        values.put("schoolnametext", appFile.get("highesteduschool.name"));
        values.put("specialtycategory", appFile.get("highestspecialty"));
        if (appRes != null) {
            values.put("candidategender", appRes.get("gender"));
            values.put("candidateage", appRes.get("age"));
            values.put("candidatenation", appRes.get("natreg"));
            values.put("candidateworkage", appRes.get("workingyears"));
        }
        values.forEach((field, value) -> {
            if (value != null && OfferUtils.checkHasProperty(offerObj, field)) {
                offerObj.set(field, value);
                fieldEditSetting.addFieldEditSetting(field, OfferFieldEnableEnum.NOT_ENABLE);
            }
        });
        if (HRStringUtils.isEmpty(offerObj.getString("name"))) {
            offerObj.set("name", appFile.getString("name") + OfferMultilingualConstants.getOfferNameSuffix());
        }
    }

    /**
     * Keeps the parameters that are no offer property (left once the offer properties are consumed) as the external
     * system's values of the offer, merged into what it already keeps.
     */
    protected void initSurplusParam(Map<String, Object> param, DynamicObject offerObj) {
        if (param.isEmpty() || !OfferUtils.checkHasProperty(offerObj, TP_SYS_FIELD)) {
            return;
        }
        String stored = offerObj.getString(TP_SYS_FIELD);
        JSONObject tpSysValues = HRStringUtils.isEmpty(stored) ? new JSONObject() : JSON.parseObject(stored);
        tpSysValues.putAll(param);
        tpSysValues.remove("offerId");
        offerObj.set(TP_SYS_FIELD, tpSysValues.toJSONString());
    }

    protected void removeParam(Map<String, Object> param, String... keys) {
        for (String key : keys) {
            param.remove(key);
        }
    }

    private DynamicObject getAppFile(Object appfileId) {
        if (appfileId == null || HRStringUtils.isEmpty(appfileId.toString())) {
            return null;
        }
        return AppFileHelper.queryOne(Long.parseLong(appfileId.toString()));
    }
}
