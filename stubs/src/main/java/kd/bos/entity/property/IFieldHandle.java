// Stand-in for the host platform API: a field property that can tell the display text of its value.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

public interface IFieldHandle {

    /** The display text of this field's value in the given row. */
    String getBasePropDisplayValue(DynamicObject row);
}
