/*
 * Wraps Shell so a test can feed it command lines and get back the text it printed. Each instance
 * starts from an empty shared store with user 1 on the current thread's request context, so a test
 * depends only on the data it loads itself.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import kd.bos.mvc.form.FormView;

/** Drives the host shell from a test, on an empty store, and returns what it printed. */
public final class TestShell {

    /**
     * Receives everything the shell prints; run clears it before each call.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final Shell shell;

    public TestShell() {
        // The store is global, so it is emptied here to isolate each test.
        Store.get().clear();
        // Imported schemes are expected to have creator 1, which depends on this user id.
        kd.bos.context.RequestContext.get().setCurrUserId(1L);
        try {
            shell = new Shell(new PrintStream(bytes, true, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String run(String... lines) {
        // Without the reset, each call would return the output of earlier calls as well.
        bytes.reset();
        for (String line : lines) {
            shell.execute(line);
        }
        try {
            // Decodes with UTF-8 to match the print stream's encoding, so the Chinese text
            // compares correctly.
            return bytes.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public FormView view() {
        // Returns the shell's current form; after a refused open this is null.
        return shell.getCurrent();
    }
}
