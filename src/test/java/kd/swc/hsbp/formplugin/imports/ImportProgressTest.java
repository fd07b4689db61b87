/*
 * Checks what happens after an import has run in the background: the task entry reopens its
 * progress form, and a caller's own check operation drives the progress dialog. Both tests first
 * import the same salary workbook through the dialog, wait for the task to end and close the
 * progress form. They then reopen or start a progress view and read the printed counts and the
 * last bos_log entry.
 */
package kd.swc.hsbp.formplugin.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;
import standin.TestShell;

/** The task-list click reopens an import's progress; ImportProcessPlugin follows a caller's ProgressHandler. */
class ImportProgressTest {

    @Test
    void clickOnTheTaskReopensItsProgressForm() {
        TestShell shell = new TestShell();
        // Upload, start, wait for the background task, then close the progress form, so the "task"
        // command below has to reopen it.
        shell.run("open example_entryimport", "op donothing_import", "upload btnupload example/data/imports-salary.xlsx",
                "click btnok", "wait", "close");
        String out = shell.run("task", "show");
        assertEquals("hsbp_importingnew", shell.view().getFormShowParameter().getFormId());
        // The reopened form keeps the counts of the finished run: two rows succeeded and two
        // failed.
        assertTrue(out.contains("control success: text=2") && out.contains("control failed: text=2"), out);
    }

    @Test
    void callersProgressHandlerDrivesTheProgressDialog() {
        TestShell shell = new TestShell();
        shell.run("open example_entryimport", "op donothing_import", "upload btnupload example/data/imports-salary.xlsx",
                "click btnok", "wait", "close");
        // the imported rows: 8000.50 passes the caller's check, -50 fails it
        String out = shell.run("op donothing_check", "show");
        // The check operation opens the caller's own progress form, not hsbp_importingnew.
        assertEquals("example_importprogress", shell.view().getFormShowParameter().getFormId());
        assertTrue(out.contains("control title: text=校验薪资分录"), out);
        // Two rows checked, one failed and one passed, matching the comment above.
        assertTrue(out.contains("control rowcount: text=2") && out.contains("control failed: text=1")
                && out.contains("control success: text=1"), out);
        List<DynamicObject> logs = Store.get().query("bos_log");
        // The newest bos_log record holds the same counts as the dialog.
        assertEquals("导入成功的数据1条，导入失败的数据1条", logs.get(logs.size() - 1).getString("opdescription"));
        // This run leaves no error log for the details button to show, so clicking it gives an
        // error notification.
        assertTrue(shell.run("click btndetails", "show").contains("error notification: 日志数据不存在"));
    }
}
