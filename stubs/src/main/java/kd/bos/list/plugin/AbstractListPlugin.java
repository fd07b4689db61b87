// Stand-in for the host platform API: base of list plug-ins: the list events a list view raises (filters, columns, row clicks, opening a bill).
package kd.bos.list.plugin;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;

public class AbstractListPlugin extends AbstractFormPlugin {

    /** Once, before the list builds its columns; plug-ins may remove columns. */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    }

    /** Before every query of the list rows; the event's filter list is mutable. */
    public void setFilter(SetFilterEvent e) {
    }

    /** A row of the list was clicked (selected). */
    public void listRowClick(ListRowClickEvent evt) {
    }

    /** Before the list opens the bill of a row; the show parameter may be changed or the opening cancelled. */
    public void beforeShowBill(BeforeShowBillFormEvent e) {
    }

    /** Before a filter column of the filter bar queries its choices. */
    public void filterColumnSetFilter(SetFilterEvent args) {
    }

    /** Before an F7 of the filter container opens. */
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }
}
