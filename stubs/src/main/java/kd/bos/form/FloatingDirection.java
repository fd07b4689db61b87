// Stand-in for the host platform API: side a floating form opens at.
package kd.bos.form;

public enum FloatingDirection {
    RightCenter;
}
