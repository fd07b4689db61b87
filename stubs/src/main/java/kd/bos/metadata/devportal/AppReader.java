// Stand-in for the host platform API: application ids by number, as the application cache knows them.
package kd.bos.metadata.devportal;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;

public final class AppReader {

    private AppReader() {
    }

    public static String getAppIdByNumber(String number) {
        AppInfo app = AppMetadataCache.getAppInfo(number);
        return app == null ? null : app.getId();
    }
}
