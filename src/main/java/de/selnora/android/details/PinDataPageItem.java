package de.selnora.android.details;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One detail web page of a pin, read from the page elements of its Options.
 */
public class PinDataPageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String url;
    private String icon;
    private boolean defaultPage;
    private int pageIndex;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isDefaultPage() {
        return defaultPage;
    }

    public void setDefaultPage(boolean defaultPage) {
        this.defaultPage = defaultPage;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Title, url and page index make the identity: the hash is the page's menu item id, and it
     * must match on another copy of the same pin.
     */
    @Override
    public int hashCode() {
        int hash = title == null ? 0 : title.hashCode();
        hash = 31 * hash + (url == null ? 0 : url.hashCode());
        return 31 * hash + pageIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PinDataPageItem)) {
            return false;
        }
        PinDataPageItem other = (PinDataPageItem) o;
        return TextUtils.equals(title, other.title) && TextUtils.equals(url, other.url)
                && pageIndex == other.pageIndex;
    }
}
