// Stand-in for the host platform API: a user's saved grid column configuration, read from store entity bos_gridconfig (formid, entrykey, userid, fieldkey, hide, seq).
package kd.bos.userconfig;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class GridConfigDAO {

    private static final String ENTITY = "bos_gridconfig";

    /** The current user's configuration rows of the form's grid, by seq; empty when none is saved. */
    public List<GridConfigurationRow> getGridConfig(String formId, String entryKey) {
        long userId = RequestContext.get().getCurrUserId();
        List<GridConfigurationRow> rows = new ArrayList<>();
        for (DynamicObject obj : Store.get().query(ENTITY, new QFilter("formid", "=", formId),
                new QFilter("entrykey", "=", entryKey))) {
            if (obj.getLong("userid") != userId) {
                continue;
            }
            GridConfigurationRow row = new GridConfigurationRow();
            row.setFieldKey(obj.getString("fieldkey"));
            row.setHide(obj.getBoolean("hide"));
            row.setSeq(obj.getInt("seq"));
            rows.add(row);
        }
        rows.sort((a, b) -> Integer.compare(a.getSeq(), b.getSeq()));
        return rows;
    }
}
