/*
 * Covers the F7 selection dialogs. OK with nothing selected returns an empty row collection, and
 * selected rows come back to the caller. On the history F7, a cap of 10000 rows applies only when
 * its parent is the accumulated result list. Opened without that parent, the list's own check
 * against an empty selection applies instead.
 */
package kd.swc.hsbp.formplugin.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;
import standin.TestShell;

class F7DialogsTest {

    @Test
    void okWithNoRowSelectedReturnsAnEmptySelectionAndOtherwiseTheRows() {
        TestShell shell = new TestShell();
        String out = shell.run(DialogSupport.CALLER, "open example_dialogcaller", "click btnf7", "click btnok",
                "click btnf7", "select billlistap 1", "click btnok", "show");
        assertTrue(out.contains("btnf7 returned ListSelectedRowCollection []"), out);
        assertTrue(out.contains("btnf7 returned ListSelectedRowCollection [11]"), out);
    }

    @Test
    void fromTheAccumulatedResultListMoreThan10000SelectedRowsAreRefused() {
        TestShell shell = new TestShell();
        shell.run("load example/data/dialogs-users.json 1001", "open hsas_accresultlist",
                "open example_hisf7 parent=current");
        // Range 0-10000 is 10001 rows, one over the cap, so the tip shows and the F7 stays open;
        // 0-9999 is exactly 10000 and is accepted.
        String out = shell.run("select billlistap 0-10000", "click btnok", "show");
        assertTrue(out.contains("tip: 最多选择10000条数据。"), out);
        assertEquals("example_hisf7", shell.view().getFormShowParameter().getFormId());
        shell.run("select billlistap 0-9999", "click btnok");
        assertEquals("hsas_accresultlist", shell.view().getFormShowParameter().getFormId());
    }

    @Test
    void theCapHoldsOnlyUnderTheAccumulatedResultListAndTheListItselfRefusesNoSelection() {
        TestShell shell = new TestShell();
        String out = shell.run("load example/data/dialogs-users.json 1001", "open example_hisf7", "click btnok", "show");
        assertTrue(out.contains("tip: 请选择要操作的数据。"), out);
        FormView f7 = shell.view();
        shell.run("select billlistap 0-10000", "click btnok");
        // Without that parent the same 10001 rows pass and the dialog closes.
        assertTrue(f7.isClosed() && f7.getRecords().size() == 1, f7.getRecords().toString());
    }
}
