/*
 * Lookup (F7) variant of the admin-org tree list that shows the "isshowdisabled" checkbox. It
 * copies the checkbox value into the custom parameter "chkshowdisable", both before binding and
 * whenever the box changes. On a change it also rebuilds the tree nodes.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hr.hbp.business.servicehelper.org.TreeTemplateHelper;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;

/**
 * @Description: 组织树f7插件
 */
public class SWCAdminOrgTreeListF7Plugin extends SWCAdminOrgTreeNewList{

    public SWCAdminOrgTreeListF7Plugin(){
        super();
    }

    public SWCAdminOrgTreeListF7Plugin(OrgTreeModel orgTreeModel){
        super(orgTreeModel);
    }

    /**
     * @param eventObject 事件对象
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        this.getView().setVisible(true, new String[]{"isshowdisabled"});
        // The value is copied before binding, so the tree is first built with the current checkbox
        // state.
        this.getView().getFormShowParameter().setCustomParam("chkshowdisable",this.getModel().getValue("isshowdisabled"));
    }

    /**
     * @param changedArgs 属性变化事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        super.propertyChanged(changedArgs);
        String propName = changedArgs.getProperty().getName();
        if ("isshowdisabled".equals(propName)) {
            this.getView().getFormShowParameter().setCustomParam("chkshowdisable",this.getModel().getValue("isshowdisabled"));
            // The cached root and long numbers are cleared first, so the rebuild does not reuse
            // data computed under the previous setting.
            TreeTemplateHelper.removeRootAndStructLongNumberCache(this.getPageCache());
            rebuildTreeNode();
        }
    }

}
