/*
 * Backs a dialog where the user chooses why the induction of the selected pre-induction records
 * ends. Clicking btnok first runs an optional second validator in beforeDoOperation, picked by the
 * secondValidatorClass custom parameter. When the operation finishes, afterDoOperation asks for
 * confirmation, quoting the count from offerRowCount. On Yes, the confirm callback collects the
 * reason id and the reason type id, hands them to the parent view and then closes.
 */
package kd.tsc.tso.formplugin.web.offer.integrated;

import java.text.MessageFormat;
import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;
import kd.tsc.tso.common.dto.InductionEndResVo;
import kd.tsc.tso.common.enums.TSOPreDataEnum;

public class InductionEndReasonPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(InductionEndReasonPlugin.class);

    /**
     * Callback id that links the confirm box raised in afterDoOperation to the branch handled in
     * confirmCallBack.
     */
    private static final String CONFIRM_CALLBACK_ENDIDC = "confirm_callback_endIdc";

    private static final String KEY_END_IDC_REASONTYPE = "endIdcReasonType";

    private static final String KEY_END_IDC_REASON = "endIdcReason";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        addClickListeners("btnok");
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object secondValidatorClass = formShowParameter.getCustomParam("secondValidatorClass");

        // Concatenating with an empty string turns a missing parameter into the text "null"
        // instead of passing null to the factory. When no validator comes back, the check is
        // skipped and the operation goes ahead.
        SecondValidatorInterface secondValidatorInterface = OfferSecondValidatorFactory.getSecondValidatorInterface(secondValidatorClass + "");
        if (secondValidatorInterface != null) {
            secondValidatorInterface.doValidator(this.getView(), args, "btnok");
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String key = afterDoOperationEventArgs.getOperateKey();
        if ("btnok".equals(key)) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(CONFIRM_CALLBACK_ENDIDC);
            // The custom parameter is unboxed straight into an int, so the opener must supply
            // offerRowCount as an integer.
            int rowCount = this.getView().getFormShowParameter().getCustomParam("offerRowCount");

            // MessageFormat puts the row count in place of {0}; a count of 3, for example, puts 3
            // into the sentence.
            String msg = MessageFormat.format(ResManager.loadKDString("是否已和候选人商讨并达成一致沟通结果，选中的 {0} 个招聘预入职单终止入职后将无法恢复，确定要终止入职吗？", "InductionEndReasonPlugin_0", "tsc-tso-formplugin", new Object[0]), rowCount);
            this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, confirmCallBackListener);
        }
    }

    public void confirmCallBack(MessageBoxClosedEvent event) {
        if (event.getCallBackId().equals(CONFIRM_CALLBACK_ENDIDC)) {
            // Only the Yes answer goes on; any other answer leaves the dialog open and returns
            // nothing.
            if (event.getResult().equals(MessageBoxResult.Yes)) {
                // Starts from a preset default id and swaps in the selected value only when the
                // form model defines the endIdcReason field. The reason type below follows the
                // same pattern.
                long endIdcReasonId = TSOPreDataEnum.ENDIDCREASONID.getId();
                IDataEntityProperty reasonProperty = this.getModel().getProperty(KEY_END_IDC_REASON);
                if (reasonProperty != null) {
                    endIdcReasonId = this.getModel().getDataEntity(true).getLong(KEY_END_IDC_REASON + ".id");
                    logger.info("InductionEndReasonPlugin.confirmCallBack endIdcReasonId : {}", endIdcReasonId);
                }

                long endIdcReasonTypeId = TSOPreDataEnum.ENDIDCREASONTYPEID.getId();
                IDataEntityProperty reasonTypeProperty = this.getModel().getProperty(KEY_END_IDC_REASONTYPE);
                if (reasonTypeProperty != null) {
                    endIdcReasonTypeId = this.getModel().getDataEntity(true).getLong(KEY_END_IDC_REASONTYPE + ".id");
                    logger.info("InductionEndReasonPlugin.confirmCallBack endIdcReasonTypeId : {}", endIdcReasonTypeId);
                }
                // The result carries the type id, the reason id, then the text of end_idc_reason;
                // String.valueOf turns an empty (null) value into "null". Data goes to the parent
                // before the view closes.
                this.getView().returnDataToParent(new InductionEndResVo(endIdcReasonTypeId, endIdcReasonId, String.valueOf(this.getModel().getValue("end_idc_reason"))));
                getView().close();
            }
        }
    }
}
