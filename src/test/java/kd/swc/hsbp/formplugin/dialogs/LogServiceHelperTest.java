/*
 * Reads bos_log rows from the Store to confirm that saving on the form and deleting on its list
 * each write one log. Each log carries the form's app id, the object, the operation name and the
 * outcome. Called directly, addLog writes nothing when the description is empty.
 */
package kd.swc.hsbp.formplugin.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.formplugin.web.SWCLogServiceHelper;
import standin.Store;
import standin.TestShell;

class LogServiceHelperTest {

    @Test
    void saveOnTheFormAndDeletesOnTheListLogWithTheFormsAppIdAndObject() {
        TestShell shell = new TestShell();
        // The first delete runs before any row is selected, so the three logs come in the order
        // save, failed delete, successful delete.
        shell.run(DialogSupport.CALLER, "open example_summarydata pkId=1001", "op save", "open example_summarydatalist",
                "op delete", "select billlistap 0", "op delete");
        List<DynamicObject> logs = Store.get().query("bos_log");
        assertEquals(3, logs.size());
        assertEquals("2001 example_summarydata 保存 保存成功", text(logs.get(0)));
        // the list refuses a delete with no row selected
        assertEquals("2001 example_summarydata 删除 删除失败", text(logs.get(1)));
        assertEquals("2001 example_summarydata 删除 删除成功", text(logs.get(2)));
    }

    @Test
    void aLogWithAnEmptyPartIsNotWritten() {
        new TestShell();
        SWCLogServiceHelper.addLog("2001", "example_summarydata", "保存", "");
        assertEquals(0, Store.get().query("bos_log").size());
        SWCLogServiceHelper.addLog("2001", "example_summarydata", "保存", "保存成功");
        assertEquals(1, Store.get().query("bos_log").size());
    }

    private static String text(DynamicObject log) {
        // Joins the four log fields with spaces so each log can be compared as one string.
        return log.getString("bizappid") + " " + log.getString("bizobjid") + " " + log.getString("opname") + " "
                + log.getString("opdescription");
    }
}
