package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * View-only mode of offer and onboarding pages: opened with the custom parameter "onlyview" set, no editing.
 */
public class OfferOnlyViewHelper {

    private static final String ONLY_VIEW = "onlyview";

    /** The operation buttons a view-only page hides. */
    private static final String[] OPERATION_BUTTONS = {"bar_save", "bar_submit", "bar_edit", "bar_cancel",
        "bar_abandon", "bar_delete", "bar_send", "bar_modify", "bar_revoke"};

    private OfferOnlyViewHelper() {
    }

    /** Whether the page was opened view-only ("onlyview" true or "1"). */
    public static boolean checkIsOnlyView(FormShowParameter param) {
        Object onlyView = param.getCustomParam(ONLY_VIEW);
        return onlyView != null && ("1".equals(onlyView.toString()) || "true".equalsIgnoreCase(onlyView.toString()));
    }

    /** Head frame: when it or its page is view-only, the candidate link cannot be clicked. */
    public static void onlyViewForHeadInfo(IFormView view) {
        IFormView parent = view.getParentView();
        if (checkIsOnlyView(view.getFormShowParameter())
                || (parent != null && checkIsOnlyView(parent.getFormShowParameter()))) {
            view.setEnable(Boolean.FALSE, "appfilevector");
        }
    }

    /** Hides the operation buttons of a view-only page. */
    public static void initButtonVisible(IFormView view) {
        view.setVisible(Boolean.FALSE, OPERATION_BUTTONS);
    }
}
