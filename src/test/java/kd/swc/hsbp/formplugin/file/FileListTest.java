/*
 * Checks the multi-row block list embedded in the file detail page: which toolbar buttons and
 * columns it hides, how its edit button reacts to the row selection, and what the isOnlyView
 * parameter changes. Each test opens example_filedetail for file 1001 through the scripted shell
 * and reads the printed state of the multiflex panel.
 */
package kd.swc.hsbp.formplugin.file;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.TestShell;

/** The block list in the file page. */
class FileListTest {

    @Test
    void listHidesTheHistoryActions() {
        String out = new TestShell().run("load example/data/file.json", "open example_filedetail key_custom_param_fileid=1001",
                "in multiflex show");
        // Each of these five keys must be printed as hidden; if one is merely left out of the
        // output, the check still fails.
        for (String key : new String[] {"deletehisbtn", "confirmchange", "listoperatecol", "audithisconfirmchange", "deletehis"}) {
            assertTrue(out.contains("visible: " + key + "=false"), out);
        }
        // file status A keeps add/modify/delete
        assertTrue(!out.contains("advconbaritemapadd"), out);
    }

    @Test
    void editTakesOneRowAndOnlyViewHidesTheButtons() {
        TestShell shell = new TestShell();
        // Selecting rows 0 and 1 selects two rows, which the edit operation refuses.
        String out = shell.run("load example/data/file.json", "open example_filedetail key_custom_param_fileid=1001",
                "in multiflex select billlistap 0,1", "in multiflex op edit", "in multiflex show");
        // The trailing space stops the check from matching example_filemulti_list, the list form
        // that is always open in the panel.
        assertTrue(out.contains("tip: 请选择一行数据进行操作。") && !out.contains("opened: example_filemulti "), out);
        // The same shell keeps the list open, so selecting row 1 alone replaces the earlier
        // two-row selection and edit opens that row's form.
        out = shell.run("in multiflex select billlistap 1", "in multiflex op edit", "show");
        assertTrue(out.contains("form example_filemulti \"银行卡\" status EDIT") && out.contains("id = 3002"), out);
        // Reopening with isOnlyView=true on the same shell: the list's add and delete buttons are
        // printed hidden, and the block shows its empty label for this view.
        out = shell.run("open example_filedetail key_custom_param_fileid=1001 isOnlyView=true", "in multiflex show",
                "in examplefileblockflex show");
        assertTrue(out.contains("visible: advconbaritemapadd=false") && out.contains("visible: advconbaritemapdelete=false"), out);
        assertTrue(out.contains("control nodatalblcontent: text=暂无工资信息"), out);
    }
}
