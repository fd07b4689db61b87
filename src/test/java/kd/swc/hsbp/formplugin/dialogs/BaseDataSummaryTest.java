/*
 * Drives the summary dialog of a base data form through TestShell. It opens a saved record after
 * the shared dialog data is loaded, then checks the child summary page's model values and which
 * status and enable labels are visible, both before and after a save. History pages show the
 * summary unless they were opened with status ADDNEW. Live summary text has to reach the page
 * HTML-escaped.
 */
package kd.swc.hsbp.formplugin.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;
import standin.TestShell;
import standin.Views;

class BaseDataSummaryTest {

    @Test
    void savedRecordShowsItsSummarySavingUpdatesItAndANewRecordHidesIt() {
        TestShell shell = new TestShell();
        shell.run(DialogSupport.CALLER, "open example_summarydata pkId=1001");
        FormView summary = summaryOf(shell.view());
        assertEquals("基本工资", summary.getModel().getValue("name"));
        assertEquals("SI001 总部 张三", summary.getModel().getValue("number") + " " + summary.getModel().getValue("createorg")
                + " " + summary.getModel().getValue("creator"));
        assertVisible(summary, "audit", "enable");
        shell.run("set name 岗位工资", "set enable 0", "op save");
        // Saving must refresh the same summary page rather than open another, so the view is
        // compared by identity.
        assertSame(summary, summaryOf(shell.view()));
        assertEquals("岗位工资", summary.getModel().getValue("name"));
        assertVisible(summary, "audit", "disable");
        shell.run("op new");
        // After "op new" the page holds an unsaved record, so the summary panel on the parent page
        // itself is hidden.
        assertEquals(Boolean.FALSE, shell.view().getVisible("summaryap"));
    }

    @Test
    void aHistoryPageShowsTheSummaryExceptWhenOpenedToAddNew() {
        TestShell shell = new TestShell();
        String out = shell.run(DialogSupport.CALLER, "open example_summarydata pkId=1001 status=ADDNEW hisPageType=his", "show");
        assertTrue(out.contains("visible: summaryap=false") && !out.contains("opened"), out);
        out = shell.run("open example_summarydata pkId=1001 hisPageType=his", "show");
        assertTrue(out.contains("visible: summaryap=true") && out.contains("opened: hsbp_basedatasummary"), out);
    }

    @Test
    void liveSummaryTextIsShownAsTextNotAsMarkup() {
        new TestShell();
        FormView summary = DialogSupport.open("hsbp_basedatasummary", "liveSummaryObjectList",
                "{\"summaryList\":[{\"key\":\"note\",\"name\":\"<b>备注</b>\",\"value\":\"a&b<script>\"}]}");
        // Both caption and value are escaped, then joined by a full-width colon inside a single
        // paragraph.
        assertEquals("<p>&lt;b&gt;备注&lt;/b&gt;：a&amp;b&lt;script&gt;</p>", DialogSupport.state(summary, "livemsg", "content"));
    }

    private static FormView summaryOf(FormView page) {
        List<FormView> all = Views.opened();
        // Scans from the newest opened view backwards, so the most recent child of the page is
        // returned if there are several.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (page.getPageId().equals(all.get(i).getFormShowParameter().getParentPageId())) {
                return all.get(i);
            }
        }
        throw new AssertionError("no summary");
    }

    /** Of the status labels and of the enable labels exactly the given ones are visible. */
    private static void assertVisible(FormView summary, String statusLabel, String enableLabel) {
        for (String key : new String[] {"status", "submit", "audit", "loseeffect", "abandoned", "enable", "disable", "unusing"}) {
            // Each label must be visible exactly when it is one of the two expected keys; the key
            // is the failure message, so a failure names the label.
            assertEquals(key.equals(statusLabel) || key.equals(enableLabel), summary.getVisible(key), key);
        }
    }
}
