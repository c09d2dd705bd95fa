/*
 * Holds a single url string with a getter only; not Serializable.
 */
package com.quareto.oillv.beans;

/**
 * 客户端下载分享信息
 */
public class PlatInfo {

    private String url;

    public String getUrl() {
        return url;
    }
}
