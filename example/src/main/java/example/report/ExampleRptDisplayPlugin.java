// The caller's part: the concrete report display scheme plug-in with a small field tree.
package example.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.swc.hsbp.common.entity.RptDisplayColumnEntity;
import kd.swc.hsbp.formplugin.report.AbstractRptDisplayPlugin;

public class ExampleRptDisplayPlugin extends AbstractRptDisplayPlugin {

    /** A group "基本信息" (name as the one default column, number, department) and a salary leaf. */
    @Override
    protected List<RptDisplayColumnEntity> getLeftTreeDataList() {
        RptDisplayColumnEntity group = column("grp_basic", "基本信息", false);
        // Only empname is a default column. The group itself and the other fields are not.
        group.setChildren(new ArrayList<>(Arrays.asList(column("empname", "姓名", true),
                column("empnumber", "工号", false), column("dept", "部门", false))));
        return new ArrayList<>(Arrays.asList(group, column("salary", "应发工资", false)));
    }

    private static RptDisplayColumnEntity column(String value, String name, boolean isDefault) {
        RptDisplayColumnEntity column = new RptDisplayColumnEntity();
        column.setFieldValue(value);
        column.setFieldName(name);
        column.setDisplayName(name);
        column.setColumnWidth(100);
        column.setAlignment("left");
        // The alias is the value with "f_" in front, e.g. "empname" becomes "f_empname". Every
        // column is 100 wide, left aligned and of type text.
        column.setFieldAlias("f_" + value);
        column.setFieldType("text");
        column.setIsDefault(isDefault);
        return column;
    }
}
