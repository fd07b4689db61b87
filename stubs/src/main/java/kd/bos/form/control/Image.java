// Stand-in for the host platform API: an image control that also takes uploads; records its url.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class Image extends Control {

    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void setUrl(String url) {
        state.put("url", url);
    }

    public void addUploadListener(UploadListener listener) {
        if (!uploadListeners.contains(listener)) {
            uploadListeners.add(listener);
        }
    }

    /** Stand-in runtime: a user uploaded a file that the file service keeps under this url. */
    public void fireUpload(String url) {
        state.put("uploaded", url);
        for (UploadListener l : new ArrayList<>(uploadListeners)) {
            l.upload(new UploadEvent(this, new Object[] {url}));
        }
    }
}
