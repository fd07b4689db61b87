// Stand-in for the host platform API: receives clicks on the items of a toolbar.
package kd.bos.form.control.events;

public interface ItemClickListener {

    default void itemClick(ItemClickEvent evt) {
    }
}
