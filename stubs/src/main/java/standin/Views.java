// Stand-in host runtime: opens and closes views, runs the plug-in events in the host's order, answers message boxes and runs operations.
package standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class Views {

    private static final AtomicLong PAGES = new AtomicLong();
    private static final List<FormView> OPENED = new ArrayList<>();
    /** Operations every page has even when its metadata does not list them. */
    private static final List<String> STANDARD_OPS = java.util.Arrays.asList("save", "delete", "new", "refresh", "close");

    private Views() {
    }

    /** Every view opened so far, in order (open or closed). */
    public static synchronized List<FormView> opened() {
        return new ArrayList<>(OPENED);
    }

    /** Opens a form by its parameter (page id set on it first), as a child of parent (or a top page). */
    public static FormView open(FormShowParameter parameter, IFormView parent, IFormPlugin... extraPlugins) {
        Meta meta = Meta.find(parameter.getFormId());
        if (meta == null) {
            throw new KDBizException("unknown form " + parameter.getFormId());
        }
        String type = meta.getType();
        FormShowParameter param = typed(parameter, meta);
        if (param.getAppId() == null) {
            // a page runs in the app its form belongs to
            param.setAppId(meta.getJson().getString("appId"));
        }
        // a page id the caller set (e.g. an app page: app id + main page id) is kept while no open page has it
        String pageId = parameter.getPageId() != null && SessionManager.getCurrent().getView(parameter.getPageId()) == null
                ? parameter.getPageId()
                : UUID.nameUUIDFromBytes(("page" + PAGES.incrementAndGet()).getBytes()).toString().replace("-", "");
        parameter.setPageId(pageId);
        param.setPageId(pageId);
        if (parent != null) {
            if (param.getParentPageId() == null) {
                param.setParentPageId(parent.getPageId());
            }
            if (param.getParentFormId() == null) {
                param.setParentFormId(parent.getFormShowParameter().getFormId());
            }
        }
        Object pkId = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        boolean hasPk = pkId != null && Store.toLong(pkId) != 0L;
        if (!param.hasStatus()) {
            param.setStatus(hasPk ? OperationStatus.EDIT : OperationStatus.ADDNEW);
        }
        FormView view = newView(type);
        view.init(param, meta);
        SessionManager.getCurrent().put(pageId, view);
        synchronized (Views.class) {
            OPENED.add(view);
        }
        try {
            List<IFormPlugin> plugins = new ArrayList<>();
            for (String name : meta.getPlugins()) {
                plugins.add(newPlugin(name));
            }
            for (IFormPlugin plugin : extraPlugins) {
                plugins.add(plugin);
            }
            for (IFormPlugin plugin : plugins) {
                view.getPlugIns().add(plugin);
                plugin.setView(view);
            }
            for (IFormPlugin plugin : plugins) {
                plugin.initialize();
            }
            LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(param);
            for (IFormPlugin plugin : plugins) {
                plugin.loadCustomControlMetas(metas);
            }
            view.setCustomControlMetas(metas.getItems());
            GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(view, meta.getEntityType());
            for (IFormPlugin plugin : plugins) {
                plugin.getEntityType(typeArgs);
            }
            MainEntityType entityType = typeArgs.getNewEntityType() != null ? typeArgs.getNewEntityType() : meta.getEntityType();
            DataModel model = new DataModel(entityType, view);
            view.setModel(model);
            for (IFormPlugin plugin : plugins) {
                plugin.registerListener(new EventObject(view));
            }
            if (!"list".equals(type)) {
                if (hasPk) {
                    loadData(view, model, pkId);
                } else {
                    newData(view, model);
                }
            }
            view.bindData();
            model.setDataChanged(false);
        } catch (RuntimeException e) {
            view.setClosed(true);
            SessionManager.getCurrent().remove(pageId);
            throw e;
        }
        return view;
    }

    /** The parameter as the host would hand it to the page: a bill, base data or list parameter for those forms. */
    private static FormShowParameter typed(FormShowParameter p, Meta meta) {
        String type = meta.getType();
        FormShowParameter t = p;
        if ("base".equals(type) && !(p instanceof BaseShowParameter)) {
            t = new BaseShowParameter();
        } else if ("bill".equals(type) && !(p instanceof BillShowParameter)) {
            t = new BillShowParameter();
        } else if ("list".equals(type) && !(p instanceof ListShowParameter)) {
            t = new ListShowParameter();
        }
        if (t != p) {
            t.setFormId(p.getFormId());
            t.setCaption(p.getCaption());
            t.setParentPageId(p.getParentPageId());
            t.setParentFormId(p.getParentFormId());
            t.setAppId(p.getAppId());
            if (p.hasStatus()) {
                t.setStatus(p.getStatus());
            }
            t.setCustomParams(p.getCustomParams());
            t.setCloseCallBack(p.getCloseCallBack());
            t.setHasRight(p.isHasRight());
            t.getOpenStyle().setShowType(p.getOpenStyle().getShowType());
            t.getOpenStyle().setTargetKey(p.getOpenStyle().getTargetKey());
            if (p instanceof BillShowParameter && t instanceof BillShowParameter) {
                ((BillShowParameter) t).setPkId(((BillShowParameter) p).getPkId());
            }
        }
        if (t instanceof ListShowParameter && ((ListShowParameter) t).getBillFormId() == null) {
            ((ListShowParameter) t).setBillFormId(meta.getBillFormId());
        }
        return t;
    }

    private static FormView newView(String type) {
        if ("bill".equals(type) || "base".equals(type)) {
            return new BaseView();
        }
        if ("list".equals(type)) {
            return new ListView();
        }
        return new FormView();
    }

    private static IFormPlugin newPlugin(String className) {
        try {
            return (IFormPlugin) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new KDBizException("plug-in " + className + " cannot be created: " + e);
        }
    }

    private static void newData(FormView view, DataModel model) {
        BizDataEventArgs args = new BizDataEventArgs(model);
        for (IFormPlugin plugin : new ArrayList<>(view.getPlugIns())) {
            plugin.createNewData(args);
        }
        if (args.getDataEntity() instanceof DynamicObject) {
            model.setDataEntity((DynamicObject) args.getDataEntity());
        } else {
            model.createNewData();
        }
        for (IFormPlugin plugin : new ArrayList<>(view.getPlugIns())) {
            plugin.afterCreateNewData(new EventObject(model));
        }
    }

    private static void loadData(FormView view, DataModel model, Object pkId) {
        model.load(pkId);
        for (IFormPlugin plugin : new ArrayList<>(view.getPlugIns())) {
            plugin.afterLoadData(new EventObject(model));
        }
    }

    /** Reloads a bill or base data page with the data of another primary key and binds it again. */
    public static void load(FormView view, Object pkId) {
        if (view.getFormShowParameter() instanceof BillShowParameter) {
            ((BillShowParameter) view.getFormShowParameter()).setPkId(pkId);
        }
        loadData(view, (DataModel) view.getModel(), pkId);
        view.bindData();
        view.getModel().setDataChanged(false);
    }

    /** Closes a view unless a plug-in cancels; then the parent's plug-in hears the close callback. Returns true when closed. */
    public static boolean close(FormView view) {
        if (view.isClosed()) {
            return true;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(view);
        for (IFormPlugin plugin : new ArrayList<>(view.getPlugIns())) {
            plugin.beforeClosed(before);
        }
        if (before.isCancel()) {
            return false;
        }
        view.setClosed(true);
        for (FormView child : opened()) {
            // the pages shown inside this page's containers go with it
            if (!child.isClosed() && view.getPageId().equals(child.getFormShowParameter().getParentPageId())
                    && child.getFormShowParameter().getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer) {
                close(child);
            }
        }
        for (IFormPlugin plugin : new ArrayList<>(view.getPlugIns())) {
            plugin.pageRelease(new EventObject(view));
        }
        IFormView parent = view.getParentView();
        SessionManager.getCurrent().remove(view.getPageId());
        CloseCallBack callBack = view.getFormShowParameter().getCloseCallBack();
        if (parent instanceof FormView && callBack != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(view, callBack.getActionId(), view.getReturnData());
            for (IFormPlugin plugin : targets((FormView) parent, callBack.getPlugin(), callBack.getClassName())) {
                plugin.closedCallBack(event);
            }
        } else if (parent instanceof FormView && view.getReturnData() instanceof ListSelectedRowCollection
                && view.getFormShowParameter().getCustomParam("f7PropKey") != null) {
            // a lookup opened for a base-data field of the caller fills the field with the chosen row
            List<ListSelectedRow> rows = (ListSelectedRowCollection) view.getReturnData();
            parent.getModel().setValue((String) view.getFormShowParameter().getCustomParam("f7PropKey"), rows.get(0).getPrimaryKeyValue());
        }
        return true;
    }

    /** The plug-in named by a callback among the view's plug-ins, else those of the class, else all. */
    private static List<IFormPlugin> targets(FormView view, IFormPlugin plugin, String className) {
        List<IFormPlugin> all = new ArrayList<>(view.getPlugIns());
        List<IFormPlugin> chosen = new ArrayList<>();
        for (IFormPlugin p : all) {
            if (plugin != null ? p == plugin : className != null && p.getClass().getName().equals(className)) {
                chosen.add(p);
            }
        }
        return chosen.isEmpty() ? all : chosen;
    }

    /** Answers the open message box of the view (OK counts as Yes). */
    public static void answer(FormView view, String button) {
        FormView.Confirm confirm = view.getPendingConfirm();
        if (confirm == null) {
            throw new KDBizException("no message box is open");
        }
        MessageBoxResult result;
        switch (button.toLowerCase()) {
            case "yes":
            case "ok":
                result = MessageBoxResult.Yes;
                break;
            case "no":
                result = MessageBoxResult.No;
                break;
            case "cancel":
                result = MessageBoxResult.Cancel;
                break;
            default:
                throw new KDBizException("unknown answer " + button + " (Yes, No, Cancel or OK)");
        }
        view.takePendingConfirm();
        ConfirmCallBackListener listener = confirm.getListener();
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(view, listener == null ? null : listener.getCallBackId(), result);
        for (IFormPlugin plugin : targets(view, listener == null ? null : listener.getPlugin(), null)) {
            plugin.confirmCallBack(event);
        }
    }

    /** Runs an operation of the view: beforeDoOperation (cancellable), the operation by its type, afterDoOperation. */
    public static OperationResult invokeOperation(FormView view, String operateKey, OperateOption option) {
        String opType = view.getMeta().getOperations().get(operateKey);
        if (opType == null && STANDARD_OPS.contains(operateKey)) {
            opType = operateKey;
        }
        FormOperate operate = new FormOperate(operateKey, opType, view, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (IFormPlugin plugin : new ArrayList<>(view.getPlugIns())) {
            plugin.beforeDoOperation(before);
        }
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            return result;
        }
        run(view, opType == null ? "" : opType, result, operate.getOption());
        if (view.isClosed()) {
            return result;
        }
        for (IFormPlugin plugin : new ArrayList<>(view.getPlugIns())) {
            plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result));
        }
        return result;
    }

    private static void run(FormView view, String opType, OperationResult result, OperateOption option) {
        DataModel model = view.getModel() instanceof DataModel ? (DataModel) view.getModel() : null;
        if (view instanceof IListView && ("returndata".equals(opType) || "delete".equals(opType))
                && ((IListView) view).getSelectedRows().isEmpty()) {
            // the list refuses an operation on rows when none is selected
            result.setSuccess(false);
            view.showTipNotification("请选择要操作的数据。");
            return;
        }
        if (view instanceof IListView && "returndata".equals(opType)) {
            view.returnDataToParent(((IListView) view).getSelectedRows());
            close(view);
            return;
        }
        if (view instanceof IListView && ("edit".equals(opType) || "modify".equals(opType))) {
            editRow(view, (IListView) view, result);
            return;
        }
        if (view instanceof IListView && "deletehis".equals(opType)) {
            deleteHistory((IListView) view, result);
            return;
        }
        if (view instanceof IListView && !"delete".equals(opType) && !"refresh".equals(opType) && !"close".equals(opType)) {
            return;
        }
        switch (opType) {
            case "save":
            case "submit": {
                String missing = missingMustInput(model);
                if (missing != null) {
                    result.addErrorInfo(new OperateErrorInfo("mustInput", "Error", null, missing));
                    result.setMessage(missing);
                    view.showErrorNotification(missing);
                    return;
                }
                // The host persists a saved bill to its database through its operation pipeline,
                // which runs the validators and operation service plug-ins registered for the
                // operation. This stub skips that pipeline: after its own must-input check, it
                // keeps a copy of the data entity in the in-memory Store, and new ids come from
                // Store's counter.
                Object pk = Store.get().save(model.getDataEntity());
                model.getDataEntity().getDataEntityState().setFromDatabase(true);
                result.getSuccessPkIds().add(pk);
                result.setBillCount(1);
                model.setDataChanged(false);
                if (view.getFormShowParameter() instanceof BillShowParameter) {
                    ((BillShowParameter) view.getFormShowParameter()).setPkId(pk);
                }
                if (view.getStatus() == OperationStatus.ADDNEW) {
                    view.setStatus(OperationStatus.EDIT);
                }
                if (view.getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
                    view.getFormShowParameter().setStatus(OperationStatus.EDIT);
                }
                view.showSuccessNotification("saved");
                return;
            }
            case "delete": {
                if (view instanceof IListView) {
                    String entity = Meta.get(((IListView) view).getBillFormId()).getEntityType().getName();
                    for (ListSelectedRow row : ((IListView) view).getSelectedRows()) {
                        if (Store.get().delete(entity, row.getPrimaryKeyValue())) {
                            result.getSuccessPkIds().add(row.getPrimaryKeyValue());
                        }
                    }
                    result.setBillCount(result.getSuccessPkIds().size());
                    return;
                }
                Object pk = model.getPKValue();
                if (pk != null && Store.get().delete(model.getDataEntityType().getName(), pk)) {
                    result.getSuccessPkIds().add(pk);
                    result.setBillCount(1);
                }
                return;
            }
            case "new":
                view.setStatus(OperationStatus.ADDNEW);
                newData(view, model);
                view.bindData();
                model.setDataChanged(false);
                return;
            case "refresh": {
                Object pk = model == null ? null : model.getPKValue();
                if (pk != null && Store.toLong(pk) != 0L && Store.get().load(model.getDataEntityType().getName(), pk) != null) {
                    load(view, pk);
                } else {
                    view.bindData();
                }
                return;
            }
            case "modify":
            case "edit":
            case "modifyafteraudit":
                view.setStatus(OperationStatus.EDIT);
                return;
            case "saveafteraudit":
                saveNewVersion(model, result, option);
                return;
            case "close":
                close(view);
                return;
            case "deleteentry":
            case "moveentryup":
            case "moveentrydown":
                entryRows(view, model, opType, result);
                return;
            default:
                // donothing and unknown operations: only the plug-in events run
        }
    }

    /** Deletes or moves the selected rows of the form's first entry grid. */
    private static void entryRows(FormView view, DataModel model, String opType, OperationResult result) {
        String entry = view.getMeta().getEntries().keySet().iterator().next();
        kd.bos.form.control.EntryGrid grid = view.getControl(entry);
        int[] rows = grid.getSelectRows();
        java.util.Arrays.sort(rows);
        if (rows.length == 0) {
            result.setSuccess(false);
            view.showTipNotification("select rows first");
            return;
        }
        if ("deleteentry".equals(opType)) {
            for (int i = rows.length - 1; i >= 0; i--) {
                model.deleteEntryRow(entry, rows[i]);
            }
            grid.selectRows(new int[0]);
            return;
        }
        int size = model.getEntryRowCount(entry);
        boolean up = "moveentryup".equals(opType);
        if (up ? rows[0] == 0 : rows[rows.length - 1] == size - 1) {
            return;
        }
        if (up) {
            model.moveEntryRowsUp(entry, rows);
        } else {
            model.moveEntryRowsDown(entry, rows);
        }
    }

    /**
     * Save after audit of a history-model record: the edited data is stored as a new audited version (option
     * variable newPkId), the stored one becomes a history version.
     */
    private static void saveNewVersion(DataModel model, OperationResult result, OperateOption option) {
        DynamicObject version = Store.copy(model.getDataEntity());
        DynamicObject old = Store.get().load(model.getDataEntityType().getName(), model.getPKValue());
        if (old != null && version.containsProperty("iscurrentversion")) {
            old.set("iscurrentversion", false);
            old.set("datastatus", "-2");
            Store.get().save(old);
            version.set("iscurrentversion", true);
            version.set("datastatus", "1");
        }
        if (version.containsProperty("status")) {
            version.set("status", "C");
        }
        version.set("id", 0L);
        Object pk = Store.get().save(version);
        option.setVariableValue("newPkId", String.valueOf(pk));
        result.getSuccessPkIds().add(pk);
        result.setMessage("保存成功");
        model.setDataChanged(false);
    }

    /** A list's edit: the listed form opens as a child of the list with the focused selected row. */
    private static void editRow(FormView view, IListView list, OperationResult result) {
        ListSelectedRow row = list.getCurrentSelectedRowInfo();
        if (row == null) {
            result.setSuccess(false);
            view.showTipNotification("请选择要操作的数据。");
            return;
        }
        BillShowParameter p = "base".equals(Meta.get(list.getBillFormId()).getType()) ? new BaseShowParameter() : new BillShowParameter();
        p.setFormId(list.getBillFormId());
        p.getOpenStyle().setShowType(kd.bos.form.ShowType.MainNewTabPage);
        p.setStatus(OperationStatus.EDIT);
        p.setPkId(row.getPrimaryKeyValue());
        view.showForm(p);
    }

    /** Deletes the selected history versions of a list; a selected current version refuses the whole operation. */
    private static void deleteHistory(IListView list, OperationResult result) {
        String entity = Meta.get(list.getBillFormId()).getEntityType().getName();
        for (ListSelectedRow row : list.getSelectedRows()) {
            DynamicObject data = Store.get().load(entity, row.getPrimaryKeyValue());
            if (data == null || data.getBoolean("iscurrentversion")) {
                result.setSuccess(false);
                ((FormView) list).showErrorNotification("只能删除历史版本。");
                return;
            }
        }
        for (ListSelectedRow row : list.getSelectedRows()) {
            Store.get().delete(entity, row.getPrimaryKeyValue());
            result.getSuccessPkIds().add(row.getPrimaryKeyValue());
        }
    }

    /** A message naming the empty must-input head fields, or null. */
    private static String missingMustInput(DataModel model) {
        // Only the head properties of the main entity type are checked here, so an empty
        // must-input field inside an entry row never blocks a save in this stub. The host's
        // must-input validation also covers entry fields.
        List<String> names = new ArrayList<>();
        for (Object p : model.getDataEntityType().getProperties()) {
            if (p instanceof kd.bos.entity.property.FieldProp && ((kd.bos.entity.property.FieldProp) p).isMustInput()) {
                kd.bos.entity.property.FieldProp prop = (kd.bos.entity.property.FieldProp) p;
                Object v = model.getDataEntity().get(prop.getName());
                if (v == null || v.toString().trim().isEmpty()) {
                    names.add(prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString());
                }
            }
        }
        return names.isEmpty() ? null : "must input: " + String.join(", ", names);
    }
}
