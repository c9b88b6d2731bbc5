package kd.bos.entity.plugin;

import java.util.List;

import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * Host platform stand-in: an operation collects its validators; an operation plug-in may add some.
 */
public class AddValidatorsEventArgs {

    private final List<HRDataBaseValidator> validators;

    public AddValidatorsEventArgs(List<HRDataBaseValidator> validators) {
        this.validators = validators;
    }

    public void addValidator(HRDataBaseValidator validator) {
        validators.add(validator);
    }
}
