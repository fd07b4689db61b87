/*
 * Drives the file detail form through a scripted shell: each test loads sample data, opens
 * example_filedetail for one file id and checks the text the shell prints for the page and for the
 * forms nested in its flex panels. One test walks a file whose blocks open a history block, a card
 * block, a multi-row list and a history list. The other test covers a file whose status data gives
 * the block its other empty label, and an id that matches no file. Every assertion passes the
 * whole output as its message, so a failure shows what the page printed.
 */
package kd.swc.hsbp.formplugin.file;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.TestShell;

/** The file detail page and its placeholder page. */
class FileDetailDisplayTest {

    @Test
    void detailPageEmbedsOnePanelPerEnabledRowInIndexOrder() {
        // A fresh shell per test keeps data loaded by another test out of this one.
        TestShell shell = new TestShell();
        // Each "in <panel> show" prints the form opened inside that flex panel, so one run
        // collects the output of the page and of three nested forms.
        String out = shell.run("load example/data/file.json", "open example_filedetail key_custom_param_fileid=1002",
                "show", "in hisflex show", "in examplefileblockflex show", "in multiflex show");
        // The exact item list fixes both which panels are embedded and their order; a missing,
        // extra or swapped panel breaks the match.
        assertTrue(out.contains("items=[hisflex, examplefileblockflex, multiflex, socialflex, taxflex, hislistflex]"), out);
        // The key must be absent from the whole output, which is stricter than being printed as
        // invisible.
        assertFalse(out.contains("oldflex"), out);
        // hidden row and row without view right
        assertTrue(out.contains("visible: socialflex=false") && out.contains("visible: taxflex=false"), out);
        // The opened line names both the block form and the container it went into, so a block
        // placed in the wrong panel also fails.
        assertTrue(out.contains("opened: example_hisblock (InContainer in hisflex)"), out);
        assertTrue(out.contains("form example_hisblock \"定调薪信息\" status VIEW") && out.contains("amount = 6000"), out);
        // The card block prints this label text when it has no data to show.
        assertTrue(out.contains("control cardname: text=暂无工资信息"), out);
        assertTrue(out.contains("opened: example_filemulti_list (InContainer in multiflex)"), out);
        // Exactly one row in the multi list, identified by its number field.
        assertTrue(out.contains("list rows: 1") && out.contains("number=6222-09"), out);
        assertTrue(out.contains("opened: hsbp_nosearch_list (InContainer in hislistflex)"), out);
    }

    @Test
    void endedFileShowsTheViewPlaceholderAndNoFileNothing() {
        TestShell shell = new TestShell();
        String out = shell.run("load example/data/file.json", "load example/data/file-status.json",
                "open example_filedetail key_custom_param_fileid=1001", "in examplefileblockflex show");
        // With the status data loaded, the block shows this label, and the next check shows the
        // panel that would hold the data hidden.
        assertTrue(out.contains("control nodatalblcontent: text=无工资信息"), out);
        assertTrue(out.contains("visible: flexpanelap=false"), out);
        // Same shell, so the first file's data stays loaded; id 999 matches none of it and no
        // nested form is opened at all.
        out = shell.run("open example_filedetail key_custom_param_fileid=999", "show");
        assertFalse(out.contains("opened:"), out);
    }
}
