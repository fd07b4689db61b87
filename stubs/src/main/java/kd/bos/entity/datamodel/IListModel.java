// Stand-in for the host platform API: the model of a list: the entity type it lists.
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

public interface IListModel {

    MainEntityType getDataEntityType();
}
