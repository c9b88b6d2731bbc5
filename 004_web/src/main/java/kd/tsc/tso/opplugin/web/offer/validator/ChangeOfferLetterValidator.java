/*
 * Checks Offer Letter change bills against two parameter settings. If changing the validity of an
 * expired letter is not allowed, a bill whose letter has the invalid status gets a message. If
 * approval for this bill type is switched on, each bill gets a message when no workflow definition
 * exists for tso_changeletterbill. Both settings are read again for every bill inside the loop.
 */
package kd.tsc.tso.opplugin.web.offer.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;

public class ChangeOfferLetterValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject curDataEntity = dataEntity.getDataEntity();
            //是否允许变更已失效Offer Letter的有效日期
            boolean canTurnValid = OfferParamConfigService.getInstance().getOfferLetterCanTurnValidConfig();

            if (!canTurnValid) {
                // The status is read through the bill's offerletter reference and compared by its
                // id with the INVALID code.
                DynamicObject dataStatus = curDataEntity.getDynamicObject("offerletter").getDynamicObject("datastatus");
                // A letter with no status is not checked here; the workflow check below still runs.
                if (dataStatus != null && dataStatus.getLong("id") == OfferLetterDataStatus.INVALID.getCode()) {
                    this.addMessage(dataEntity, ResManager.loadKDString("已失效的Offer letter不允许变更有效期。", "ChangeOfferLetterValidator_0", "tsc-tso-opplugin", new Object[0]));
                }
            }
            //'Offer Letter变更'单据审批流开关
            int needApprove = OfferParamConfigService.getInstance().getOfferLetterApprovalConfig();
            // Only the value 1 turns the workflow check on; any other value skips it.
            if (needApprove == 1) {
                //判断是否有配置有效的工作流
                Boolean isExistWorkflow = WorkflowServiceHelper.existProcDefByEntityNumber("tso_changeletterbill");
                if (!isExistWorkflow) {
                    String msg = ResManager.loadKDString("未匹配到工作流，请先完成相关流程配置。", "ChangeOfferLetterValidator_1", "tsc-tso-opplugin", new Object[0]);
                    this.addMessage(dataEntity, msg);
                }
            }
        }
    }
}
