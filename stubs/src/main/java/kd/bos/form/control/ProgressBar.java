// Stand-in for the host platform API: a progress bar; while started, each poll asks the listeners for the percent.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {

    private final List<ProgresssListener> progressListeners = new ArrayList<>();

    public void addProgressListener(ProgresssListener listener) {
        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public void start() {
        state.put("running", Boolean.TRUE);
    }

    public void stop() {
        state.put("running", Boolean.FALSE);
    }

    public boolean isRunning() {
        return Boolean.TRUE.equals(state.get("running"));
    }

    public int getPercent() {
        Object percent = state.get("percent");
        return percent == null ? 0 : (Integer) percent;
    }

    /**
     * Stand-in runtime: one poll of a started bar. Each listener reports the percent in the event; the bar stops
     * once it reaches 100. Returns the percent shown.
     */
    public int fireProgress() {
        if (!isRunning()) {
            return getPercent();
        }
        for (ProgresssListener l : new ArrayList<>(progressListeners)) {
            ProgressEvent evt = new ProgressEvent(this);
            l.onProgress(evt);
            if (evt.getText() != null) {
                state.put("text", evt.getText());
            }
            state.put("percent", evt.getProgress());
        }
        if (getPercent() >= 100) {
            stop();
        }
        return getPercent();
    }
}
