// Stand-in for Pgyer's version record: the download address and version code of a new build.
package com.pgyersdk.javabean;

public class AppBean {

    private final String downloadURL;
    private final String versionCode;

    public AppBean(String downloadURL, String versionCode) {
        this.downloadURL = downloadURL;
        this.versionCode = versionCode;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getVersionCode() {
        return versionCode;
    }
}
