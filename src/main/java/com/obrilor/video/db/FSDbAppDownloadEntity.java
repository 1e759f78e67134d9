package com.obrilor.video.db;

import java.io.Serializable;

/**
 * A row of fs_appdownload: one version of an app being or having been downloaded. The row's key is
 * the app's id and version, see FSAppDownloadDao.
 */
public class FSDbAppDownloadEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;              //  char   应用ID；
    private String version;         //  char   版本；
    private String name;            //  char   应用名称；
    private String iconURL;
    private String downloadURL;
    private long size;              //  long   大小(字节)；
    private int state;              //  int    下载状态；
    private String path;            //  char   apk 路径；
    private String packageName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
