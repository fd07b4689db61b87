/*
 * Appends the app id and entity number to a file download URL as query parameters, each
 * URL-encoded as UTF-8, so the download can be permission-checked against them. Empty values are
 * left out, and an empty URL is returned unchanged.
 */
package kd.swc.hsbp.business.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 下载地址处理
 */
public class SWCURLHelper {

    private SWCURLHelper() {
    }

    /**
     * 给下载地址带上所属应用和实体，下载时按它们做权限校验
     *
     * @param appId 应用
     * @param entityId 实体标识
     * @param url 文件下载地址
     * @return 带应用和实体参数的下载地址；url 为空时原样返回
     */
    public static String getSafeUrl(String appId, String entityId, String url) {
        if (SWCStringUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder safeUrl = new StringBuilder(url);
        // Starts with "?" unless the URL already has a query; e.g. "/f?x=1" with app "a" and
        // entity "b" gives "/f?x=1&appId=a&entityNum=b".
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        if (SWCStringUtils.isNotEmpty(appId)) {
            safeUrl.append(separator).append("appId=").append(encode(appId));
            // Once a parameter has been written, any later one needs "&".
            separator = '&';
        }
        if (SWCStringUtils.isNotEmpty(entityId)) {
            safeUrl.append(separator).append("entityNum=").append(encode(entityId));
        }
        return safeUrl.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset that is always available, so this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
