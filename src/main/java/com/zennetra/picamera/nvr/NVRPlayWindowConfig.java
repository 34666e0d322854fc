/*
 * Holds the state of an NVR play window: how many windows a page shows (4 for quad, 1 for single),
 * the index of the current camera within a channel-keyed SparseArray, and page answers derived
 * from these, such as page number, first or last page, and whether a move crosses a page. Only
 * windowsPerPage and currentIndex go into a Parcel, so a restored instance has no cameras until
 * setCameras is called. getCurrentCameraPlayer turns the current camera into a device object
 * through the factory once that camera reports its player ready.
 */
package com.zennetra.picamera.nvr;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;

/**
 *
 * NVR播放窗口配置参数
 *
 */
public class NVRPlayWindowConfig implements Parcelable {
    private int windowsPerPage;
    /**
     * Position in the SparseArray's key order, not a channel key; index 0 is the smallest key.
     */
    private int currentIndex;
    private SparseArray<CameraInfo> cameras;
    public static final int MAX_WINDOWS = 1000;
    public static final int LAYOUT_QUAD = 4;
    public static final int LAYOUT_SINGLE = 1;
    private static final String TAG = NVRPlayWindowConfig.class.getSimpleName();

    public NVRPlayWindowConfig() {
        windowsPerPage = LAYOUT_QUAD;
        currentIndex = 0;
    }

    protected NVRPlayWindowConfig(Parcel in) {
        windowsPerPage = in.readInt();
        currentIndex = in.readInt();
    }

    public int getCameraCount(){
        if(cameras == null){
            return 0;
        }
        return cameras.size();
    }

    public void setCurrentIndex(int index){
        this.currentIndex = index;
    }

    public void setCameras(SparseArray<CameraInfo> cameras) {
        this.cameras = cameras;
    }

    /**
     * In quad layout any nonzero move counts. Otherwise the move is applied to currentIndex and
     * pages of 4 are compared: with currentIndex 3, old 3 and new 4, pages are 0 and 1, so true;
     * with currentIndex 1, old 1 and new 2, both are page 0, so false.
     */
    public boolean isPageBoundary(int oldIndex,int newIndex){
        boolean isPageBoundary = false;
        int distance = newIndex - oldIndex;
        //四分屏
        if(isQuadLayout()){
            if(distance != 0){// 滑动
                isPageBoundary = true;
            }
        }else {
            int oldPageIndex = currentIndex / 4;
            int newPageIndex = (distance + currentIndex) / 4;
            if ((newPageIndex - oldPageIndex) != 0) {// 页面
                isPageBoundary = true;
            }
        }

        return isPageBoundary;
    }

    public CameraInfo getCurrentCamera(){
        CameraInfo info = null;
        if (cameras == null){
            return null;
        }
        // An index at or past the camera count yields null instead of an exception from keyAt.
        if(currentIndex >= cameras.size()) {
            return null;
        }
        info = cameras.get(cameras.keyAt(currentIndex));
        return info;
    }

    public void setWindowsPerPage(int w){
        windowsPerPage = w;
    }

    public CommonDevice getCurrentCameraPlayer(){
        CommonDevice player = null;
        CameraInfo camera = getCurrentCamera();
        // Without a camera or a ready player, null is returned and only a log line records why.
        if(camera != null && camera.isPlayerReady())
            player = (CommonDevice) IotDeviceFactory.createDevice(camera);
        else {
            Logger.info(TAG,"camera is null or sub device is null");
        }
        return player;
    }

    public int getPageIndex(){
        // E.g. index 6 is page 1 in quad layout and page 6 in single layout.
        return currentIndex / windowsPerPage;
    }

    public static final Creator<NVRPlayWindowConfig> CREATOR = new Creator<NVRPlayWindowConfig>() {
        @Override
        public NVRPlayWindowConfig createFromParcel(Parcel in) {
            return new NVRPlayWindowConfig(in);
        }

        @Override
        public NVRPlayWindowConfig[] newArray(int size) {
            return new NVRPlayWindowConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getOffsetInPage(){
        // Always uses pages of 4 whatever the layout: index 6 gives 2.
        return currentIndex % 4;
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    public int getWindowsPerPage(){
        return windowsPerPage;
    }

    public boolean isFirstPage(){
        return (currentIndex / windowsPerPage) == 0;
    }

    // 当前下标是否为最后一页
    public boolean isLastPage(){
        // With no cameras, every index counts as the last page.
        if(cameras == null)
            return true;
        // Quad layout rounds the page count up: 9 cameras give 2 full pages plus 1, so 3 pages,
        // and index 8 is last because 8 / 4 + 1 == 3.
        if (isQuadLayout()){
            int totalPageCount = cameras.size() / windowsPerPage;
            // 总页数不是整数时
            if((cameras.size() % windowsPerPage) != 0)
                totalPageCount++;
            return currentIndex / windowsPerPage + 1 == totalPageCount;
        }
        // Single layout is last once the index reaches the final camera, e.g. index 3 of 4
        // cameras.
        return currentIndex < cameras.size() - 1 ? false:true;
    }

    public boolean isQuadLayout(){
        return windowsPerPage == LAYOUT_QUAD;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor, which reads the same two ints in turn.
        dest.writeInt(windowsPerPage);
        dest.writeInt(currentIndex);
    }
}
