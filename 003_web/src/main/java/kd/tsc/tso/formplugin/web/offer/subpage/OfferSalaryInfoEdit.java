/*
 * Keeps an offer's salary sub-page consistent by recomputing monthly totals from their component
 * fields, and embeds an attachment sub-form. After data is bound, it recalculates the regular
 * monthly total and the probation monthly pay, shows the probation fields that fit the probation
 * pay calculation type, and clears the dirty flag. Property changes go to two calculators. The
 * regular components are summed into regmonthly and regmonthlyforprpe, which then feed probation
 * pay, either as a component sum or as a percentage of regmonthly. A total above MAX_VALUE is
 * rejected with a tip whose bound follows the currency precision. The attachment page id is kept
 * in the page cache so a later load can carry over that page's cached attachment state.
 */
package kd.tsc.tso.formplugin.web.offer.subpage;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.AmountEdit;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;

import org.apache.commons.lang3.StringUtils;

public class OfferSalaryInfoEdit extends HRCoreBaseBillEdit {
    /**
     * Keys of the regular-period components summed into regmonthly; membership also decides which
     * changed fields trigger the regular recalculation. The set is static and filled only in the
     * static block.
     */
    private static Set<String> formalSalarySet = new HashSet<>(3);
    /**
     * Probation keys; because prpesaratio is included, changing the ratio also recomputes
     * probation pay when the percentage type is selected.
     */
    private static Set<String> probationSalarySet = new HashSet<>(3);
    /**
     * Upper bound with ten integer digits and four decimals; checks use compareTo, so scale
     * differences don't matter.
     */
    private static final BigDecimal MAX_VALUE = new BigDecimal("9999999999.9999");
    /**
     * Property of the currency object holding its amount precision, used to render the bound shown
     * in tips.
     */
    private static final String KEY_PRECISION = "amtprecision";

    static {
        formalSalarySet.add("regbwages");
        formalSalarySet.add("regpossub");
        formalSalarySet.add("regprp");
        probationSalarySet.add("prpebwages");
        probationSalarySet.add("prpepossub");
        probationSalarySet.add("prpeprp");
        probationSalarySet.add("prpesaratio");
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // A null name turns off the overflow branch, so loaded data is never zeroed here and
        // totals are always written.
        calculateFormalSalary(null);
        calculateProbationSalary(null);
        updatePrpeSalaryFieldBySaCalType();
        // The recalculations above write fields, which marks the model dirty, so it is reset and
        // merely opening the page shows no unsaved changes.
        getModel().setDataChanged(false);
    }

    @Override
    public void afterLoadData(EventObject evt) {
        super.afterLoadData(evt);
        showAttachmentPage();
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);

        // Show the attachment page when opened from the application file page
        String fromPage = this.getView().getFormShowParameter().getCustomParam("fromPage");
        if (HRStringUtils.equals(fromPage, "appFilePage")) {
            this.showAttachmentPage();
        }
    }

    /**
     * Opens tso_social_offerattach inside the attachmentinfo container and picks the record id it
     * should load.
     */
    private void showAttachmentPage(){
        FormShowParameter attachmentParameter = new FormShowParameter();
        // Set at the end of this method, so it is empty on the first call and points at the
        // previous attachment page afterwards.
        String pageId = getPageCache().get("offerAttachPageId");
        if (StringUtils.isNotEmpty(pageId)){
            IFormView attachmentView = SessionManager.getCurrent().getView(pageId);
            if(null != attachmentView) {
                // The attachment page caches its state under a prefix plus its own page id; that
                // JSON is copied here so the new attachment page can pick it up.
                String cacheJsonString = attachmentView.getPageCache().get("TampAttCache" + pageId);
                if (StringUtils.isNotEmpty(cacheJsonString)) {
                    getPageCache().put("CACHE_ATTACHMENT_PANEL", cacheJsonString);
                }
            }
        }
        // 清空缓存中的数据
        if(getView().getFormShowParameter().getStatus().equals(OperationStatus.VIEW)
                && getPageCache().get("CACHE_ATTACHMENT_PANEL") != null){
            // In view status, any carried-over attachment state is dropped.
            getPageCache().remove("CACHE_ATTACHMENT_PANEL");
        }
        attachmentParameter.setFormId("tso_social_offerattach");
        attachmentParameter.getOpenStyle().setTargetKey("attachmentinfo");
        // Mirrors the host status, so the attachment form is read-only whenever this page is.
        attachmentParameter.setStatus(getView().getFormShowParameter().getStatus());
        attachmentParameter.getOpenStyle().setShowType(ShowType.InContainer);
        OfferCopyService copyService = OfferCopyService.getInstance();
        // The id comes from one of three places: the shown bill's primary key plus an iscopy flag
        // when viewing a copy, the offer of the approval bill's first entry row on the approval
        // form, or otherwise this entity's own id.
        if(copyService.isViewFromCopy(getView())){
            BillShowParameter showParameter = (BillShowParameter) getView().getFormShowParameter();
            attachmentParameter.setCustomParam("id",showParameter.getPkId());
            attachmentParameter.setCustomParam("iscopy",true);
        }else if("tso_somk_offerapproveinfo".equals(getView().getFormShowParameter().getFormId())){
            DynamicObject approveObj = OfferBillServiceHelper.getInstance().loadSingle(getModel().getDataEntity(true).get("id"));
            // get(0) requires at least one entry row; an empty collection throws.
            DynamicObject entityObj = approveObj.getDynamicObjectCollection("entryentity").get(0);
            Long offerId = entityObj.getLong("offer.id");
            attachmentParameter.setCustomParam("id",offerId);
        }else {
            attachmentParameter.setCustomParam("id",getModel().getDataEntity(true).get("id"));
        }
        getView().showForm(attachmentParameter);
        // Recorded after showForm so the next call can find this attachment view.
        getPageCache().put("offerAttachPageId", attachmentParameter.getPageId());
    }


    @Override
    public void propertyChanged(final PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String name = propertyChangedArgs.getProperty().getName();
        // Only the first change in the change set is read.
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];

        if ("welpaycu".equals(name)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("付薪币别已修改，请检查福利信息是否需要修改。", "OfferSalaryInfoEdit_1",
                            "tsc-tso-formplugin", new Object[0]));
        }
        if ("regpaycu".equals(name)) {
            // The regular currency is copied to the probation currency, so both tip messages read
            // the same precision.
            getModel().setValue("prpepaycu", changeData.getNewValue());
            this.getView().showTipNotification(
                    ResManager.loadKDString("付薪币别已修改，请检查薪资信息是否需要修改。", "OfferSalaryInfoEdit_0",
                            "tsc-tso-formplugin", new Object[0]));
        }
        if (formalSalarySet.contains(name)) {
            calculateFormalSalary(name);
        }
        if (probationSalarySet.contains(name)) {
            calculateProbationSalary(name);
        }
        if (HRStringUtils.equals(name, "prpesacaltype")) {
            // When the calculation type changes, probation pay and its inputs are cleared so
            // nothing left over from the previous mode is reused.
            getModel().setValue("prpemonthly", BigDecimal.ZERO);
            updatePrpeSalaryFieldBySaCalType();
            // 设置试用期月薪提示
            setPrpeMonthyEditTip();
            // The component resets run in init mode, which in this platform suppresses the change
            // events that would otherwise re-enter this handler and recalculate from half-cleared
            // values.
            getModel().beginInit();
            getModel().setValue("prpebwages",BigDecimal.ZERO);
            getModel().setValue("prpepossub",BigDecimal.ZERO);
            getModel().setValue("prpeprp",BigDecimal.ZERO);
            getModel().setValue("prpesaratio",BigDecimal.ZERO);
            getModel().endInit();

        }
        // 月薪数值校验
        if (HRStringUtils.equals(name, "regmonthly")) {
            // A cleared regmonthly also clears the copy shown under probation, then handling
            // stops.
            Object newValue = changeData.getNewValue();
            if (Objects.isNull(newValue)) {
                getModel().setValue("regmonthlyforprpe", BigDecimal.ZERO);
                return;
            }
            BigDecimal monthSalary = new BigDecimal(newValue.toString());
            // For example, 10000000000 exceeds the bound, so a tip is shown and every regular
            // component and both totals are reset to zero.
            if (monthSalary.compareTo(MAX_VALUE) > 0) {
                getView().showTipNotification(getMonthlyTipInfo());
                getModel().beginInit();
                getModel().setValue("regbwages", BigDecimal.ZERO);
                getModel().setValue("regpossub", BigDecimal.ZERO);
                getModel().setValue("regprp", BigDecimal.ZERO);
                getModel().setValue("regmonthly", BigDecimal.ZERO);
                getModel().setValue("regmonthlyforprpe", BigDecimal.ZERO);
                getModel().endInit();
            }
        }
    }

    private void setPrpeMonthyEditTip () {
        // The calculation type chooses the tip: "P" gets the percentage tip and "F" the fixed pay
        // tip; any other value adds none.
        AmountEdit amountEdit = this.getControl("prpemonthly");
        String sacaltype = getModel().getDataEntity(true).getString("prpesacaltype");
        // 设置边框提示
        Tips tips = null;
        if ("P".equals(sacaltype)) {
            tips = new Tips("text", null, new LocaleString(OfferMultilingualConstants.getRadiofieldTip()), false, null);
        } else if ("F".equals(sacaltype)) {
            tips = new Tips("text", null, new LocaleString(OfferMultilingualConstants.getFixedPayTip()), false, null);
        }
        if (tips != null) {
            amountEdit.addTips(tips);
        }
    }

    /**
     * 获取试用期月薪提示信息
     */
    private String getPrpeMonthlyTipInfo() {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObject prpePayCu = dataEntity.getDynamicObject("prpepaycu");
        // prpepaycu must be filled, otherwise getInt is called on null; precision 0 adds no
        // decimal point, giving "9999999999".
        int precision = prpePayCu.getInt(KEY_PRECISION);
        StringBuilder maxBuilder = new StringBuilder("9999999999");
        if (precision > 0) {
            maxBuilder.append('.');
        }
        for (int i = 1; i <= precision; i++) {
            maxBuilder.append('9');
        }
        return String.format(
                ResManager.loadKDString("试用期月薪不能大于%s，需要重新填写", "OfferSalaryInfoEdit_3",
                        "tsc-tso-formplugin", new Object[0]),
                maxBuilder.toString());
    }

    /**
     * 获取月薪提示信息
     */
    private String getMonthlyTipInfo() {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObject regPayCu = dataEntity.getDynamicObject("regpaycu");
        // Precision 2, for example, builds the bound text "9999999999.99" for the message.
        int precision = regPayCu.getInt(KEY_PRECISION);
        StringBuilder maxBuilder = new StringBuilder("9999999999");
        if (precision > 0) {
            maxBuilder.append('.');
        }
        for (int i = 1; i <= precision; i++) {
            maxBuilder.append('9');
        }
        return String.format(
                ResManager.loadKDString("月度薪酬不能大于%s，需要重新填写", "OfferSalaryInfoEdit_2",
                        "tsc-tso-formplugin", new Object[0]),
                maxBuilder.toString());
    }

    /**
     * Sums the regular components; when a named field pushes the sum past the bound, only that
     * field is reset and the totals are left unchanged. For example, with regbwages 9999999999 and
     * regpossub changed to 1, regpossub goes back to 0.
     */
    private void calculateFormalSalary(String name) {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        BigDecimal monthSalary = BigDecimal.ZERO;
        for (String key : formalSalarySet) {
            monthSalary = monthSalary.add(dataEntity.getBigDecimal(key));
        }
        // 校验
        if (monthSalary.compareTo(MAX_VALUE) > 0 && !HRStringUtils.isEmpty(name)) {
            getView().showTipNotification(getMonthlyTipInfo());
            getModel().setValue(name, BigDecimal.ZERO);
            return;
        }
        getModel().setValue("regmonthly", monthSalary);
        getModel().setValue("regmonthlyforprpe", monthSalary);
        // Chained because percentage-based probation pay depends on the regmonthly value just
        // written.
        calculateProbationSalary(name);

    }

    private void calculateProbationSalary(String name) {
        // Any value other than "P", including empty, is treated as fixed pay.
        boolean isFixSalary = !"P".equals(getModel().getValue("prpesacaltype"));
        DynamicObject dataEntity = getModel().getDataEntity(true);
        if (isFixSalary) {
            BigDecimal monthSalary = BigDecimal.ZERO;
            for (String key : probationSalarySet) {
                monthSalary = monthSalary.add(dataEntity.getBigDecimal(key));
            }
            // 校验
            if (monthSalary.compareTo(MAX_VALUE) > 0 && !HRStringUtils.isEmpty(name)) {
                getView().showTipNotification(getPrpeMonthlyTipInfo());
                getModel().setValue(name, BigDecimal.ZERO);
                return;
            }
            getModel().setValue("prpemonthly", monthSalary);

        } else {
            BigDecimal regMonthSalary = dataEntity.getBigDecimal("regmonthly");
            BigDecimal saratio = dataEntity.getBigDecimal("prpesaratio");
            if (Objects.nonNull(regMonthSalary)) {
                // Percentage mode gives regmonthly × ratio / 100, for example 8000 × 80 / 100 =
                // 6400; dividing by 100 always terminates, so no rounding mode is needed.
                BigDecimal probationSalary = regMonthSalary.multiply(saratio).divide(new BigDecimal(100));
                getModel().setValue("prpemonthly", probationSalary);
            }
        }
    }

    /**
     * 根据计薪方式显示或隐藏字段
     */
    private void updatePrpeSalaryFieldBySaCalType() {
        // Field visibility follows the probation calculation type.
        String sacalType = (String) getModel().getValue("prpesacaltype");
        if (StringUtils.isEmpty(sacalType)) {
            // 未选择计薪方式,都隐藏
            getView().setVisible(Boolean.FALSE, "prpebwages", "prpepossub", "prpeprp",
                    "prpesaratio","prpemonthly", "regmonthlyforprpe");
            return;
        }

        // 如果是固定工资，隐藏无关字段,显示试用期月薪
        getView().setVisible(Boolean.TRUE, "prpemonthly");
        // "P" shows the ratio, the regular-monthly reference and the percent sign, and hides the
        // probation components; any other type does the reverse.
        getView().setVisible(!"P".equals(sacalType), "prpebwages", "prpepossub", "prpeprp");
        getView().setVisible("P".equals(sacalType), "prpesaratio", "regmonthlyforprpe", "percent_sign");
        // The dirty flag is saved before syncing regmonthlyforprpe and reset only if the form was
        // clean, so real unsaved edits stay flagged.
        boolean dataChanged = getModel().getDataChanged();
        getModel().setValue("regmonthlyforprpe",getModel().getValue("regmonthly"));
        if (!dataChanged){
            getModel().setDataChanged(false);
        }
    }
}
