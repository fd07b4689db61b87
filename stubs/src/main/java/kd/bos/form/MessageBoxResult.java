// Stand-in for the host platform API: the button that answered a message box (OK reports Yes); values are the button codes.
package kd.bos.form;

public enum MessageBoxResult {
    Cancel(2), Yes(6), No(7);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
