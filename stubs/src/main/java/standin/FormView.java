/*
 * Opening a form looks up its metadata, using empty metadata when there is none. It builds a
 * FormModel over the entity the metadata names, or else over the form itself. It creates the
 * plug-ins by reflection from class names, registers the view in the session and in OPENED, then
 * raises their events. The user's actions (click, answer, select, filter) raise the same events.
 * Operations take their type from the metadata's operations. Entity operations run their operation
 * plug-ins and validators, then save or delete inside TX.required. Notifications, confirms, shown
 * forms and client actions go to Screen and into lists on the view. Controls are created on first
 * use from the metadata type or the field type. Confirms are answered newest first.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.LoadWaterMarkInfoEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.Copy;
import kd.bos.form.operate.EntityOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.Modify;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * Stand-in only: an open form. It runs the plug-ins named in the form's metadata in the host's
 * order as a user opens and works the form, and records what the user sees.
 */
public final class FormView implements IListView {

    /** A confirm box waiting for its answer. */
    private static final class Confirm {
        final String message;
        final ConfirmCallBackListener listener;

        Confirm(String message, ConfirmCallBackListener listener) {
            this.message = message;
            this.listener = listener;
        }
    }

    private final FormShowParameter parameter;
    private final EntityMeta form;
    private final FormView parent;
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final FormModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Deque<Confirm> confirms = new ArrayDeque<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormView> shown = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final Map<String, Object> listFilter = new LinkedHashMap<>();
    private Object returnData;
    private boolean closed;

    /** The key of a list's list control. */
    private static final String BILL_LIST = "billlistap";

    /** Every view opened in this run, in order. */
    static final List<FormView> OPENED = new ArrayList<>();

    private FormView(FormShowParameter parameter, EntityMeta form, FormView parent) {
        this.parameter = parameter;
        this.form = form;
        this.parent = parent;
        String entity = form.json().getString("entity");
        this.model = new FormModel(entity == null ? form : EntityMeta.get(entity), plugins);
    }

    /**
     * Opens a form as the host does: creates its plug-ins, then setView, registerListener,
     * preOpenForm (a cancel stops the open), setWaterMarkInfo (the watermark set is shown), afterCreateNewData
     * for new data or afterLoadData for the record of the show parameter's primary key, beforeBindData,
     * afterBindData. Values set before the data is bound (up to beforeBindData) raise no propertyChanged. Null
     * when cancelled.
     */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        EntityMeta form = EntityMeta.find(parameter.getFormId());
        FormView view = new FormView(parameter, form == null ? EntityMeta.empty(parameter.getFormId()) : form, parent);
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
            parameter.setParentFormId(parent.getFormShowParameter().getFormId());
        }
        view.plugins.addAll(create(view.form.json().getJSONArray("plugins")));
        SessionManager.getCurrent().put(view);
        OPENED.add(view);
        view.plugins.forEach(p -> p.setView(view));
        EventObject event = new EventObject(view);
        view.plugins.forEach(p -> p.registerListener(event));
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        view.plugins.forEach(p -> p.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            SessionManager.getCurrent().remove(view.getPageId());
            OPENED.remove(view);
            Screen.show(view, "open cancelled" + (preOpen.getCancelMessage() == null ? "" : ": " + preOpen.getCancelMessage()));
            return null;
        }
        LoadWaterMarkInfoEventArgs waterMark = new LoadWaterMarkInfoEventArgs(parameter);
        view.plugins.forEach(p -> p.setWaterMarkInfo(waterMark));
        if (waterMark.getWaterMark() != null) {
            Screen.show(view, "watermark " + waterMark.getWaterMark().getText());
        }
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject data = pk == null || view.model.entity().getTable() == null ? null : Orm.loadById(view.model.entity().getName(), pk);
        view.model.beginInit();
        if (data != null) {
            view.model.setData(data);
            view.plugins.forEach(p -> p.afterLoadData(event));
        } else {
            view.model.createNewData();
            view.plugins.forEach(p -> p.afterCreateNewData(event));
        }
        view.model.setDataChanged(false);
        view.plugins.forEach(p -> p.beforeBindData(event));
        view.model.endInit();
        view.plugins.forEach(p -> p.afterBindData(event));
        view.showLists();
        if (parameter instanceof ListShowParameter) {
            view.loadList();
        }
        return view;
    }

    /**
     * A list loads its rows as the host does: beforeCreateListColumns (columns from the metadata),
     * setFilter (the user's filter values), the rows of its entity, beforePackageData with the page,
     * packageData for each cell, then afterBindData from the list control. The rows are shown.
     */
    private void loadList() {
        List<HRDataBaseList> lists = plugins.stream().filter(HRDataBaseList.class::isInstance)
                .map(HRDataBaseList.class::cast).collect(Collectors.toList());
        BeforeCreateListColumnsArgs columns = new BeforeCreateListColumnsArgs();
        JSONArray keys = form.json().getJSONArray("columns");
        (keys == null ? List.of() : keys).forEach(k -> columns.getListColumns().add(new Column(k.toString())));
        lists.forEach(p -> p.beforeCreateListColumns(columns));
        SetFilterEvent filter = new SetFilterEvent(null);
        JSONObject fixed = form.json().getJSONObject("filter");
        (fixed == null ? Map.<String, Object>of() : fixed).forEach((k, v) -> filter.getQFilters().add(new QFilter(k, "=", v)));
        listFilter.forEach((k, v) -> filter.getQFilters().add(new QFilter(k, "=", v)));
        lists.forEach(p -> p.setFilter(filter));
        List<QFilter> filters = new ArrayList<>(filter.getQFilters());
        filters.addAll(filter.getCustomQFilters());
        DynamicObjectCollection page = new DynamicObjectCollection();
        page.addAll(Orm.load(model.entity().getName(), filters.toArray(new QFilter[0]), filter.getOrderBy()));
        lists.forEach(p -> p.beforePackageData(new BeforePackageDataEvent(page)));
        for (DynamicObject row : page) {
            List<String> cells = new ArrayList<>();
            for (IListColumn column : columns.getListColumns()) {
                String key = column.getListFieldKey();
                Object value = model.entity().field(key.split("\\.")[0]) == null ? null : row.get(key);
                PackageDataEvent cell = new PackageDataEvent(column, row, value);
                lists.forEach(p -> p.packageData(cell));
                cells.add(key + "=" + (cell.getFormatValue() instanceof DynamicObject
                        ? Screen.describe((DynamicObject) cell.getFormatValue()) : Screen.json(cell.getFormatValue())));
            }
            Screen.show(this, "row " + row.getPkValue() + ": " + String.join("; ", cells));
        }
        Screen.show(this, page.size() + " rows");
        EventObject bound = new EventObject(getControl(BILL_LIST));
        plugins.forEach(p -> p.afterBindData(bound));
    }

    /** The user sets a filter value of the list, which then reloads its rows. */
    public void filter(String field, Object value) {
        listFilter.put(field, value);
        loadList();
    }

    /** A column of a list, by the field it shows. */
    private static final class Column extends AbstractColumnDesc implements IListColumn {
        Column(String fieldKey) {
            super(fieldKey);
        }

        @Override
        public String getListFieldKey() {
            return getFieldKey();
        }

        @Override
        public void setFixed(boolean fixed) {
            // the stand-in draws no columns
        }
    }

    /**
     * A list opens one of its records in its bill form ("billform" of the metadata): a copy new
     * with the source record as primary key, else as the user clicked it, after beforeShowBill.
     */
    private void showBill(Object pk, boolean copy) {
        String billForm = form.json().getString("billform");
        billForm = billForm == null ? ((ListShowParameter) parameter).getBillFormId() : billForm;
        EntityMeta billMeta = EntityMeta.find(billForm);
        BillShowParameter bill = billMeta != null && "base".equals(billMeta.json().getString("type"))
                ? new BaseShowParameter() : new BillShowParameter();
        bill.setFormId(billForm);
        bill.setPkId(pk);
        bill.setStatus(copy ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        if (!copy) {
            BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(bill);
            plugins.stream().filter(HRDataBaseList.class::isInstance).forEach(p -> ((HRDataBaseList) p).beforeShowBill(event));
        }
        showForm(bill);
    }

    // ---- what the user does

    /** The user clicks a control: beforeClick, click to its listeners, then its bound operation. */
    public void click(String key) {
        if (parameter instanceof ListShowParameter && model.entity().field(key) != null) {
            HyperLinkClickArgs link = new HyperLinkClickArgs(key);
            plugins.stream().filter(HRDataBaseList.class::isInstance)
                    .forEach(p -> ((HRDataBaseList) p).billListHyperLinkClick(link));
            if (!link.isCancel()) {
                showBill(getCurrentSelectedRowInfo().getPrimaryKeyValue(), false);
            }
            return;
        }
        Control control = getControl(key);
        BeforeClickEvent before = new BeforeClickEvent(control);
        for (IFormPlugin p : plugins) {
            if (p instanceof ClickListener) {
                ((ClickListener) p).beforeClick(before);
            }
        }
        if (before.isCancel()) {
            return;
        }
        EventObject click = new EventObject(control);
        new ArrayList<>(control.getClickListeners()).forEach(l -> l.click(click));
        JSONObject spec = form.json().getJSONObject("controls") == null ? null : form.json().getJSONObject("controls").getJSONObject(key);
        if (spec != null && spec.getString("operation") != null) {
            invokeOperation(spec.getString("operation"));
        }
    }

    /** The user answers the newest confirm box. */
    public void answer(MessageBoxResult result) {
        Confirm confirm = confirms.pop();
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(confirm.listener.getCallBackId(), result);
        if (confirm.listener.getPlugin() != null) {
            confirm.listener.getPlugin().confirmCallBack(event);
        } else {
            plugins.forEach(p -> p.confirmCallBack(event));
        }
    }

    /** The user selects rows of the list: the list form's rows, and the current row of its list controls. */
    public void select(List<Object> pks) {
        selectedRows.clear();
        pks.forEach(pk -> selectedRows.add(new ListSelectedRow(pk)));
        controls.values().stream().filter(c -> c instanceof BillList)
                .forEach(c -> ((BillList) c).setCurrentSelectedRowInfo(selectedRows.isEmpty() ? null : selectedRows.get(0)));
    }

    /**
     * Fills the list controls that the metadata gives an entity (and its "columns"): the rows that pass the
     * control's filter, in its order, each cell through the control's package data listeners.
     */
    private void showLists() {
        JSONObject specs = form.json().getJSONObject("controls");
        if (specs == null) {
            return;
        }
        specs.forEach((key, spec) -> {
            String entity = ((JSONObject) spec).getString("entity");
            if (entity == null || !(getControl(key) instanceof BillList)) {
                return;
            }
            BillList list = getControl(key);
            QFilter filter = list.getFilterParameter().getFilter();
            List<DynamicObject> rows = Orm.load(entity, filter == null ? null : filter.toArray(), list.getFilterParameter().getOrderBy());
            Screen.show(this, "list " + key + ": " + rows.size() + " rows");
            for (DynamicObject row : rows) {
                List<String> cells = new ArrayList<>();
                for (Object column : ((JSONObject) spec).getJSONArray("columns")) {
                    PackageDataEvent cell = new PackageDataEvent(new AbstractColumnDesc(column.toString()) { }, row, row.get(column.toString()));
                    list.getPackageDataListeners().forEach(l -> l.accept(cell));
                    cells.add(column + "=" + Screen.json(cell.getFormatValue()));
                }
                Screen.show(this, "  row " + row.getPkValue() + ": " + String.join(", ", cells));
            }
        });
    }

    /** Whether the form is a list or holds a list control. */
    public boolean isList() {
        return parameter instanceof ListShowParameter || controls.values().stream().anyMatch(c -> c instanceof BillList);
    }

    /** Whether the form has that control: in its metadata or used by its plug-ins. */
    public boolean hasControl(String key) {
        JSONObject specs = form.json().getJSONObject("controls");
        return controls.containsKey(key) || specs != null && specs.containsKey(key);
    }

    // ---- what the user sees

    public List<String> getNotifications() {
        return notifications;
    }

    public boolean hasConfirm() {
        return !confirms.isEmpty();
    }

    public List<FormView> getShownForms() {
        return shown;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    // ---- IFormView

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    private Control createControl(String key) {
        if (BILL_LIST.equals(key)) {
            BillList list = new BillList();
            list.setKey(key);
            return list;
        }
        JSONObject specs = form.json().getJSONObject("controls");
        String type = specs == null || specs.getJSONObject(key) == null ? null : specs.getJSONObject(key).getString("type");
        EntityMeta.Field field = model.entity().field(key);
        if (type == null && field != null) {
            type = "date".equals(field.type) ? "field.DateTimeEdit" : field.isRef() ? "field.BasedataEdit"
                    : "decimal".equals(field.type) ? "field.AmountEdit" : "control.Control";
        }
        try {
            Control c = (Control) Class.forName(type == null ? "kd.bos.form.control.Control" : type.startsWith("kd.") ? type : "kd.bos.form." + type)
                    .getDeclaredConstructor().newInstance();
            c.setKey(key);
            if (specs != null && specs.getJSONObject(key) != null && specs.getJSONObject(key).containsKey("visible")) {
                c.getState().put("visible", specs.getJSONObject(key).getBoolean("visible"));
            }
            return c;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("unknown control type " + type, e);
        }
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return model.entity().getName();
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    @Override
    public <T> T getService(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{IClientViewProxy.class},
                (proxy, method, args) -> {
                    Screen.show(this, "client action " + args[0] + " " + Screen.json(args[1]));
                    if ("showSlideBill".equals(args[0])) {
                        // the slide form shows the rich text its opener put into the app cache region of its form id
                        String slide = String.valueOf(((Map<?, ?>) args[1]).get("formId"));
                        Screen.show(this, "slide form " + slide + " shows: " + AppCache.get(slide).get("richtexteditorap", Object.class));
                    }
                    return null;
                }));
    }

    @Override
    public void showTipNotification(String message) {
        notify("tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        notify("error", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notify("success", message);
    }

    private void notify(String kind, String message) {
        notifications.add(kind + ": " + message);
        Screen.show(this, kind + ": " + message);
    }

    @Override
    public void showForm(FormShowParameter p) {
        Screen.show(this, "shows form " + p.getFormId() + " (" + p.getOpenStyle().getShowType() + ", " + p.getStatus()
                + (p instanceof BillShowParameter && ((BillShowParameter) p).getPkId() != null
                ? ", pk " + ((BillShowParameter) p).getPkId() : "")
                + (p.getCaption() == null ? "" : ", \"" + p.getCaption() + "\"")
                + (p.getCustomParams().isEmpty() ? "" : ", " + Screen.json(p.getCustomParams())) + ")");
        if (p.getOpenStyle().getShowType() == ShowType.InContainer) {
            // a form shown into a container replaces the one shown there before
            shown.stream().filter(v -> !v.closed && v.parameter.getOpenStyle().getShowType() == ShowType.InContainer
                    && Objects.equals(v.parameter.getOpenStyle().getTargetKey(), p.getOpenStyle().getTargetKey()))
                    .forEach(FormView::release);
        }
        FormView child = open(p, this);
        if (child != null) {
            shown.add(child);
        }
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.push(new Confirm(message, listener));
        Screen.show(this, "confirm (" + listener.getCallBackId() + "): " + message);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener listener) {
        showConfirm(message + (detail == null || detail.isEmpty() ? "" : " " + detail), options, listener);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        Arrays.stream(keys).forEach(k -> getControl(k).getState().put("visible", visible));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        Arrays.stream(keys).forEach(k -> getControl(k).getState().put("enable", enable));
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
        Screen.show(this, "status " + status);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        Screen.show(this, "returns " + Screen.json(data));
    }

    /**
     * Closes the form, and the forms shown inside it, unless a plug-in cancels in beforeClosed; the opener hears its
     * close callback.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent();
        plugins.forEach(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        release();
        Screen.show(this, "closed");
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && parent != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
        }
    }

    /** The page is released, and with it the forms shown inside its containers. */
    private void release() {
        closed = true;
        plugins.forEach(p -> p.pageRelease(new EventObject(this)));
        SessionManager.getCurrent().remove(getPageId());
        shown.stream().filter(v -> !v.closed && v.parameter.getOpenStyle().getShowType() == ShowType.InContainer)
                .forEach(FormView::release);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * Runs an operation as the host does: beforeDoOperation on every plug-in, the operation itself
     * unless one cancelled, then afterDoOperation with its result. The form's metadata gives the
     * operation's type; a cancelled operation gives an unsuccessful result with its cancel message.
     */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        JSONObject ops = form.json().getJSONObject("operations");
        JSONObject spec = ops == null || ops.getJSONObject(operateKey) == null ? new JSONObject() : ops.getJSONObject(operateKey);
        String type = spec.getString("type") == null ? operateKey : spec.getString("type");
        AbstractOperate operate = "donothing".equals(type) ? new Donothing() : "copy".equals(type) ? new Copy()
                : "modify".equals(type) ? new Modify() : "close".equals(type) || "refresh".equals(type) ? new FormOperate()
                : new EntityOperate();
        operate.setOperateKey(operateKey);
        operate.setOperateType(type);
        operate.setOperateName(new LocaleString(spec.getString("name") == null ? operateKey : spec.getString("name")));
        operate.setOption(option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (IFormPlugin p : plugins) {
            p.beforeDoOperation(before);
        }
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            if (before.getCancelMessage() != null) {
                showTipNotification(before.getCancelMessage());
            }
            result.setSuccess(false);
            result.setMessage(before.getCancelMessage());
            return result;
        }
        execute(operate, spec, result);
        plugins.forEach(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        return result;
    }

    /**
     * The operation itself: close closes the view, refresh reloads its data and binds it again (afterLoadData,
     * beforeBindData, afterBindData; a form with no table or key keeps its data and binds it again), a list its
     * rows; a list's copy opens its bill form; an entity operation runs its operation plug-ins (with the operation's
     * option) and validators from the metadata (errors stop it), then saves or deletes in one transaction.
     */
    private void execute(AbstractOperate operate, JSONObject spec, OperationResult result) {
        String type = operate.getOperateType();
        if ("close".equals(type)) {
            close();
            return;
        }
        if ("refresh".equals(type) && parameter instanceof ListShowParameter) {
            loadList();
            return;
        }
        if ("copy".equals(type) && parameter instanceof ListShowParameter) {
            showBill(getCurrentSelectedRowInfo().getPrimaryKeyValue(), true);
            return;
        }
        if ("refresh".equals(type)) {
            Object pk = model.getDataEntity().getPkValue();
            boolean nothingToLoad = model.entity().getTable() == null || pk == null;
            DynamicObject fresh = nothingToLoad ? null : Orm.loadById(model.entity().getName(), pk);
            if (fresh != null || nothingToLoad) {
                EventObject event = new EventObject(this);
                model.beginInit();
                Screen.show(this, "refreshed (" + parameter.getStatus() + ")");
                if (fresh != null) {
                    if (parameter instanceof BillShowParameter) {
                        ((BillShowParameter) parameter).setPkId(pk);
                    }
                    model.setData(fresh);
                    plugins.forEach(p -> p.afterLoadData(event));
                }
                plugins.forEach(p -> p.beforeBindData(event));
                model.endInit();
                model.setDataChanged(false);
                plugins.forEach(p -> p.afterBindData(event));
            }
            showLists();
            return;
        }
        if (!(operate instanceof EntityOperate)) {
            return;
        }
        DynamicObject[] data = dataEntities();
        List<HRDataBaseOp> ops = create(spec.getJSONArray("plugins"));
        List<HRDataBaseValidator> validators = create(spec.getJSONArray("validators"));
        ops.forEach(op -> op.setOption(operate.getOption()));
        ops.forEach(op -> op.onPreparePropertys(new PreparePropertysEventArgs()));
        ops.forEach(op -> op.onAddValidators(new AddValidatorsEventArgs(validators)));
        ExtendedDataEntity[] extended = Arrays.stream(data).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (HRDataBaseValidator validator : validators) {
            validator.initialize(operate.getOperateKey(), extended);
            validator.validate();
            if (!validator.getValidateResult().getAllErrorInfo().isEmpty()) {
                result.getValidateResult().getValidateErrors().add(validator.getValidateResult());
                validator.getValidateResult().getAllErrorInfo().forEach(e -> showErrorNotification(e.getMessage()));
            }
        }
        if (!result.getValidateResult().getValidateErrors().isEmpty()) {
            result.setSuccess(false);
            return;
        }
        try (TXHandle tx = TX.required()) {
            ops.forEach(op -> op.beginOperationTransaction(new BeginOperationTransactionArgs(operate.getOperateKey(), data)));
            for (DynamicObject obj : model.entity().getTable() == null ? new DynamicObject[0] : data) {
                if ("save".equals(type)) {
                    Orm.save(obj);
                } else if ("delete".equals(type)) {
                    Orm.delete(model.entity().getName(), obj.getPkValue());
                }
            }
            ops.forEach(op -> op.endOperationTransaction(new EndOperationTransactionArgs(operate.getOperateKey(), data)));
        }
        if ("save".equals(type)) {
            model.setDataChanged(false);
        }
    }

    /** The objects an operation works on: a list's selected records, else the form's data. */
    private DynamicObject[] dataEntities() {
        if (parameter instanceof ListShowParameter) {
            return selectedRows.stream().map(row -> Orm.loadById(model.entity().getName(), row.getPrimaryKeyValue()))
                    .filter(Objects::nonNull).toArray(DynamicObject[]::new);
        }
        return new DynamicObject[]{model.getDataEntity()};
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> create(JSONArray classNames) {
        List<T> created = new ArrayList<>();
        for (Object name : classNames == null ? List.of() : classNames) {
            try {
                created.add((T) Class.forName(name.toString()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + name, e);
            }
        }
        return created;
    }

    @Override
    public void updateView() {
        // the stand-in has no client to refresh
    }

    @Override
    public void updateView(String key) {
        // the stand-in has no client to refresh
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        getControl(key).getState().putAll(metadata);
    }

    @Override
    public void sendFormAction(IFormView view) {
        // actions are recorded when they are added
    }

    @Override
    public void download(String url) {
        Screen.show(this, "download " + url);
    }

    // ---- IListView

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0);
    }
}
