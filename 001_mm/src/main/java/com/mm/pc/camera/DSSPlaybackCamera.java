/*
 * Carries what a platform playback request needs: the camera id from DSSCamera, a begin and end
 * Time, the record resource, a request mode and a list of RecordFile entries that starts empty.
 * The identify value is the toString text, which leaves out the request mode and the files. Two
 * cameras that differ only in those two therefore share one identity.
 */
package com.mm.pc.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Platform record by time (record resource 2) or by its record files (3).
 */
public class DSSPlaybackCamera extends DSSCamera {
    private Time beginTime;
    private Time endTime;
    private int recordResource;
    private int requestMode;
    private List<RecordFile> recordFiles = new ArrayList<RecordFile>();

    public Time getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Time beginTime) {
        this.beginTime = beginTime;
    }

    public Time getEndTime() {
        return endTime;
    }

    public void setEndTime(Time endTime) {
        this.endTime = endTime;
    }

    public int getRecordResource() {
        return recordResource;
    }

    public void setRecordResource(int recordResource) {
        this.recordResource = recordResource;
    }

    public int getRequestMode() {
        return requestMode;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    public List<RecordFile> getRecordFiles() {
        return recordFiles;
    }

    /**
     * The given list is stored as is, so later changes the caller makes to it show here.
     */
    public void setRecordFiles(List<RecordFile> recordFiles) {
        this.recordFiles = recordFiles;
    }

    @Override
    public String getIdentifyValue() {
        return toString();
    }

    @Override
    public String toString() {
        return "DSSPBCamera [cameraID=" + getCameraID() + ", beginTime=" + beginTime + ", endTime=" + endTime
                + ", recordResource=" + recordResource + "]";
    }
}
