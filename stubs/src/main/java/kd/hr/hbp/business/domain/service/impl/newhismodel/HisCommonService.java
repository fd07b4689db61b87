// Stand-in for the HR base platform: facts about history-model base data; BU base data = an entity with a use-org field.
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import standin.Meta;

public class HisCommonService {

    private static final HisCommonService INSTANCE = new HisCommonService();

    public static HisCommonService getInstance() {
        return INSTANCE;
    }

    /** Whether the entity is base data controlled by business unit: its metadata has a "useorg" field. */
    public boolean isBuBaseData(String entityNumber) {
        Meta meta = Meta.find(entityNumber);
        return meta != null && meta.getEntityType().getProperties().get("useorg") != null;
    }
}
