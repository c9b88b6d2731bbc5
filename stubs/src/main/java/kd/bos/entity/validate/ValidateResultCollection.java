package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

/**
 * Host platform stand-in: the validators' results of an operation.
 */
public class ValidateResultCollection {

    private final List<ValidateResult> errors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return errors;
    }
}
