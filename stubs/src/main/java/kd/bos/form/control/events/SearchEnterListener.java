// Stand-in for the host platform API: receives Enter presses of a search box.
package kd.bos.form.control.events;

public interface SearchEnterListener {

    void search(SearchEnterEvent evt);
}
