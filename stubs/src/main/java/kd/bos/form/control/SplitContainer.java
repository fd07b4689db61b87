// Stand-in for the host platform API: a split container; records which panels are hidden.
package kd.bos.form.control;

import kd.bos.form.container.Container;

public class SplitContainer extends Container {

    public void hidePanel(SplitDirection direction, boolean hide) {
        state.put("hide." + direction.name(), hide);
    }
}
