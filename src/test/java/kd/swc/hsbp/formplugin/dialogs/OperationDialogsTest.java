/*
 * Tests the operation confirm and result dialogs opened from the caller page. The confirm shows
 * success and failure counts and lists each failure on a child page under More. It returns true as
 * a Boolean, and with interaction on also as a String. The result dialog opens its error list
 * under the caller's page and returns null.
 */
package kd.swc.hsbp.formplugin.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;
import standin.TestShell;

class OperationDialogsTest {

    @Test
    void confirmShowsTitleAndMessageListsEachFailureOnMoreAndReturnsTrue() {
        TestShell shell = new TestShell();
        String out = shell.run(DialogSupport.CALLER, "open example_dialogcaller", "click btnopconfirm", "show");
        assertTrue(out.contains("ftitle: text=审核完成：成功1条，失败2条") && out.contains("fcontent: content=2条数据审核失败"), out);
        FormView dialog = shell.view();
        out = shell.run("click btnmore", "show");
        assertTrue(out.contains("errors[0]: seq=1, title=审核, message=SI002：数据不是已提交状态, level=Error")
                && out.contains("errors[1]: seq=2, title=审核, message=SI003：没有审核权限"), out);
        // The error list opened from the confirm is a child of the confirm dialog itself.
        assertEquals(dialog.getPageId(), shell.view().getFormShowParameter().getParentPageId());
        out = shell.run("close", "click btnok", "set interaction true", "click btnopconfirm", "click btnok", "show");
        assertTrue(out.contains("btnopconfirm returned Boolean true") && out.contains("btnopconfirm returned String true"), out);
    }

    @Test
    void resultDialogHandsMoreToItsCallersPageAndCloses() {
        TestShell shell = new TestShell();
        shell.run(DialogSupport.CALLER, "open example_dialogcaller");
        FormView caller = shell.view();
        String out = shell.run("click btnopresult", "click btnmore", "show");
        assertTrue(out.contains("form ide_showoperationresult") && out.contains("errors[1]: seq=2"), out);
        // Unlike the confirm, the result dialog's list hangs under the caller's page, and the
        // result dialog is closed.
        assertEquals(caller.getPageId(), shell.view().getFormShowParameter().getParentPageId());
        assertTrue(shell.run("close", "show").contains("btnopresult returned null"));
    }

    @Test
    void moreIsHiddenUnlessHasMoreIsTheBooleanTrueAndAnEmptyTitleHidesItsLine() {
        TestShell shell = new TestShell();
        String out = shell.run("open example_operationresult hasMore=true errorMsg=x", "show", "click btnmore");
        // hasMore given as the text "true" from the shell is not the Boolean true, so More stays
        // hidden and clicking it is refused.
        assertTrue(out.contains("visible: flexline=false") && out.contains("visible: btnmore=false"), out);
        assertTrue(out.contains("error: control btnmore is hidden"), out);
        FormView view = DialogSupport.open("example_operationconfirm", "hasMore", Boolean.TRUE, "title", "t");
        // With the Boolean true, More is never set hidden, so its visibility was never written and
        // reads null.
        assertEquals(null, view.getVisible("btnmore"));
    }
}
