/*
 * Runs imports end to end: the dialog uploads a workbook, btnok starts the background task and
 * "wait" blocks until it ends. The progress form is then checked for its counts and panels, for
 * the error workbook from btndetails, for the import log form and for the bos_log record. Further
 * tests delete the data file before start, add a probe plugin to the caller's view, and call
 * EntryImportTask directly with a request context that cannot be parsed.
 */
package kd.swc.hsbp.formplugin.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONException;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.mvc.form.FormView;
import kd.swc.hsbp.formplugin.imports.event.OnGetImportConfigEvent;
import standin.FileStore;
import standin.Store;
import standin.TestShell;

/** btnok starts the background import; the progress form shows the result, the error workbook and the log. */
class ImportRunTest {

    /**
     * Opens the form, runs the import operation, uploads the file and clicks btnok, returning with
     * the progress form as the current view and the task started.
     */
    private static TestShell started(String form, String file) {
        TestShell shell = new TestShell();
        shell.run("open " + form, "op donothing_import", "upload btnupload " + file, "click btnok");
        return shell;
    }

    @Test
    void importRunsInTheBackgroundAndEndsWithTheSuccessPanel() {
        TestShell shell = started("hsbp_dynamicentryimptest", "example/data/imports-sample.xlsx");
        // The progress view is kept before "wait", so the same view object is checked after the
        // task ends.
        FormView progress = shell.view();
        assertEquals("hsbp_importingnew", progress.getFormShowParameter().getFormId());
        String out = shell.run("wait", "show");
        // The sample workbook has three data rows, and all three import.
        assertTrue(out.contains("control rowcount: text=3") && out.contains("control successall: text=3"), out);
        assertEquals(Boolean.TRUE, progress.getVisible("successpanel"));
        assertEquals(Boolean.FALSE, progress.getVisible("failpanel"));
        // closing the progress form closes the import dialog as well
        shell.run("close");
        // After the close, the current view is the business form again, so the dialog under the
        // progress form closed as well.
        assertEquals("hsbp_dynamicentryimptest", shell.view().getFormShowParameter().getFormId());
    }

    @Test
    void badRowsGiveTheFailurePanelAnErrorWorkbookAndTheImportLog() throws Exception {
        TestShell shell = started("example_entryimport", "example/data/imports-salary.xlsx");
        FormView progress = shell.view();
        String out = shell.run("wait", "show");
        // The salary workbook has four data rows: two import and two fail.
        assertTrue(out.contains("control success: text=2") && out.contains("control failed: text=2"), out);
        assertEquals(Boolean.TRUE, progress.getVisible("failpanel"));

        // the operation log has the same counts as the dialog
        assertEquals("导入成功的数据2条，导入失败的数据2条", Store.get().query("bos_log").get(0).getString("opdescription"));

        // btndetails downloads the error workbook; its name holds a fixed prefix and the caller's
        // form id.
        shell.run("click btndetails");
        assertTrue(progress.getDownloads().get(0).contains("导入失败_example_entryimport_"));
        List<List<String>> rows = Sheets.lastDownload(progress);
        // one column after the last: its label over the caption rows, then each bad row's message
        assertEquals("错误信息", rows.get(3).get(4));
        // A row that imported leaves its message cell empty, so good and bad rows keep their place
        // in the workbook.
        assertEquals("", rows.get(5).get(4));
        assertEquals("金额不是数字：abc", rows.get(6).get(4));
        assertEquals("", rows.get(7).get(4));
        assertEquals("工号必填。", rows.get(8).get(4));

        // btnresult opens the bos_importlog form, named after the entry that was imported.
        out = shell.run("click btnresult", "show");
        assertTrue(out.contains("form bos_importlog") && out.contains("name = 薪资分录"), out);
        out = shell.run("close", "show");
        // Closing the log returns to the caller, whose entry now holds the imported E001 and E003
        // rows and no E002 row.
        assertTrue(out.contains("empnumber=E001") && out.contains("empnumber=E003") && !out.contains("E002"), out);
    }

    @Test
    void aDataFileTheTaskCannotReadEndsWithTheFailurePanel() {
        TestShell shell = new TestShell();
        shell.run("open hsbp_dynamicentryimptest", "op donothing_import", "upload btnupload example/data/imports-sample.xlsx");
        // Deleting the uploaded copy before btnok lets the dialog accept the file but leaves the
        // background task unable to read it.
        FileStore.localFile((String) shell.view().getModel().getValue("filepath")).delete();
        shell.run("click btnok");
        FormView progress = shell.view();
        // The preemptive timeout ends the test after 30 seconds if "wait" never returns.
        String out = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> shell.run("wait", "show"));
        assertEquals(Boolean.TRUE, progress.getVisible("failpanel"), out);
        assertFalse(Boolean.TRUE.equals(progress.getVisible("successpanel")), out);
        // A file the task cannot read is counted as one failed row.
        assertTrue(out.contains("control failed: text=1"), out);
    }

    @Test
    void dataPortPluginsAskedForTheConfigInTheTaskSeeTheImportContext() {
        TestShell shell = new TestShell();
        shell.run("open hsbp_dynamicentryimptest");
        List<EntryImportContext> seen = new ArrayList<>();
        // The probe is added to the plugin list after the open and before the import, so it
        // receives each config request from the dialog and from the task.
        shell.view().getService(FormViewPluginProxy.class).getPlugIns().add(new ContextProbe(seen));
        shell.run("op donothing_import", "upload btnupload example/data/imports-sample.xlsx", "click btnok", "wait");
        // the dialog asks without a context, the background task with one
        assertNotNull(seen.get(seen.size() - 1));
    }

    @Test
    void aTaskWhoseSetUpFailsEndsItsProgressAsFailedAndKeepsTheCause() {
        // The shell is created before RequestContext.get() is read; the instance itself is not
        // used.
        new TestShell();
        EntryImportTask task = new EntryImportTask();
        task.setTaskId("task-setup-fails");
        // The requestContext parameter is a plain string, so parsing it fails with a JSONException
        // that the task wraps as the cause of a KDException.
        KDException e = assertThrows(KDException.class, () -> task.execute(RequestContext.get(),
                Collections.singletonMap("requestContext", "not a request context")));
        assertTrue(e.getCause() instanceof JSONException, String.valueOf(e.getCause()));
        // The handler looked up by the task id shows the failed set-up as a finished run: progress
        // 100 and one failed row.
        EntryProgressHandler handler = EntryProgressHandler.fromTask("task-setup-fails");
        assertEquals(100, handler.getProgress());
        assertEquals(1, handler.getFailedRow());
    }

    /** A caller's data-port plugin that notes the import context of each config request. */
    private static final class ContextProbe extends AbstractFormPlugin implements IDataPort {

        /**
         * Shared with the test; every config request appends its context, null included, in the
         * order the requests arrive.
         */
        private final List<EntryImportContext> seen;

        ContextProbe(List<EntryImportContext> seen) {
            this.seen = seen;
        }

        @Override
        public void onGetImportConfig(OnGetImportConfigEvent evt) {
            // Records the event's context, even when it is null.
            seen.add(evt.getImportContext());
        }
    }
}
