// Stand-in for the host platform API: a mutable int, usable from inner classes.
package kd.bos.algo.olap.util;

public class IntHolder {

    public int value;

    public IntHolder() {
    }

    public IntHolder(int value) {
        this.value = value;
    }
}
