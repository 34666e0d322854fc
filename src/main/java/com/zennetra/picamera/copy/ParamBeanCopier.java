/*
 * Copies screen positions (X/Y position and X/Y percentages), either wrapped in GenericValue or
 * bare. convert always yields a wrapper holding a fresh ScreenPosition. assign unwraps a
 * GenericValue pair first, then copies the four fields into the destination's existing
 * ScreenPosition.
 */
package com.zennetra.picamera.copy;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.ScreenPosition;
import com.zennetra.picamera.data.converter.Converter;
import com.zennetra.picamera.settingmodel.GenericValue;

public class ParamBeanCopier implements Converter {
    private static final String TAG = "r";

    @Override
    public Object convert(@NonNull Object source) {
        GenericValue src = ((GenericValue) source);
        GenericValue copy = new GenericValue<>();
        copy.setTime(src.getTime());
        // A null payload is not carried over. The result still holds a default-constructed
        // ScreenPosition.
        ScreenPosition screenPosition = (ScreenPosition) src.getValue();
        ScreenPosition value = new ScreenPosition();
        if (screenPosition != null) {
            value.setPosX(screenPosition.getPosX());
            value.setPosY(screenPosition.getPosY());
            value.setPercentX(screenPosition.getPercentX());
            value.setPercentY(screenPosition.getPercentY());
        }
        copy.setValue(value);
        return copy;
    }

    /**
     * Takes either GenericValue wrappers, whose time is copied too, or bare ScreenPosition
     * objects. Anything else is logged, and dest is left unchanged.
     */
    @Override
    public void assign(@NonNull Object destObj, @NonNull Object srcObj) {
        if (srcObj instanceof GenericValue && destObj instanceof GenericValue) {
            GenericValue srcValue = (GenericValue) srcObj;
            GenericValue destValue = (GenericValue) destObj;
            destValue.setTime(srcValue.getTime());
            // Ensures dest has a ScreenPosition to write into. An existing one is reused and
            // mutated in place.
            if (!(destValue.getValue() instanceof ScreenPosition)) {
                destValue.setValue(new ScreenPosition());
            }
            // A null source payload copies the fields of a default ScreenPosition, resetting dest
            // rather than nulling it.
            srcObj = srcValue.getValue() != null ? srcValue.getValue() : new ScreenPosition();
            destObj = destValue.getValue();
        }
        // This check also rejects a wrapper pair whose source payload is not a ScreenPosition. By
        // that point, dest's time, and possibly its value, have already been replaced.
        if (!(srcObj instanceof ScreenPosition) || !(destObj instanceof ScreenPosition)) {
            Logger.log(TAG, "copy: destObject or srcObject is null or not implement");
            return;
        }
        ScreenPosition src = (ScreenPosition) srcObj;
        ScreenPosition dst= (ScreenPosition) destObj;
        dst.setPosX(src.getPosX());
        dst.setPosY(src.getPosY());
        dst.setPercentX(src.getPercentX());
        dst.setPercentY(src.getPercentY());
    }
}
