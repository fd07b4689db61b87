// Stand-in for the host platform API: a list page: rows of the listed bill form's entity from the store (filtered by the list parameter, the tree and the plug-ins' setFilter), selection, focused row, opening a row's bill, the filter bar's base-data columns and their F7.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterField;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import standin.Meta;
import standin.Store;

public class ListView extends FormView implements IListView {

    public static final String BILL_LIST_KEY = "billlistap";
    public static final String FILTER_CONTAINER_KEY = "filtercontainerap";

    private List<DynamicObject> rows;
    private List<IListColumn> columns;
    private QFilter treeFilter;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;

    /** The bill form listed: from the list parameter, else from the list form's metadata. */
    @Override
    public String getBillFormId() {
        FormShowParameter parameter = getFormShowParameter();
        if (parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() != null) {
            return ((ListShowParameter) parameter).getBillFormId();
        }
        Meta listMeta = getMeta() != null ? getMeta() : parameter == null ? null : Meta.find(parameter.getFormId());
        return listMeta == null ? null : listMeta.getBillFormId();
    }

    @Override
    public IListModel getListModel() {
        return this::getListEntityType;
    }

    /** The listed type: the list control's type when it has one, else the bill form's entity type. */
    public MainEntityType getListEntityType() {
        BillList billList = getBillList();
        EntityType type = billList == null ? null : billList.getEntityType();
        if (type instanceof MainEntityType) {
            return (MainEntityType) type;
        }
        return Meta.get(getBillFormId()).getEntityType();
    }

    public BillList getBillList() {
        Control control = getControl(BILL_LIST_KEY);
        return control instanceof BillList ? (BillList) control : null;
    }

    /** Stand-in runtime: the first query of the list, when the page opens. */
    @Override
    public void loadData() {
        super.loadData();
        getListColumns();
        refresh();
    }

    /** The columns (fields of the listed entity plus the operation column), after beforeCreateListColumns. */
    public List<IListColumn> getListColumns() {
        if (columns == null) {
            List<IListColumn> list = new ArrayList<>();
            for (Object p : getListEntityType().getProperties()) {
                IDataEntityProperty prop = (IDataEntityProperty) p;
                if (!(prop instanceof EntryProp) && !"id".equals(prop.getName())) {
                    String caption = prop.getDisplayName() == null ? null : prop.getDisplayName().getLocaleValue();
                    list.add(new ListColumn(prop.getName(), caption));
                }
            }
            ListOperationColumn operationColumn = new ListOperationColumn();
            com.alibaba.fastjson.JSONArray items = getMeta().getJson().getJSONArray("listoperatecol");
            for (int i = 0; items != null && i < items.size(); i++) {
                operationColumn.getOperationColItems().add(new kd.bos.form.operatecol.OperationColItem(items.getString(i), null));
            }
            list.add(operationColumn);
            BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(this, list);
            for (AbstractListPlugin plugin : listPlugins()) {
                plugin.beforeCreateListColumns(args);
            }
            columns = args.getListColumns();
        }
        return columns;
    }

    /** Filter of the clicked tree node of a tree list (null = none). */
    public void setTreeFilter(QFilter treeFilter) {
        this.treeFilter = treeFilter;
    }

    /** Queries the rows again: list parameter filters, the default filters of a history model and the tree filter, then every plug-in's setFilter. */
    @Override
    public void refresh() {
        List<QFilter> filters = new ArrayList<>();
        FormShowParameter parameter = getFormShowParameter();
        if (parameter instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) parameter).getListFilterParameter().getAllFilters());
        }
        // a history-model list shows the current versions of valid data, but on a history page
        if (getListEntityType().findProperty("iscurrentversion") != null && !"his".equals(parameter.getCustomParam("hisPageType"))) {
            filters.add(new QFilter("iscurrentversion", "=", true));
            if (getListEntityType().findProperty("datastatus") != null) {
                filters.add(new QFilter("datastatus", "in", Arrays.asList("0", "1", "2")));
            }
        }
        if (treeFilter != null) {
            filters.add(treeFilter);
        }
        SetFilterEvent event = new SetFilterEvent(this, filters);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.setFilter(event);
        }
        List<QFilter> all = event.getQFilters() == null ? filters : event.getQFilters();
        rows = Store.get().query(getListEntityType().getName(), all.toArray(new QFilter[0]));
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : rows) {
            pks.add(row.getPkValue());
        }
        selectedRows.removeIf(r -> !containsPk(pks, r.getPrimaryKeyValue()));
        if (focusRowPkId != null && !containsPk(pks, focusRowPkId)) {
            focusRowPkId = null;
        }
    }

    /** The rows shown, in order (row index 0 = first). */
    public List<DynamicObject> getListRows() {
        if (rows == null) {
            refresh();
        }
        return rows;
    }

    /** A copy of the selection, in selection order. */
    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return new ListSelectedRowCollection(selectedRows);
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        if (focusRowPkId == null) {
            return null;
        }
        for (ListSelectedRow row : selectedRows) {
            if (Store.toLong(row.getPrimaryKeyValue()) == Store.toLong(focusRowPkId)) {
                return row;
            }
        }
        int index = indexOf(focusRowPkId);
        return index < 0 ? null : toSelectedRow(index);
    }

    @Override
    public void clearSelection() {
        selectedRows.clear();
        focusRowPkId = null;
    }

    /**
     * Stand-in runtime: the user selects rows (0-based indexes of getListRows()); the last one gets the focus and
     * each selected row raises listRowClick.
     */
    public void selectRows(int... indexes) {
        clearSelection();
        for (int index : indexes) {
            ListSelectedRow row = toSelectedRow(index);
            selectedRows.add(row);
            focusRowPkId = row.getPrimaryKeyValue();
            ListRowClickEvent event = new ListRowClickEvent(this, index, row);
            for (AbstractListPlugin plugin : listPlugins()) {
                plugin.listRowClick(event);
            }
        }
    }

    /**
     * Stand-in runtime: the user opens the row (hyperlink or double click, 0-based index): beforeShowBill, then the
     * bill (base data: BaseShowParameter) opens by its pk in a new tab unless a plug-in cancelled.
     */
    public BillShowParameter openRow(int index) {
        selectRows(index);
        return showBill(getListRows().get(index).getPkValue(), OperationStatus.EDIT);
    }

    /** Opens the bill of a row (pk) or a new bill (pk null, ADDNEW) through beforeShowBill; null when cancelled. */
    private BillShowParameter showBill(Object pk, OperationStatus status) {
        Meta billMeta = Meta.find(getBillFormId());
        BillShowParameter parameter = billMeta != null && "base".equals(billMeta.getType())
                ? new BaseShowParameter() : new BillShowParameter();
        parameter.setFormId(getBillFormId());
        parameter.setPkId(pk);
        parameter.setStatus(status);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(this, parameter);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.beforeShowBill(event);
        }
        if (event.isCancel()) {
            return null;
        }
        showForm(parameter);
        return parameter;
    }

    /** An operation on a list is followed by a new query of its rows. */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        OperationResult result = super.invokeOperation(operateKey, option);
        String opType = getMeta().getOperations().get(operateKey);
        if ("new".equals(opType == null ? operateKey : opType) && result.isSuccess() && !isClosed()) {
            showBill(null, OperationStatus.ADDNEW);
        }
        if (!isClosed()) {
            refresh();
        }
        return result;
    }

    /**
     * Stand-in runtime: the filter bar's column of a base-data field lists its choices: the rows of the referenced
     * entity through the filters the plug-ins add in filterColumnSetFilter (recorded).
     */
    public List<DynamicObject> filterColumn(String field) {
        BasedataProp prop = filterProp(field);
        CommonBaseDataFilterColumn column = new CommonBaseDataFilterColumn(field,
                new FilterField(field, Collections.<IDataEntityProperty>singletonList(prop)));
        SetFilterEvent event = new SetFilterEvent(column);
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.filterColumnSetFilter(event);
        }
        List<DynamicObject> choices = Store.get().query(prop.getBaseEntityId(), event.getQFilters().toArray(new QFilter[0]));
        List<String> names = new ArrayList<>();
        for (DynamicObject choice : choices) {
            names.add(choice.getPkValue() + " " + (choice.containsProperty("name") ? choice.getString("name") : ""));
        }
        record("filter " + field + " choices: " + names);
        return choices;
    }

    /**
     * Stand-in runtime: the user opens the F7 of a base-data filter field (field name "FIELD.id"): after
     * filterContainerBeforeF7Select (cancellable) the lookup list of the referenced entity opens with the custom filters.
     */
    public ListShowParameter openFilterF7(String field) {
        BasedataProp prop = filterProp(field);
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(this, field + ".id", prop.getBaseEntityId());
        for (AbstractListPlugin plugin : listPlugins()) {
            plugin.filterContainerBeforeF7Select(event);
        }
        if (event.isCancel()) {
            return null;
        }
        ListShowParameter parameter = ShowFormHelper.createShowListForm(prop.getBaseEntityId(), true);
        parameter.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
        showForm(parameter);
        return parameter;
    }

    /** The base-data field of the listed entity a filter column stands for; refused while the filter panel is hidden. */
    private BasedataProp filterProp(String field) {
        if (Boolean.FALSE.equals(getVisible(FILTER_CONTAINER_KEY))) {
            throw new KDBizException("the filter panel is hidden");
        }
        IDataEntityProperty prop = getListEntityType().findProperty(field);
        if (!(prop instanceof BasedataProp)) {
            throw new KDBizException(field + " is not a base-data field of " + getListEntityType().getName());
        }
        return (BasedataProp) prop;
    }

    private ListSelectedRow toSelectedRow(int index) {
        List<DynamicObject> list = getListRows();
        if (index < 0 || index >= list.size()) {
            throw new IndexOutOfBoundsException("list row " + index + " of " + list.size());
        }
        DynamicObject row = list.get(index);
        ListSelectedRow selected = new ListSelectedRow(row.getPkValue());
        selected.setRowKey(index);
        selected.setNumber(row.containsProperty("number") ? row.getString("number")
                : row.containsProperty("billno") ? row.getString("billno") : null);
        selected.setName(row.containsProperty("name") ? row.getString("name") : null);
        return selected;
    }

    private int indexOf(Object pk) {
        List<DynamicObject> list = getListRows();
        for (int i = 0; i < list.size(); i++) {
            if (Store.toLong(list.get(i).getPkValue()) == Store.toLong(pk)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean containsPk(List<Object> pks, Object pk) {
        for (Object p : pks) {
            if (Store.toLong(p) == Store.toLong(pk)) {
                return true;
            }
        }
        return false;
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        for (IFormPlugin plugin : new ArrayList<>(getPlugIns())) {
            if (plugin instanceof AbstractListPlugin) {
                list.add((AbstractListPlugin) plugin);
            }
        }
        return list;
    }
}
