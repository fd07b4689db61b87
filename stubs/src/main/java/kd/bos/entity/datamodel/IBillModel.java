// Stand-in for the host platform API: the data model of a bill or base data page.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {

    Object getPKValue();
}
