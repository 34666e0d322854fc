/*
 * Enumerates the camera features shown as entries on a screen, tying each to a view id, a display
 * label and an icon selector drawable. Labels are looked up through the application instance while
 * the enum class initializes, so that instance must already exist before any constant is first
 * touched. Because enum constants are shared singletons, the setters change the values every
 * caller sees for the rest of the process.
 */
package com.zennetra.picamera.bean;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

public enum CameraFeature {
    /**
     * Each constant passes viewId first, then the resolved label, then the icon, matching the
     * constructor's parameter order.
     */
    CRUISE(R.id.view_entry_cruise, resolveString(R.string.one_key_cruise), R.drawable.camera_icon_cruise_selector),
    HUMAN_TRACK(R.id.view_entry_track_moving, resolveString(R.string.people_track), R.drawable.camera_icon_track_selector),
    WDR(R.id.view_entry_back_lighting, resolveString(R.string.black_lighting), R.drawable.camera_icon_backlighting_selector),
    MARK_HUMAN(R.id.view_entry_mark_face, resolveString(R.string.face_mark), R.drawable.camera_icon_face_selector),
    HUMAN_DETECT(R.id.view_entry_human_shape, resolveString(R.string.human_detection_v2), R.drawable.camera_icon_human_shape_selector),
    MOTION_DETECT(R.id.view_entry_track_detect, resolveString(R.string.motion_detect), R.drawable.camera_icon_track_move_selector),
    AREA_DETECT(R.id.view_entry_detect_area, resolveString(R.string.area_detect), R.drawable.camera_icon_detect_area_selector),
    CROSS_DETECT(R.id.view_entry_detect_cross, resolveString(R.string.cross_detect), R.drawable.camera_icon_detect_cross_selector),
    FACE_ENHANCE(R.id.view_entry_face_strengthen, resolveString(R.string.face_strengthen), R.drawable.camera_icon_face_strengthen_selector),
    MANUAL_ALARM(R.id.view_entry_active_alarm, resolveString(R.string.manual_alarm), R.drawable.camera_icon_manual_alarm_selector),
    UNATTENDED(R.id.view_entry_unattended_device, resolveString(R.string.unattended_item), R.drawable.camera_icon_unattended_selector),
    TALKBACK_HANDOFF(R.id.view_entry_switch_to_tallback, resolveString(R.string.switch_to_talkback), R.drawable.camera_icon_switch_to_talkback_selector);

    private String label;
    private int viewId;
    private int iconRes;

    /**
     * Static so constant initializers can call it; the string is fixed at that moment and will not
     * follow a later language change unless setLabel is called.
     */
    public static String resolveString(int resId){
        return App.getInstance().getString(resId);
    }

    CameraFeature(int viewId, String label, int iconRes){
        this.label = label;
        this.viewId = viewId;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public String getLabel() {
        return label;
    }

}
