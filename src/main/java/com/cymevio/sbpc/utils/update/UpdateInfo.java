/*
 * Holds the server's update description: release text, minimum and latest version codes, a display
 * version label and the APK download URL. It is filled through setters and read by UpdataAPP to
 * pick and fill the dialog.
 */
package com.cymevio.sbpc.utils.update;

public class UpdateInfo {

    private String updateContext;
    /**
     * Installed version codes below this value force the update.
     */
    private int minVersion;
    /**
     * Offered as an optional update when this value is above the installed version code.
     */
    private int versionNo;
    private String viewVersion;
    private String url;

    public String getUpdateContext() {
        return updateContext;
    }

    public void setUpdateContext(String updateContext) {
        this.updateContext = updateContext;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    public String getViewVersion() {
        return viewVersion;
    }

    public void setViewVersion(String viewVersion) {
        this.viewVersion = viewVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
