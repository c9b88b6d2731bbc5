package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Host platform stand-in: a tip shown beside a field.
 */
public class Tips {

    private String type;
    private LocaleString content;

    public Tips() {
    }

    /**
     * This stub drops title, showTitle and config, unlike the platform's Tips, which keeps a
     * title.
     */
    public Tips(String type, Object title, LocaleString content, boolean showTitle, Object config) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LocaleString getContent() {
        return content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }
}
