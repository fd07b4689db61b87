package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ShellTest {

    @Test
    void formLifecycleRunsThePlugInsAndTheChildClosesBackToItsParent() {
        TestShell shell = new TestShell();
        String out = shell.run("open hsbp_dynamicentryimptest", "op donothing_import", "show");
        assertTrue(out.contains("form hsbp_importstart"), out);
        assertTrue(out.contains("text=将数据导入到动态分录导入测试"), out);
        assertTrue(out.contains("visible: filepanel=false"), out);
        shell.run("close");
        assertEquals("hsbp_dynamicentryimptest", shell.view().getFormShowParameter().getFormId());
    }

    @Test
    void wrongCommandsAndUnknownFormsGiveOnePlainErrorLine() {
        TestShell shell = new TestShell();
        String out = shell.run("open no_such_form", "frobnicate");
        String[] lines = out.trim().split("\n");
        assertEquals(2, lines.length, out);
        assertTrue(lines[0].startsWith("error:") && lines[1].startsWith("error:"), out);
        assertFalse(out.contains("Exception"), out);
    }
}
