// Stand-in for the host platform API: urls of attachments; the stand-in file service still resolves them.
package kd.bos.url;

public class UrlService {

    private static final String DOMAIN = "http://localhost/standin";

    private UrlService() {
    }

    public static String getAttachmentFullUrl(String url) {
        return url == null || url.startsWith("http") ? url : DOMAIN + url;
    }

    public static String getAttachmentDownloadUrl(String url) {
        if (url == null || url.startsWith("http")) {
            return url;
        }
        return DOMAIN + url + "?download=true";
    }
}
