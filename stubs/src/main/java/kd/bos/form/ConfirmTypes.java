// Stand-in for the host platform API: kind of a confirmation box.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save;
}
