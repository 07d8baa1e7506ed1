/*
 * Holds one snapshot of a download: a message, a progress value, a status code, and downloaded and
 * total byte counts, each readable and writable through plain accessors. The three constructors
 * take more fields in turn. Any field a constructor leaves out keeps the Java default, so status
 * and both byte counts read 0 until a setter changes them. Nothing here checks that progress stays
 * in a range or that downloaded bytes stay at or below the total.
 */
package com.qw.sdk.versionupdates.bean;

public class DownLoadBean {
    private String msg;
    private int updateProgress;
    private int status;

    private long downloadBytes;
    private long totalBytes;

    /**
     * Status, downloadBytes and totalBytes stay 0 with this constructor.
     */
    public DownLoadBean(String msg, int updateProgress) {
        this.msg = msg;
        this.updateProgress = updateProgress;
    }

    public DownLoadBean(String msg, int updateProgress, int status) {
        this.msg = msg;
        this.status = status;
        this.updateProgress = updateProgress;
    }

    /**
     * The only constructor that fills the byte counts; no check ties downloadBytes to totalBytes.
     */
    public DownLoadBean(String msg, int updateProgress, int status, long downloadBytes, long totalBytes) {
        this.msg = msg;
        this.status = status;
        this.updateProgress = updateProgress;
        this.downloadBytes = downloadBytes;
        this.totalBytes = totalBytes;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getUpdateProgress() {
        return updateProgress;
    }

    public void setUpdateProgress(int updateProgress) {
        this.updateProgress = updateProgress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadBytes() {
        return downloadBytes;
    }

    public void setDownloadBytes(long downloadBytes) {
        this.downloadBytes = downloadBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
