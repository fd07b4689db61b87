// Stand-in for the host platform API: the view of an open page; holds parameter, metadata, model, plug-ins, page cache and controls, and records what a user would see.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.SessionManager;
import standin.Meta;
import standin.Views;

public class FormView implements IFormView {

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.",
        "kd.bos.form.container.", "kd.bos.list."};

    protected FormShowParameter formShowParameter;
    protected Meta meta;
    protected IDataModel model;
    protected final FormViewPluginProxy pluginProxy = new FormViewPluginProxy();
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> baseControls = new LinkedHashMap<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Set<String> customKeys = new LinkedHashSet<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private List<Map<String, Object>> customControlMetas = new ArrayList<>();
    private FormRoot rootControl;
    private OperationStatus status = OperationStatus.ADDNEW;
    private Object returnData;
    private boolean closed;
    private boolean binding;
    private String loading;
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final List<String> records = Collections.synchronizedList(new ArrayList<>());
    private final List<String> downloads = new ArrayList<>();
    private final List<FormShowParameter> openedForms = new ArrayList<>();
    private int shown;
    private Confirm pendingConfirm;

    /** Stand-in runtime: called once by standin.Views before the plug-ins are created. */
    public void init(FormShowParameter parameter, Meta formMeta) {
        this.formShowParameter = parameter;
        this.meta = formMeta;
        this.status = parameter.getStatus();
    }

    public Meta getMeta() {
        return meta;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    public List<IFormPlugin> getPlugIns() {
        return pluginProxy.getPlugIns();
    }

    /** Stand-in runtime: the view's rows are loaded here, after the data events and before beforeBindData (lists override). */
    public void loadData() {
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void cacheFormShowParameter() {
        // the parameter object itself is kept by the view for the page's lifetime; its status is the page's
        if (formShowParameter.hasStatus()) {
            status = formShowParameter.getStatus();
        }
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return model != null && model.getDataEntityType() != null ? model.getDataEntityType().getName()
                : meta.getEntityType().getName();
    }

    @Override
    public String getServiceAppId(String pageId) {
        IFormView view = getView(pageId);
        FormShowParameter p = view == null ? formShowParameter : view.getFormShowParameter();
        if (p.getServiceAppId() != null) {
            return p.getServiceAppId();
        }
        return meta.getJson().getString("appId");
    }

    // ---------------------------------------------------------------- controls

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        if (key == null) {
            return null;
        }
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key, baseControl(key));
            for (IFormPlugin plugin : new ArrayList<>(getPlugIns())) {
                plugin.onGetControl(args);
            }
            control = args.getControl();
            if (control != null) {
                register(key, control);
            }
        }
        return (T) control;
    }

    /** The control the metadata defines for a key (created once), or null for a key the form does not know. */
    protected Control baseControl(String key) {
        if (baseControls.containsKey(key)) {
            return baseControls.get(key);
        }
        Control control = createControl(key);
        if (control != null) {
            if (control.getKey() == null) {
                control.setKey(key);
            }
            control.setView(this);
        }
        baseControls.put(key, control);
        return control;
    }

    /** Creates the control of a key: by its class in the metadata, an entry grid, a field edit, or null. */
    protected Control createControl(String key) {
        String className = meta.getControls().get(key);
        if (className != null) {
            return newControl(className);
        }
        IDataEntityProperty prop = model == null ? meta.getEntityType().findProperty(key)
                : model.getDataEntityType().getProperty(key);
        if (prop instanceof EntryProp || meta.getEntries().containsKey(key)) {
            EntryGrid grid = new EntryGrid();
            grid.setKey(key);
            grid.setEntryKey(key);
            return grid;
        }
        if (prop != null && !"id".equals(key)) {
            boolean mainOrg = key.equals(meta.getEntityType().getMainOrg());
            FieldEdit edit = (FieldEdit) newControl(mainOrg ? "MainOrgEdit" : prop instanceof BasedataProp ? "BasedataEdit"
                    : prop instanceof DateProp || prop instanceof DateTimeProp ? "DateEdit"
                    : prop instanceof TextProp ? "TextEdit" : "FieldEdit");
            edit.setKey(key);
            edit.setModel(model);
            if (prop.getParent() instanceof EntryType) {
                edit.setEntryKey(((EntryType) prop.getParent()).getName());
            }
            return edit;
        }
        return customKeys.contains(key) || meta.getOperations().containsKey(key) ? new Control() : null;
    }

    private static Control newControl(String className) {
        for (String pkg : CONTROL_PACKAGES) {
            try {
                Class<?> cls = Class.forName(className.contains(".") ? className : pkg + className);
                if (Control.class.isAssignableFrom(cls)) {
                    return (Control) cls.newInstance();
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                break;
            }
        }
        return new Control();
    }

    private void register(String key, Control control) {
        if (control.getKey() == null) {
            control.setKey(key);
        }
        control.setView(this);
        controls.put(key, control);
    }

    /** The controls created so far, by key. */
    public Map<String, Control> getCreatedControls() {
        return controls;
    }

    @Override
    public Control getRootControl() {
        if (rootControl == null) {
            rootControl = new FormRoot();
            rootControl.setKey(meta.getId());
            rootControl.setView(this);
            List<Control> items = new ArrayList<>();
            for (String key : meta.getControls().keySet()) {
                Control control = baseControl(key);
                if (control != null) {
                    items.add(control);
                }
            }
            rootControl.getItems().addAll(items);
        }
        return rootControl;
    }

    @Override
    public void createControlIndex(List<Control> items) {
        for (Control control : items) {
            if (control == null) {
                continue;
            }
            if (control.getKey() != null) {
                register(control.getKey(), control);
            }
            if (control instanceof Container) {
                createControlIndex(((Container) control).getItems());
            }
        }
    }

    @Override
    public void addCustomControls(String... keys) {
        customKeys.addAll(Arrays.asList(keys));
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(metadata);
        record("metadata: " + key + " " + metadata);
    }

    public Map<String, Map<String, Object>> getControlMetadata() {
        return controlMetadata;
    }

    public List<Map<String, Object>> getCustomControlMetas() {
        return customControlMetas;
    }

    /** Stand-in runtime: keeps the client metadata the plug-ins added; a control (or item) with "vi" 0 is hidden. */
    public void setCustomControlMetas(List<Map<String, Object>> metas) {
        this.customControlMetas = metas;
        hideByMetas(metas);
    }

    @SuppressWarnings("unchecked")
    private void hideByMetas(List<Map<String, Object>> metas) {
        for (Map<String, Object> meta : metas == null ? new ArrayList<Map<String, Object>>() : metas) {
            if (meta.get("id") != null && "0".equals(String.valueOf(meta.get("vi")))) {
                setVisible(Boolean.FALSE, String.valueOf(meta.get("id")));
            }
            if (meta.get("items") instanceof List) {
                hideByMetas((List<Map<String, Object>>) meta.get("items"));
            }
        }
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
            record("visible: " + key + "=" + value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
            record("enabled: " + key + "=" + value);
        }
    }

    @Override
    public void setEnable(Boolean value, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, value);
            record("enabled: " + key + "[" + row + "]=" + value);
        }
    }

    /** Visibility set on a key (null when never set). */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /** Enabled state set on a key (null when never set). */
    public Boolean getEnable(String key) {
        return enabled.get(key);
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
        record("status: " + status);
    }

    @Override
    public OperationStatus getStatus() {
        return status;
    }

    @Override
    public void updateView() {
        // the page is drawn again from its model and show parameter: the plug-ins bind once more
        if (!binding && !closed) {
            bindData();
        }
    }

    /**
     * Empty in this stub, so nothing is redrawn; on the platform, updateView with a key refreshes
     * that one control on the client.
     */
    @Override
    public void updateView(String key) {
        // as updateView()
    }

    /**
     * Empty in this stub as well; on the platform, this overload refreshes the control's given row
     * on the client.
     */
    @Override
    public void updateView(String key, int row) {
        // as updateView()
    }

    // ---------------------------------------------------------------- services and other views

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return (T) pageCache;
        }
        if (type == FormViewPluginProxy.class) {
            return (T) pluginProxy;
        }
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) key -> {
                Control control = getControl(key);
                return new IClientViewProxy.EntryState(control instanceof EntryGrid
                        ? ((EntryGrid) control).getSelectRows() : new int[0]);
            };
        }
        return null;
    }

    @Override
    public IFormView getParentView() {
        return SessionManager.getCurrent().getView(formShowParameter.getParentPageId());
    }

    /** The first page of the chain of parents (the page the user opened), or null for that page itself. */
    @Override
    public IFormView getMainView() {
        IFormView parent = getParentView();
        if (parent == null) {
            return null;
        }
        while (parent.getParentView() != null) {
            parent = parent.getParentView();
        }
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getViewNoPlugin(pageId);
    }

    /**
     * Empty in this stub. On the platform, this call sends the pending client actions of the other
     * view, for example a parent page a plug-in has just changed, so that the user sees them.
     */
    @Override
    public void sendFormAction(IFormView view) {
        // views are in one process: actions on another view take effect at once
    }

    // ---------------------------------------------------------------- forms and closing

    @Override
    public void showForm(FormShowParameter parameter) {
        Views.open(parameter, this);
        openedForms.add(parameter);
        String target = parameter.getOpenStyle().getTargetKey();
        record("opened: " + parameter.getFormId() + " (" + parameter.getOpenStyle().getShowType()
                + (target == null ? "" : " in " + target) + ")");
    }

    @Override
    public void close() {
        Views.close(this);
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    @Override
    public void setReturnData(Object data) {
        this.returnData = data;
    }

    @Override
    public Object getReturnData() {
        return returnData;
    }

    // ---------------------------------------------------------------- messages

    @Override
    public void showMessage(String msg) {
        // The message methods here only add a line to the records. On the platform they show the
        // message or notification to the user in the browser.
        record("message: " + msg);
    }

    @Override
    public void showMessage(String msg, String detail, MessageTypes type) {
        record("message: " + msg + (detail == null || detail.isEmpty() ? "" : " | " + detail));
    }

    @Override
    public void showTipNotification(String msg) {
        record("tip: " + msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        record("error notification: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        record("success: " + msg);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, ConfirmTypes.Default, listener, null);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, type, listener, null);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> btnNames) {
        // The platform shows a message box and calls the listener when the user answers. This stub
        // only records the text and keeps the box pending until takePendingConfirm hands it over.
        pendingConfirm = new Confirm(msg, options, listener, btnNames);
        StringBuilder buttons = new StringBuilder();
        for (kd.bos.form.MessageBoxResult button : kd.bos.form.MessageBoxResult.values()) {
            String name = btnNames == null ? null : btnNames.get(button.getValue());
            if (name != null) {
                buttons.append(buttons.length() == 0 ? " (" : ", ").append(button).append('=').append(name);
            }
        }
        record("confirm [" + options + "]: " + msg + (detail == null || detail.isEmpty() ? "" : " | " + detail)
                + (buttons.length() == 0 ? "" : buttons + ")"));
    }

    /** The open message box, or null. */
    public Confirm getPendingConfirm() {
        return pendingConfirm;
    }

    /** Takes the open message box off the view (it is being answered). */
    public Confirm takePendingConfirm() {
        Confirm c = pendingConfirm;
        pendingConfirm = null;
        return c;
    }

    @Override
    public void showLoading(LocaleString text) {
        // This stub only records the loading text. On the platform, a loading mask is shown on the
        // page until hideLoading.
        loading = text == null ? "" : text.toString();
        record("loading: " + loading);
    }

    @Override
    public void hideLoading() {
        loading = null;
    }

    @Override
    public void download(String url) {
        // The platform makes the user's browser download the url; this stub only lists the url and
        // records it.
        java.io.File file = standin.FileStore.localFile(url);
        downloads.add(url);
        record("download: " + url + (file == null ? "" : " -> " + file.getPath()));
    }

    /** The urls handed to download, in order. */
    public List<String> getDownloads() {
        return downloads;
    }

    // ---------------------------------------------------------------- operations and events

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, null);
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        return Views.invokeOperation(this, operateKey, option);
    }

    /** Stand-in runtime: tells the plug-ins that a value changed. */
    public void firePropertyChanged(PropertyChangedArgs args) {
        for (IFormPlugin plugin : new ArrayList<>(getPlugIns())) {
            plugin.propertyChanged(args);
        }
    }

    /** Stand-in runtime: runs beforeBindData and afterBindData on the plug-ins. */
    public void bindData() {
        binding = true;
        try {
            loadData();
            for (IFormPlugin plugin : new ArrayList<>(getPlugIns())) {
                plugin.beforeBindData(new EventObject(this));
            }
            for (IFormPlugin plugin : new ArrayList<>(getPlugIns())) {
                plugin.afterBindData(new EventObject(this));
            }
        } finally {
            binding = false;
        }
    }

    // ---------------------------------------------------------------- records

    /** Records a line of what the user sees (printed by the shell). */
    public void record(String line) {
        records.add(line);
    }

    /** Every recorded line since the view opened. */
    public List<String> getRecords() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    /** The lines recorded since the last call. */
    public List<String> takeNewRecords() {
        synchronized (records) {
            List<String> lines = new ArrayList<>(records.subList(shown, records.size()));
            shown = records.size();
            return lines;
        }
    }

    /** An open message box. */
    public static class Confirm {

        private final String message;
        private final MessageBoxOptions options;
        private final ConfirmCallBackListener listener;
        private final Map<Integer, String> buttonNames;

        public Confirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener,
                Map<Integer, String> buttonNames) {
            this.message = message;
            this.options = options;
            this.listener = listener;
            this.buttonNames = buttonNames;
        }

        public String getMessage() {
            return message;
        }

        public ConfirmCallBackListener getListener() {
            return listener;
        }
    }

    /** The page cache: string values kept in memory for the page. */
    private static class PageCache implements IPageCache {

        private final Map<String, String> values = new ConcurrentHashMap<>();

        @Override
        public void put(String key, String value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public void put(Map<String, String> map) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }

        @Override
        public String get(String key) {
            return key == null ? null : values.get(key);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }

        @Override
        public Map<String, String> getAll() {
            return new LinkedHashMap<>(values);
        }

        @Override
        public void saveChanges() {
            // values are kept at once
        }
    }
}
