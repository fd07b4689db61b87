// Stand-in for the host platform API: the list control (key "billlistap") of a list page: entity type, selection, refresh; delegates to its list view.
package kd.bos.list;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import standin.Meta;

public class BillList extends Control {

    private String entityId;
    private String billFormId;
    private EntityType entityType;

    public BillList() {
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getBillFormId() {
        if (billFormId == null && getView() instanceof IListView) {
            return ((IListView) getView()).getBillFormId();
        }
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /** The type set on the control, else the type of its entity (or bill form) from the metadata. */
    public EntityType getEntityType() {
        if (entityType != null) {
            return entityType;
        }
        Meta meta = Meta.find(entityId != null ? entityId : getBillFormId());
        return meta == null ? null : meta.getEntityType();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return getView() instanceof IListView ? ((IListView) getView()).getSelectedRows() : new ListSelectedRowCollection();
    }

    public Object getFocusRowPkId() {
        return getView() instanceof IListView ? ((IListView) getView()).getFocusRowPkId() : null;
    }

    public void clearSelection() {
        if (getView() instanceof IListView) {
            ((IListView) getView()).clearSelection();
        }
    }

    /** Stand-in runtime: the user opens a row (0-based) through its hyperlink; see ListView.openRow. */
    public void openRow(int row) {
        if (getView() instanceof kd.bos.mvc.list.ListView) {
            ((kd.bos.mvc.list.ListView) getView()).openRow(row);
        }
    }

    public void refresh() {
        if (getView() instanceof IListView) {
            ((IListView) getView()).refresh();
        }
    }
}
