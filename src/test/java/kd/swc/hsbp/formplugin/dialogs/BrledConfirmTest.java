/*
 * Checks the expiry-date confirm dialog. Its title, caption, minimum date and required flag come
 * from the caller's custom params. OK returns the chosen Date and cancel returns null. Opened
 * directly, a minimum date in another format is dropped, and with no title the control metadata
 * stays empty.
 */
package kd.swc.hsbp.formplugin.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;
import standin.TestShell;

class BrledConfirmTest {

    @Test
    void titleCaptionMinimumDateAndRequiredInputAppliedAndOkReturnsTheDateCancelNull() {
        TestShell shell = new TestShell();
        String out = shell.run(DialogSupport.CALLER, "open example_dialogcaller", "click btnbrled", "show");
        assertTrue(out.contains("metadata: title {id=title, key=title, type=Label, name=确认失效, fs=16}"), out);
        assertTrue(out.contains("control bsled: caption=失效日期, minDate=2026-01-01, mustInput=true"), out);
        assertTrue(out.contains("control title: tips=[text: 失效日期不能早于生效日期]"), out);
        out = shell.run("set bsled 2026-06-30", "click btnok", "show");
        assertTrue(out.contains("btnbrled returned Date 2026-06-30"), out);
        out = shell.run("click btnbrled", "click btncanel", "show");
        assertTrue(out.contains("btnbrled returned null"), out);
    }

    @Test
    void aMinimumDateOutsideTheMaskIsIgnoredAndNoTitleKeepsTheLabel() {
        new TestShell();
        // Slash-separated text does not match the date mask, so no minDate state is set, while
        // mustInput passes through unchanged.
        FormView view = DialogSupport.open("example_brledconfirm", "minDate", "2026/01/01", "mustInput", Boolean.FALSE);
        assertNull(DialogSupport.state(view, "bsled", "minDate"));
        assertEquals(Boolean.FALSE, DialogSupport.state(view, "bsled", "mustInput"));
        assertTrue(view.getControlMetadata().isEmpty());
    }
}
