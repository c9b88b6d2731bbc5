/*
 * Lists offers whose tpsys is not the KD code and that are not deleted, with extra permission
 * filtering from an extension point. For each page, beforePackageData loads those offers once into
 * myPageCache. packageData then fills the latest-reason and work-age cells from that cache, and
 * afterBindData uses it for status cell styles, so the cache must be filled before either runs.
 * Clicking an audit-number link opens the matching offer bill or letter-validity change bill. Both
 * bills register the "offerInfoPageClose" callback, which shows any returned message and refreshes
 * the list.
 */
package kd.tsc.tso.formplugin.web.offer.moka;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sdk.tsc.tso.extpoint.OfferListService;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferQFilterHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferStatusHelper;
import kd.tsc.tso.business.domain.offer.service.OfferListLimitService;
import kd.tsc.tso.business.domain.offer.service.OfferReasonShowService;
import kd.tsc.tso.common.enums.TPSysEnum;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.util.OfferShowParamUtils;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

import org.apache.commons.lang3.tuple.Pair;

public class MokaOfferInfoBillList extends HRDataBaseList {
    private static final Log logger = LogFactory.getLog(MokaOfferInfoBillList.class);
    /**
     * Key under which beforePackageData stores the current page's offers as a DynamicObject[];
     * afterBindData and getCurrentDtFromOthPropertyCache read it back.
     */
    private static final String CACHE_KEY_CURRENT_PAGE_DATA = "curPageData";
    /**
     * Per-plugin map created in setView; the page entry is overwritten by each beforePackageData,
     * so it only ever holds the page being rendered.
     */
    private Map<String, Object> myPageCache;

    @Override
    public void setView(IFormView formView) {
        super.setView(formView);
        // A new map per attached view, so no page data carries over from a previous view.
        myPageCache = Maps.newHashMapWithExpectedSize(4);
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        switch (fieldName) {
            case "offerletter.letterstatus.number":
                args.addCustomQFilter(OfferQFilterHelper.getOfferLetterStatusFilter());
                args.setOrderBy("index");
                break;
            case "offerletter.replystatus.number":
                args.addCustomQFilter(OfferQFilterHelper.getOfferReplyStatusFilter());
                break;
            case "offerletter.datastatus.number":
                args.addCustomQFilter(OfferQFilterHelper.getOfferLetterDataStatusFilter());
                break;
            default:
                break;
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // Runs first so a "mine" data-range choice is already turned into a creator filter before
        // the base filters below are added.
        handleDataRangeFilterMine(setFilterEvent);
        // Base filter: exclude offers whose tpsys is the KD code, and keep only rows marked as not
        // deleted.
        QFilter sourceQFilter = new QFilter("tpsys", "!=", TPSysEnum.KD.getCode());
        sourceQFilter.and(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));
        // Extension proxy whose default implementation is OfferListLimitService; the lambda's null
        // return is discarded, and its only effect is ANDing a non-null permission filter into
        // sourceQFilter.
        HRPluginProxy<OfferListService> proxy = HRPlugInProxyFactory.create(
                new OfferListLimitService(), OfferListService.class,
                "kd.sdk.tsc.tso.extpoint.OfferListService#getPermFilter", null);
        proxy.callReplaceIfPresent(service -> {
            if (service != null) {
                QFilter permFilter = service.getPermFilter(setFilterEvent);
                if (permFilter != null) {
                    logger.info("setFilter permFilter: {}", permFilter);
                    sourceQFilter.and(permFilter);
                }
            }
            return null;
        });
        // Added before super.setFilter so the parent's handling sees the base and permission
        // filters.
        setFilterEvent.getQFilters().add(sourceQFilter);
        super.setFilter(setFilterEvent);
        // Set after the super call, so "modifytime desc" is the final ordering whatever the parent
        // chose.
        setFilterEvent.setOrderBy("modifytime desc");
    }


    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent beforeFilterF7SelectEvent) {
        super.filterContainerBeforeF7Select(beforeFilterF7SelectEvent);
        String fieldName = beforeFilterF7SelectEvent.getFieldName();
        switch (fieldName) {
            case "pecompany.number":
                QFilter peCompanyFilter = OfferQFilterHelper.getPeCompanyFilter();
                beforeFilterF7SelectEvent.setQfilters(Collections.singletonList(peCompanyFilter));
                break;
            case "offerletter.replystatus.number":
                QFilter replyStatusFilter = OfferQFilterHelper.getOfferReplyStatusFilter();
                beforeFilterF7SelectEvent.setQfilters(Collections.singletonList(replyStatusFilter));
                break;
            case "offerletter.letterstatus.number":
                QFilter letterStatusFilter = OfferQFilterHelper.getOfferLetterStatusFilter();
                beforeFilterF7SelectEvent.setQfilters(Collections.singletonList(letterStatusFilter));
                break;
            case "offerletter.datastatus.number":
                beforeFilterF7SelectEvent.addCustomQFilter(OfferQFilterHelper.getOfferLetterDataStatusFilter());
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        if (eventObject.getSource() instanceof BillList) {
            BillList billList = (BillList) eventObject.getSource();
            // Offers cached by beforePackageData for this page; their status values drive the cell
            // styles applied to the bill list.
            DynamicObject[] dynamicObjects = (DynamicObject[]) myPageCache.get(CACHE_KEY_CURRENT_PAGE_DATA);
            IListView view = (IListView) getView();
            List<CellStyle> cellStyleListOfStatus = OfferStatusHelper.getCellStyleListOfStatus(view, dynamicObjects);
            billList.setCellStyle(cellStyleListOfStatus);
        }
    }


    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> listColumns = args.getListColumns();
        // Pins the first list column so it stays in place while the rest scroll.
        listColumns.get(0).setFixed(true);
    }

    @Override
    public void packageData(PackageDataEvent packageDataEvent) {
        super.packageData(packageDataEvent);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) packageDataEvent.getSource();
        String fieldKey = columnDesc.getFieldKey();
        if (HRStringUtils.equals("lastedreason", fieldKey)) {
            setLastedReasonDesc(packageDataEvent);
        } else if (HRStringUtils.equals("workage", fieldKey)) {
            setWorkAge(packageDataEvent);
        }
    }

    /**
     * Uses the cached offer for this row instead of querying again; if the row has no cached match
     * the cell is left as is.
     */
    private void setWorkAge(PackageDataEvent packageDataEvent) {
        DynamicObject current = getCurrentDtFromOthPropertyCache(packageDataEvent.getRowData());
        if (Objects.isNull(current)) {
            return;
        }
        int workAge = current.getInt("candidateworkage");
        // 工作年限有值时展示格式化后的工作年限
        if (!HRObjectUtils.isEmpty(workAge)) {
            String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workAge);
            packageDataEvent.setFormatValue(workYearShow);
        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent beforePackageDataEvent) {
        super.beforePackageData(beforePackageDataEvent);
        DynamicObjectCollection pageDatas = beforePackageDataEvent.getPageData();
        List<Long> offerIdList = new ArrayList<>(pageDatas.size());
        pageDatas.stream().forEach(data -> offerIdList.add(data.getLong("id")));
        String selectProperties = OfferUtils.getSelectProperties(
                "status", "offerletter", "offerabandondesc",
                "launchinderrdesc", "breakupreasontext",
                "inductionstatus", "candidateworkage");
        DynamicObject[] offersWithDeliver = OfferServiceHelper.getInstance().queryOfferByIdList(offerIdList, selectProperties);
        // Replaces the previous page's array, so lookups only find rows of the page now being
        // packaged.
        myPageCache.put(CACHE_KEY_CURRENT_PAGE_DATA, offersWithDeliver);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "offerInfoPageClose")) {
            Optional.ofNullable(closedCallBackEvent.getReturnData())
                    .ifPresent(msg -> getView().showSuccessNotification(msg.toString()));
            getView().invokeOperation("refresh");
        }
    }

    /**
     * Called before the bill is shown.
     *
     * @param evt the event needed when before showing the form of bill
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        // Both the form status and the bill status are set to VIEW, so rows opened from the list
        // are read-only.
        super.beforeShowBill(evt);
        // view state
        evt.getParameter().setStatus(OperationStatus.VIEW);
        evt.getParameter().setBillStatus(BillOperationStatus.VIEW);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs hyperLinkClickArgs) {
        // Only the two audit-number links are intercepted: the default open is cancelled and the
        // related bill for the row's offer is shown; other links keep default handling.
        super.billListHyperLinkClick(hyperLinkClickArgs);
        Long offerPk = getCurrentRowPk();
        // 这里可以根据字段区分
        switch (hyperLinkClickArgs.getFieldName()) {
            case "offerauditno":
                hyperLinkClickArgs.setCancel(true);
                showOfferBillPage(offerPk);
                break;
            case "letterauditno":
                hyperLinkClickArgs.setCancel(true);
                showChangeLetterBillPage(offerPk);
                break;
            default:
                break;
        }
    }

    /**
     * 获取列表当前选中行对应的offer主键
     */
    private Long getCurrentRowPk() {
        // The clicked row is taken as the list's current selected row, and its primary key is cast
        // to Long.
        IListView listView = (IListView) getView();
        ListSelectedRow listSelectedRow = listView.getCurrentSelectedRowInfo();
        return (Long) listSelectedRow.getPrimaryKeyValue();
    }

    /**
     * 根据Offer的id打开对应的Offer审批单页面
     *
     * @param offerId offer单id
     */
    private void showOfferBillPage(Long offerId) {
        // The offer is reloaded to read its offer audit number, which is then used to find the
        // offer bill; if no bill has that number, nothing opens.
        DynamicObject offerById = OfferServiceHelper.getInstance().getOfferById(offerId);
        String auditNo = offerById.getString("offerauditno");
        DynamicObject offerBillDt = OfferBillServiceHelper.getInstance().queryOneByAuditNo(auditNo, "id");
        if (HRObjectUtils.isEmpty(offerBillDt)) {
            return;
        }
        FormShowParameter offerBillParam = OfferShowParamUtils.getOfferBillParam(offerBillDt.getLong("id"), getView().getPageId());
        // Same action id as the change-letter bill, so closedCallBack treats both the same way.
        CloseCallBack closeCallBack = new CloseCallBack(this, "offerInfoPageClose");
        offerBillParam.setCloseCallBack(closeCallBack);
        getView().showForm(offerBillParam);
    }

    /**
     * 打开Offer Letter有效期变更申请单页面
     */
    private void showChangeLetterBillPage(Long offerId) {
        // Mirrors showOfferBillPage but follows letterauditno to the letter-validity change bill.
        DynamicObject offerById = OfferServiceHelper.getInstance().getOfferById(offerId);
        String auditNo = offerById.getString("letterauditno");
        DynamicObject dynamicObject = ChangeLetterBillHelper.getInstance().queryOneByAuditNo(auditNo);
        // As for the offer bill, no change bill with that audit number means the click does nothing.
        if (HRObjectUtils.isEmpty(dynamicObject)) {
            return;
        }
        // Name of the letter's application file, used in the caption; for example, a name
        // "offer.pdf" gives a caption ending in "-offer.pdf".
        String name = dynamicObject.getDynamicObject("offerletter").getDynamicObject("appfile").getString("name");
        FormShowParameter offerBillParam = OfferShowParamUtils.getChangeLetterBillParam(dynamicObject.getLong("id"), getView().getPageId());
        offerBillParam.setCaption(MessageFormat.format(ResManager.loadKDString("Offer Letter有效期变更申请单-{0}",
                "ChangeLetterRecordDynPlugin_1", "tsc-tso-formplugin"), name));
        CloseCallBack closeCallBack = new CloseCallBack(this, "offerInfoPageClose");
        offerBillParam.setCloseCallBack(closeCallBack);
        // Opened read-only, matching rows opened through beforeShowBill.
        offerBillParam.setStatus(OperationStatus.VIEW);
        getView().showForm(offerBillParam);
    }

    /**
     * Picks the latest reason text in three layers. The first reason from getShowReason names a
     * property, which is read from the offer. A same-named property on offerletter overrides it,
     * and for a referenced object its name is shown. If the induction status is INDUCTION_END,
     * breakupreasontext overrides both.
     */
    private void setLastedReasonDesc(PackageDataEvent packageDataEvent) {
        DynamicObject current = getCurrentDtFromOthPropertyCache(packageDataEvent.getRowData());
        if (Objects.isNull(current)) {
            return;
        }
        // Only the left list of the pair is used; an empty list leaves the cell unchanged.
        Pair<List<String>, List<String>> pair = OfferReasonShowService.getShowReason(current, true);
        List<String> showReasons = pair.getLeft();
        if (showReasons.isEmpty()) {
            return;
        }
        logger.info("showReasons: {}", showReasons);
        // 取第一个原因作为最新原因
        String reason = showReasons.get(0);
        // Stays empty when neither the offer nor its letter has the reason property, unless the
        // induction-end rule below applies.
        String value = "";
        // 判断是否存在原因，若存在取原因中的值
        if (OfferUtils.checkHasProperty(current, reason)) {
            value = current.getString(reason);
        }
        // 再判断是否存在letter，若存在则取letter中的值覆盖原因中的值
        DynamicObject letter = current.getDynamicObject("offerletter");
        if (!HRObjectUtils.isEmpty(letter) && OfferUtils.checkHasProperty(letter, reason)) {
            Object reasonObj = letter.get(reason);
            logger.info("reasonObj: {}", reasonObj);
            // Reference fields would otherwise render as an object, so their ".name" sub-property
            // is read instead.
            if (reasonObj instanceof DynamicObject) {
                value = letter.getString(reason + ".name");
            } else {
                value = letter.getString(reason);
            }
        }
        String inductionStatus = current.getString("inductionstatus");
        // 已离职，则最新原因是离职当中的原因
        if (HRStringUtils.isNotEmpty(inductionStatus)
                && HRStringUtils.equals(InductionStatus.INDUCTION_END.getCode(), inductionStatus)) {
            value = current.getString("breakupreasontext");
        }
        packageDataEvent.setFormatValue(value);
    }

    /**
     * Finds the cached offer with the same id as the list row. Returns null when the cache is
     * absent, is not a DynamicObject[], or has no match. The scan is linear per call, so it runs
     * once per formatted cell.
     */
    private DynamicObject getCurrentDtFromOthPropertyCache(DynamicObject dynamicObject) {
        Object offerCache = myPageCache.get(CACHE_KEY_CURRENT_PAGE_DATA);
        if (Objects.isNull(offerCache)) {
            return null;
        }
        if (!(offerCache instanceof DynamicObject[])) {
            return null;
        }
        Long currentRowId = dynamicObject.getLong("id");
        DynamicObject[] dynamicObjects = (DynamicObject[])offerCache;
        return Arrays.stream(dynamicObjects)
                .filter(offer -> currentRowId.equals(offer.getLong("id")))
                .findFirst().orElse(null);
    }


    /**
     * Replaces in place any "datarange" filter whose value is "0" with the creator filter from
     * mineCreateOfferFilter, keeping its position in the list. Other data-range values pass
     * through unchanged, and the value is assumed to be a String.
     */
    private void handleDataRangeFilterMine(SetFilterEvent setFilterEvent) {
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        for (int i = 0; i < setFilterEvent.getQFilters().size(); i++) {
            String property = qFilters.get(i).getProperty();
            if (HRStringUtils.equals(property, "datarange")) {
                String val = ((String) qFilters.get(i).getValue());
                if (HRStringUtils.equals("0", val)) {
                    qFilters.set(i, OfferQFilterHelper.mineCreateOfferFilter());
                }
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        IFormView parentView = getView().getParentView();
        if (parentView != null && HRStringUtils.equals(parentView.getFormShowParameter().getFormId(), "tso_somk_offerlist")) {
            parentView.invokeOperation("close");
            getView().sendFormAction(parentView);
        }
    }
}
