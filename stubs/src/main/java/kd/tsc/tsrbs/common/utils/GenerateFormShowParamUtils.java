package kd.tsc.tsrbs.common.utils;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * Replacement of the sibling application's helper that builds the show parameter of the host's
 * operation result dialog.
 */
public class GenerateFormShowParamUtils {

    public static FormShowParameter generateBosOperationResultFormShowParam(String title, List<String> messages, boolean flag) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_operationresult");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(title);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("messages", messages);
        parameter.setCustomParam("closeParent", flag);
        return parameter;
    }
}
