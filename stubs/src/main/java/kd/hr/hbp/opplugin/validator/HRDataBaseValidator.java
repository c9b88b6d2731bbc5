package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;

/**
 * Host platform stand-in: the base of operation validators, named in an operation's metadata. The
 * errors it adds stop the operation.
 */
public class HRDataBaseValidator {

    private String operateKey;
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private final ValidateResult result = new ValidateResult();

    /** Hands the validator the operation and its objects. */
    public void initialize(String operateKey, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.dataEntities = dataEntities;
    }

    public void validate() {
    }

    public String getOperateKey() {
        return operateKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        result.getAllErrorInfo().add(new OperateErrorInfo(message));
    }

    public void addMessage(ExtendedDataEntity entity, String message) {
        addErrorMessage(entity, message);
    }

    public ValidateResult getValidateResult() {
        return result;
    }
}
