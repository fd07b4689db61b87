// Stand-in for the host platform API: the editor of the main organisation field.
package kd.bos.form.field;

public class MainOrgEdit extends BasedataEdit {
}
