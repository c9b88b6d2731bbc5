/*
 * Builds or updates an offer from a parameter map, then saves it together with its field-edit
 * switch record in one transaction. create loads the existing offer when "offerId" is given and
 * first drops incoming null or "0" values that would blank fields already filled. It then fills
 * the offer in a fixed order: inherited base and user steps, default status, post-assignment info,
 * and finally any leftover entries that name offer properties. The map is consumed as it goes,
 * since steps remove the keys they handle, and the OfferFieldEditSwitch collected on the way is
 * stored as JSON on a new field-edit record.
 */
package kd.tsc.tso.business.domain.moka.offer.create;

import com.alibaba.fastjson.JSON;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.attachment.AttachmentService;
import kd.tsc.tso.business.domain.moka.offer.create.postassignmode.impl.BaseHoldMode;
import kd.tsc.tso.business.domain.moka.offer.create.postassignmode.impl.DefaultHoldMode;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferFieldEditSwitch;
import kd.tsc.tso.common.util.OfferUniqueKeyUtils;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.common.constants.deserializer.DefaultDeserializer;
import kd.tsc.tsrbd.common.constants.deserializer.impl.BaseDeserializer;
import kd.tsc.tsrbd.common.enums.ThirdPartSystemEnum;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

public final class CreateMkOfferServiceImpl extends AbstractCreateOfferCommonService {

    private static final Log LOG = LogFactory.getLog(CreateMkOfferServiceImpl.class);

    private final OfferServiceHelper offerService = OfferServiceHelper.getInstance();

    private final AttachmentService attachmentService = AttachmentService.Singleton.INSTANCE.getInstance();

    @Override
    public Object create(Map<String, Object> param) {
        Object offerId = param.get("offerId");
        DynamicObject offerObj = null;
        // With an offerId the stored offer is loaded and updated in place; without one, offerObj
        // stays null and is passed on as null to initOfferObj.
        if (offerId != null) {
            offerObj = offerService.loadSingle(offerId);
            removeNullParam(param, offerObj);
        }
        OfferFieldEditSwitch fieldEditSetting = OfferFieldEditSwitch.init();
        offerObj = initOfferObj(param, fieldEditSetting, offerObj);
        // These two keys were already applied by setDefaultInitStatus, so they are removed before
        // initSurplusParam sees the remaining map.
        removeParam(param, "positionId", "appfileId");

        initSurplusParam(param, offerObj);
        // Must run after initOfferObj, because initJobInfo and the hold modes add entries to
        // fieldEditSetting that the new record's JSON snapshot has to include.
        DynamicObject fieldEditObj = initDynamicFieldEdit(param, fieldEditSetting);

        return endTransaction(offerObj, fieldEditObj);
    }

    /**
     * Removes an entry only when its key is an offer property, the offer already holds a non-null
     * value there, and the incoming value is null or prints as "0". For example, recruposi=0
     * against a filled recruposi is dropped, while a key the offer entity does not define is kept.
     * Iterator.remove avoids a ConcurrentModificationException while iterating.
     */
    private void removeNullParam(Map<String, Object> param, DynamicObject offerObj) {
        LOG.info("CreateMkOfferServiceImpl.removeNullParam before param {}", param);
        if (param.isEmpty() || offerObj == null) {
            return;
        }
        DataEntityPropertyCollection properties = offerObj.getDataEntityType().getProperties();
        final Iterator<Map.Entry<String, Object>> iterator = param.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            IDataEntityProperty iDataEntityProperty = properties.get(entry.getKey());
            Optional.ofNullable(iDataEntityProperty).ifPresent(entityProperty -> {
                Object targetObj = offerObj.get(entry.getKey());
                if (targetObj != null && (entry.getValue() == null || "0".equals(entry.getValue().toString()))) {
                    iterator.remove();
                }
            });
        }
        LOG.info("CreateMkOfferServiceImpl.removeNullParam after param {}", param);
    }

    /**
     * The offer is saved first because its primary key is needed to link the field-edit record
     * through "offer".
     */
    private Object endTransaction(DynamicObject offerObj, DynamicObject fieldEditObj) {
        try (TXHandle tx = TX.required()) {
            try {
                offerService.saveOne(offerObj);
                Object offerId = offerObj.getPkValue();
                fieldEditObj.set("offer", offerId);
                OfferFieldEditSwitchHelper.HELPER.saveOne(fieldEditObj);
            } catch (Exception e) {
                LOG.error("CreateMkOfferServiceImpl.endCreate error :", e);
                tx.markRollback();
                return "create offer error";
            }
        }
        return offerObj.getPkValue();
    }

    /**
     * For an update the existing record is reloaded by offer id and the settings collected in this
     * call are not written to it; only a new record receives pagekey and the JSON of
     * fieldEditSetting. Long.parseLong throws if offerId is not numeric.
     */
    private DynamicObject initDynamicFieldEdit(Map<String, Object> param, OfferFieldEditSwitch fieldEditSetting) {
        DynamicObject fieldEditObj;
        Object offerId = param.get("offerId");
        if (offerId != null) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("tso_offerfieswit");
            QFilter qFilter = new QFilter("offer", "=", Long.parseLong(offerId.toString()));
            fieldEditObj = helper.loadDynamicObject(qFilter.toArray());
        } else {
            fieldEditObj = BusinessDataServiceHelper.newDynamicObject("tso_offerfieswit");
            fieldEditObj.set("pagekey", "tso_somk_offerbase");
            fieldEditObj.set("displaycontrol", JSON.toJSON(fieldEditSetting.getFieldEditSetting()));
        }
        return fieldEditObj;
    }

    /**
     * initParamToObj runs last, so any param key still present that names an offer property
     * overwrites what the earlier steps set for it.
     */
    private DynamicObject initOfferObj(Map<String, Object> param, OfferFieldEditSwitch fieldEditSetting, DynamicObject offerObj) {
        offerObj = initBaseInfo(param, fieldEditSetting, offerObj);
        initUserInfo(offerObj, fieldEditSetting, param.get("appfileId"));
        setDefaultInitStatus(param, offerObj);
        initJobInfo(param, offerObj, fieldEditSetting);
        // 处理未列出的字段
        initParamToObj(offerObj, param);
        return offerObj;
    }

    /**
     * Each entry whose key is an offer property is converted by a deserializer chosen from the
     * property type's simple class name, then removed. Afterwards the map holds only keys the
     * offer entity does not define.
     */
    private void initParamToObj(DynamicObject offerObj, Map<String, Object> param) {
        if (param.isEmpty()) {
            return;
        }
        DataEntityPropertyCollection properties = offerObj.getDataEntityType().getProperties();
        final Iterator<Map.Entry<String, Object>> iterator = param.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            IDataEntityProperty iDataEntityProperty = properties.get(entry.getKey());
            Optional.ofNullable(iDataEntityProperty).ifPresent(entityProperty -> {
                String className = entityProperty.getPropertyType().getSimpleName();
                BaseDeserializer deserializer = DefaultDeserializer.getDeserializer(className);
                deserializer.parserValue(offerObj, entry.getKey(), entry.getValue(), null);
                iterator.remove();
            });
        }
    }

    /**
     * With no laborreltypecls in either the map or the offer, the flex_haveperiodterm field is
     * marked not enabled.
     */
    private void initJobInfo(Map<String, Object> param, DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting) {
        if (param.get("laborreltypecls") == null && offerObj.get("laborreltypecls") == null) {
            fieldEditSetting.addFieldEditSetting("flex_haveperiodterm", OfferFieldEnableEnum.NOT_ENABLE);
        }
        // 如果有offerObj中有用工关系默认选用工关系的信息，则不需要处理入参中的用工关系参数
        if (StringUtils.isNotEmpty(offerObj.getString("postassignmode"))) {
            removeParam(param, "peposition", "postassignmode");
            return;
        }

        // 如果入参中没有默认按照标准流程走
        Object postassignMode = param.get("postassignmode");
        // No mode given: the value "1" is stored and no hold mode is applied.
        if (postassignMode == null) {
            offerObj.set("postassignmode", "1");
        } else {
            // 否则分为有用工关系和无用工关系两种特殊情况处理
            if (StringUtils.isEmpty(offerObj.getString("postassignmode"))) {
                offerObj.set("postassignmode", param.get("postassignmode"));
            }
            // Hold-mode handling runs only when the caller supplied a postassignmode.
            initPostassignInfo(param, offerObj, fieldEditSetting);
        }
    }

    /**
     * The strategy is looked up from the mode string now stored on the offer and fills the related
     * offer fields and edit settings from the map.
     */
    private void initPostassignInfo(Map<String, Object> param, DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting) {
        String postassignMode = offerObj.getString("postassignmode");
        BaseHoldMode holdMode = DefaultHoldMode.getHoldMode(postassignMode);
        holdMode.setPostassignInfo(param, offerObj, fieldEditSetting);
    }

    /**
     * appfile is set even when appfileId is null. positionId is skipped when it is null or equal
     * to the string "0".
     */
    private void setDefaultInitStatus(Map<String, Object> param, DynamicObject offerObj) {
        offerObj.set("appfile", param.get("appfileId"));
        if (param.get("positionId") != null && !param.get("positionId").equals("0")) {
            offerObj.set("recruposi", param.get("positionId"));
        }
        // Every offer passing through here gets the default induction status, pre-apply status,
        // not-deleted flag and the MK third-party system, overwriting earlier values.
        offerObj.set("inductionstatus", InductionStatus.DEFAULT.getCode());
        offerObj.set("status", OfferStatus.PRE_APPLY.getCode());
        offerObj.set("isdelete", DeleteEnum.NO_DELETE.getCode());
        // 设置第三方系统
        offerObj.set("tpsys", ThirdPartSystemEnum.MK.getTpSys());
        OfferUtils.updateOperateInfo(offerObj);
        // The primary index is computed with the INIT strategy only after the fields above are set
        // on the offer.
        String primaryIndex = OfferUniqueKeyUtils.getPrimaryIndex(offerObj, OfferUniqueKeyUtils.Strategy.INIT);
        offerObj.set("pindexes", primaryIndex);
    }
}
