/*
 * Lists the two blank page variants, each with an int code that is passed as a form parameter and
 * an image path that initPage shows.
 */
package kd.swc.hsbp.formplugin.web.file;

/**
 * 文件默认的空白页Enum
 */
public enum FileDefaultEmptyPageEnum {
    //查看空白页
    VIEW_DATA_PAGE_TYPE(0, "/images/pc/emotion/pt_wsj_168_96.png"),
    //新增空白页
    NEW_DATA_PAGE_TYPE(1, "/images/pc/emotion/pt_wsj_168_96.png");
    private int pageType;

    private String imageUrl;

    FileDefaultEmptyPageEnum(int pageType, String imageUrl) {
        this.pageType = pageType;
        this.imageUrl = imageUrl;
    }

    public int getPageType() {
        return pageType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 通过页面类型获取文件默认的空白页Enum枚举对象
     *
     * @param pageType 默认的空白页类型
     * @return 对应的枚举对象，未匹配时返回null
     */
    public static FileDefaultEmptyPageEnum getPageType(int pageType) {
        // Scans the constants linearly for a matching code; for example, 1 returns
        // NEW_DATA_PAGE_TYPE, and a code such as 5 returns null, which initPage turns into an
        // exception.
        for (FileDefaultEmptyPageEnum defaultEmptyPageEnum : FileDefaultEmptyPageEnum.values()) {
            if (defaultEmptyPageEnum.getPageType() == pageType) {
                return defaultEmptyPageEnum;
            }
        }
        return null;
    }
}
