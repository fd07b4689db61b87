/*
 * Swaps the list control of a list form for one bound to the entity named by the view's bill form
 * id. When the framework asks for the entity type, getEntityType answers with the metadata for the
 * ListView's bill form id. When it asks for the billlistap control, createBillList builds a single
 * SWCEntityTypeBillList and writes it into the root control tree in place of the control with the
 * same key.
 */
package kd.swc.hsbp.formplugin.web.dynamiclist;

import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListView;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 动态查询列表插件
 *
 */

public class SWCDynamicListPlugin extends SWCDataBaseList {

    private static final String KEY_BILL_LIST_AP = "billlistap";

    /**
     * Built on the first billlistap request and reused afterwards, so the control tree is only
     * patched once.
     */
    private SWCEntityTypeBillList billList;

    @Override
    public void getEntityType(GetEntityTypeEventArgs args) {
        super.getEntityType(args);
        // The type set by super is overwritten with the one resolved from the bill form id.
        args.setNewEntityType(getEntityType());
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);

        String key = args.getKey();
        Control customControl = null;
        // Only the billlistap key gets a custom control; other keys keep whatever super supplied.
        if (KEY_BILL_LIST_AP.equals(key)) {
            customControl = createBillList(key);
        }

        if (customControl != null) {
            args.setControl(customControl);
        }
    }

    public MainEntityType getEntityType() {
        return EntityMetadataCache.getDataEntityType(((ListView) this.getView()).getBillFormId());
    }

    private BillList createBillList(String key) {
        if (billList != null) {
            return billList;
        }
        MainEntityType entityType = getEntityType();
        billList = new SWCEntityTypeBillList(entityType);
        billList.setKey(key);
        billList.setEntityId(entityType.getName());
        ListView listView = (ListView) this.getView();
        billList.setBillFormId(listView.getBillFormId());
        billList.setView(listView);

        // 替换rootctrl
        Container rootControl = (Container) this.getView().getRootControl();
        replaceBillList(rootControl.getItems(), billList);
        return billList;
    }

    /**
     * 替换列表控件
     *
     * @param items
     * @param billList
     */
    private void replaceBillList(List<Control> items, Control billList) {
        for (int i = 0; i < items.size(); i++) {
            Control control = items.get(i);
            // Matches by key and replaces at the same index, so the list keeps its position among
            // its siblings.
            if (control.getKey().equals(billList.getKey())) {
                items.set(i, billList);
                return;
            }
            if (control instanceof Container) {
                // Nested containers are searched depth-first when a control is not a match.
                replaceBillList(((Container) control).getItems(), billList);
            }
        }
    }

}
