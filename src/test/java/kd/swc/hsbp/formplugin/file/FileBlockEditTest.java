package kd.swc.hsbp.formplugin.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.mvc.form.FormView;
import standin.TestShell;
import standin.Views;

/** Block edit (edit lock, status check), multi-row edit and a new record linked to the file. */
class FileBlockEditTest {

    /**
     * Prefix that sends a shell command into the page embedded in the examplefileblockflex panel;
     * the trailing space separates it from the command.
     */
    private static final String BLOCK = "in examplefileblockflex ";

    /** File 1001 with a saved block record, its page embedded in the detail page. */
    private static TestShell savedBlock() {
        TestShell shell = new TestShell();
        shell.run("load example/data/file.json", "open example_filedetail key_custom_param_fileid=1001",
                BLOCK + "click newlabel", BLOCK + "set amount 8000", BLOCK + "op save");
        return shell;
    }

    @Test
    void editLocksAndCancelReleasesWithTheViewToolbar() {
        TestShell shell = savedBlock();
        String out = shell.run(BLOCK + "op edit", BLOCK + "show");
        assertTrue(out.contains("status EDIT") && out.contains("visible: advbar_save=true"), out);
        // A second user cannot take the lock while the first holds it: the tip names the holder
        // and the page stays in VIEW.
        out = shell.run("user 2", BLOCK + "op edit", BLOCK + "show");
        assertTrue(out.contains("tip: 张三正在编辑该记录，当前无法进行修改。") && out.contains("status VIEW"), out);
        // The holder's cancel from the view toolbar releases the lock and swaps save back to
        // modify.
        out = shell.run("user 1", BLOCK + "item advtoolbar advbar_cancel", BLOCK + "show");
        assertTrue(out.contains("visible: advbar_save=false") && out.contains("visible: advbar_modify=true"), out);
        // Once the lock is released, the second user gets it with no tip.
        out = shell.run("user 2", BLOCK + "op edit", BLOCK + "show");
        assertTrue(out.contains("status EDIT") && !out.contains("tip:"), out);
    }

    @Test
    void theHoldersRefreshAndClosingThePageReleaseTheLock() {
        TestShell shell = savedBlock();
        // another user's refresh leaves the holder's lock
        shell.run(BLOCK + "op edit", "user 2", BLOCK + "op refresh");
        String out = shell.run(BLOCK + "op edit", BLOCK + "show");
        assertTrue(out.contains("tip: 张三正在编辑该记录，当前无法进行修改。"), out);
        // Only the holder's own refresh gives the lock up.
        shell.run("user 1", BLOCK + "op refresh");
        assertTrue(shell.run("user 2", BLOCK + "op edit", BLOCK + "show").contains("status EDIT"));
        // Closing the detail page releases the second user's lock, so the first user can edit
        // after reopening.
        shell.run("close");
        out = shell.run("user 1", "open example_filedetail key_custom_param_fileid=1001", BLOCK + "op edit",
                BLOCK + "show");
        assertTrue(out.contains("status EDIT") && !out.contains("tip:"), out);
    }

    @Test
    void saveIsRefusedWhenTheFileStatusChanged() {
        TestShell shell = savedBlock();
        // Loading file-status.json changes the file's status after the page opened, so the save is
        // refused.
        String out = shell.run(BLOCK + "op edit", BLOCK + "set amount 9000", "load example/data/file-status.json",
                BLOCK + "op save", BLOCK + "show");
        assertTrue(out.contains("error notification: 数据状态已更新，请刷新后再试。"), out);
        // The refused save leaves the block in EDIT with the change still unsaved.
        assertEquals(OperationStatus.EDIT, block().getStatus());
    }

    @Test
    void multiEditOpensWithStatusAUnchanged() {
        TestShell shell = new TestShell();
        // An EDIT open must not rewrite status A or mark the model changed; the same record opened
        // in VIEW shows C.
        shell.run("load example/data/file.json", "open example_filemulti pkId=3001 status=EDIT");
        assertEquals("A", shell.view().getModel().getValue("status"));
        assertFalse(shell.view().getModel().getDataChanged());
        shell.run("open example_filemulti pkId=3001 status=VIEW");
        assertEquals("C", shell.view().getModel().getValue("status"));
    }

    @Test
    void newRecordGetsTheFileLinkAndCancelGoesBackToThePlaceholder() {
        TestShell shell = new TestShell();
        String out = shell.run("load example/data/file.json", "open example_filedetail key_custom_param_fileid=1001",
                BLOCK + "click newlabel", BLOCK + "show", BLOCK + "item advtoolbar advbar_cancel", BLOCK + "show");
        // A new record carries status A and the file link; cancelling it before save swaps back to
        // the placeholder page.
        assertTrue(out.contains("form example_fileblock \"工资信息\" status ADDNEW\n  status = A\n  file = 张三的档案"), out);
        assertTrue(out.contains("form hsas_defaultemptypage \"暂无数据\" status ADDNEW\n  visible: nodatalblcontent=false"), out);
        // from the embedded list: the employee link, and a cancel with a list as parent
        out = shell.run("in multiflex op new", "show", "item advtoolbar advbar_cancel");
        assertTrue(out.contains("employee = 张三") && !out.contains("error"), out);
        // saved, the new record has status A and opens on its own
        shell = savedBlock();
        // The pk of the saved record, so it can be opened on its own below.
        Object pk = block().getModel().getDataEntity().getPkValue();
        out = shell.run("open example_fileblock status=VIEW pkId=" + pk, "show");
        assertTrue(out.contains("status = A") && !out.contains("error"), out);
    }

    /**
     * Returns the last open example_fileblock view in open order, or null when none is open.
     */
    private static FormView block() {
        FormView last = null;
        for (FormView v : Views.opened()) {
            if (!v.isClosed() && "example_fileblock".equals(v.getMeta().getId())) {
                last = v;
            }
        }
        return last;
    }
}
