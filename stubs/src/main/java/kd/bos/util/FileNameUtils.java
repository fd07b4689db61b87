// Stand-in for the host platform API: builds the storage path of an exported or uploaded file.
package kd.bos.util;

public class FileNameUtils {

    private FileNameUtils() {
    }

    public static String getExportFileName(String tenantId, String accountId, String appId, String subPath, String fileName) {
        return "/" + tenantId + "/" + accountId + "/" + appId + "/" + subPath + "/" + fileName;
    }
}
