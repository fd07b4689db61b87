// Stand-in for the host platform API: the client state of a tree view (checked, focused, expanded nodes).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

public class TreeState {

    private final List<String> checkedNodeIds;
    private final String focusNodeId;
    private final List<String> expandedNodeIds;

    public TreeState(List<String> checkedNodeIds, String focusNodeId, List<String> expandedNodeIds) {
        this.checkedNodeIds = new ArrayList<>(checkedNodeIds);
        this.focusNodeId = focusNodeId;
        this.expandedNodeIds = new ArrayList<>(expandedNodeIds);
    }

    public List<String> getCheckedNodeIds() {
        return checkedNodeIds;
    }
}
