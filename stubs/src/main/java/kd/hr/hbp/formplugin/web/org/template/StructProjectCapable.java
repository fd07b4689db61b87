// Stand-in for the HR base platform: the structure project an org tree list works in (custom param "structproject", else the default project in the store).
package kd.hr.hbp.formplugin.web.org.template;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.constants.org.OrgTreeDynEnum;
import standin.Store;

public class StructProjectCapable {

    private final IFormView view;

    public StructProjectCapable(IFormView view) {
        this.view = view;
    }

    /**
     * The project named by the custom param "structproject" (an id), else the row of hbp_structproject marked
     * isdefault, else its first row; a project with id 0 when there is none.
     */
    public DynamicObject getStructProject() {
        Object param = view == null ? null : view.getFormShowParameter().getCustomParam("structproject");
        if (param != null && Store.toLong(param) != 0L) {
            DynamicObject project = Store.get().load(OrgTreeDynEnum.STRUCT_PROJECT, param);
            if (project != null) {
                return project;
            }
        }
        List<DynamicObject> projects = Store.get().query(OrgTreeDynEnum.STRUCT_PROJECT);
        for (DynamicObject project : projects) {
            if (project.getBoolean("isdefault")) {
                return project;
            }
        }
        if (!projects.isEmpty()) {
            return projects.get(0);
        }
        DynamicObject none = new DynamicObject(Store.typeOf(OrgTreeDynEnum.STRUCT_PROJECT));
        none.set("id", 0L);
        return none;
    }
}
