/*
 * Holds together the letter change bill's view, plug-in and before-operation event so they can be
 * passed around as one argument. build() makes an empty model, and each setter returns the same
 * instance so the parts can be chained, e.g.
 * build().setFormView(v).setFormPlugin(p).setOperationEventArgs(a). Nothing is checked, so a
 * getter returns null for any part that was not set.
 */
package kd.tsc.tso.formplugin.web.offer.letter.change.model;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Carries the letter change bill's view, plug-in and operation event to its static operation actions.
 */
public class LetterChangeBillModel {

    private IFormView formView;
    private IFormPlugin formPlugin;
    private BeforeDoOperationEventArgs operationEventArgs;

    /**
     * Returns a new, empty model on each call; no instance is shared.
     */
    public static LetterChangeBillModel build() {
        return new LetterChangeBillModel();
    }

    public LetterChangeBillModel setFormView(IFormView formView) {
        this.formView = formView;
        return this;
    }

    public LetterChangeBillModel setFormPlugin(IFormPlugin formPlugin) {
        this.formPlugin = formPlugin;
        return this;
    }

    public LetterChangeBillModel setOperationEventArgs(BeforeDoOperationEventArgs operationEventArgs) {
        this.operationEventArgs = operationEventArgs;
        return this;
    }

    public IFormView getFormView() {
        return formView;
    }

    public IFormPlugin getFormPlugin() {
        return formPlugin;
    }

    public BeforeDoOperationEventArgs getOperationEventArgs() {
        return operationEventArgs;
    }
}
