// Stand-in for the host platform API: the mutex group an operation locks in; every operation of an entity shares one group here.
package kd.bos.form.operate;

public final class MutexHelper {

    public static final String DEFAULT_GROUP = "DataMutexGroup";

    private MutexHelper() {
    }

    public static String getMutexGroupId(String entityId, String operationKey) {
        return DEFAULT_GROUP;
    }
}
