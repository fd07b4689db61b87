// Stand-in for the HR base platform: hands out the data access object of an entity (over the in-memory store).
package kd.hr.hbp.business.dao.factory;

import kd.hr.hbp.business.dao.HRBaseDao;

public class HRBaseDaoFactory {

    public static HRBaseDao getInstance(String entityName) {
        return new HRBaseDao(entityName);
    }
}
