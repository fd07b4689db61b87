// Stand-in for the host platform API: base of the entry export dialog; its progress bar follows page cache keys total/exported and hands out the file at url.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.threads.ThreadPool;

public class ExportEntryConfigPlugin extends AbstractFormPlugin implements ProgresssListener {

    private static final ThreadPool EXPORT_POOL = new ThreadPool("export-entry", 4);

    private static final String PROGRESS_BAR = "progressbarap";
    private static final String CACHE_TOTAL = "total";
    private static final String CACHE_EXPORTED = "exported";
    private static final String CACHE_URL = "url";
    private static final String CACHE_DOWNLOADED = "downloaded";

    protected ThreadPool threadPool = EXPORT_POOL;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ProgressBar bar = (ProgressBar) this.getControl(PROGRESS_BAR);
        if (bar != null) {
            bar.addProgressListener(this);
        }
    }

    /** Each tick: exported/total as percent; once the url is there, 100, the download, and the bar stops. */
    @Override
    public void onProgress(ProgressEvent evt) {
        String url = this.getPageCache().get(CACHE_URL);
        if (url != null && !url.isEmpty()) {
            evt.setProgress(100);
            if (this.getPageCache().get(CACHE_DOWNLOADED) == null) {
                this.getPageCache().put(CACHE_DOWNLOADED, "true");
                ProgressBar bar = (ProgressBar) this.getControl(PROGRESS_BAR);
                if (bar != null) {
                    bar.stop();
                }
                this.getView().download(url);
            }
            return;
        }
        int total = toInt(this.getPageCache().get(CACHE_TOTAL));
        int exported = toInt(this.getPageCache().get(CACHE_EXPORTED));
        evt.setProgress(total <= 0 ? 0 : Math.min(99, (int) (exported * 100L / total)));
    }

    private static int toInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
