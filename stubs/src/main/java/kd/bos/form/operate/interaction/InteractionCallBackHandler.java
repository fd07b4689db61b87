// Stand-in for the host platform API: the close callback of an operation's interaction dialog (only its class name is used).
package kd.bos.form.operate.interaction;

public class InteractionCallBackHandler {
}
