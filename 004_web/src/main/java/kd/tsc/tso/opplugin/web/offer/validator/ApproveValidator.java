/*
 * Adds an error to any approval bill whose offer has been soft-deleted, and does so only for the
 * abandon operation. For each bill it looks up the offer by the bill's number and reads that
 * offer's delete flag.
 */
package kd.tsc.tso.opplugin.web.offer.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;

public class ApproveValidator extends HRDataBaseValidator {

    @Override
    public void validate(){
        super.validate();

        String operateKey = getOperateKey();
        // Only "abandon" adds a check; every other operation key gets just the base validation.
        switch (operateKey){
            case "abandon":
                validateOfferDataIsExist();
                break;

        }
    }

    private void validateOfferDataIsExist() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject offerApproveDy = dataEntity.getDataEntity();
            String offerApproveBillNo = offerApproveDy.getString("billno");
            // The bill number is used as the offer's audit number, and only the id and delete flag
            // are loaded.
            DynamicObject offerDy = OfferServiceHelper.getInstance().queryOfferInfoByAuditNo("id,isdelete", offerApproveBillNo);
            // When no offer matches, this bill adds no error and the next one is checked.
            if(HRObjectUtils.isEmpty(offerDy)){
                continue;
            }
            boolean isDelete = offerDy.getBoolean("isdelete");
            // A flagged offer gives this bill one error, whose text asks the user to leave the
            // page and create the offer again.
            if(isDelete){
                addErrorMessage(dataEntity, ResManager.loadKDString("Offer数据不存在，请退出页面，重新创建Offer。", "ApproveValidator_0", "tsc-tso-opplugin", new Object[0]));
            }
        }
    }
}
