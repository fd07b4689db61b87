// Stand-in for the host platform API: files uploaded through a control, as their urls.
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object[] urls;

    public UploadEvent(Object source, Object[] urls) {
        super(source);
        this.urls = urls == null ? new Object[0] : urls;
    }

    public Object[] getUrls() {
        return urls;
    }
}
