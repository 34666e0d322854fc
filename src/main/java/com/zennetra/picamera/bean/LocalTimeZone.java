/*
 * Holds a time zone Gson can read and write and Android can pass in a Parcel. It keeps names in
 * two languages, and setName and getName choose between them by the default locale at call time.
 * The stored offset includes daylight saving, and getRawOffset subtracts the daylight part.
 */
package com.zennetra.picamera.bean;

import com.zennetra.picamera.annotation.TargetJsonORM;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * A camera's time zone (property NewTimeZone): zone id, names in Chinese and English, and the
 * offset, with the daylight-saving part kept apart. The app sets it as Id, name and offset.
 */
@TargetJsonORM
public class LocalTimeZone implements Parcelable {

    @SerializedName("Id")
    private int id;

    @SerializedName("NameChn")
    private String nameChn;

    /**
     * Gson reads either NameEng or name into this field. When it writes, it always uses NameEng.
     */
    @SerializedName(value = "NameEng", alternate = "name")
    private String nameEng;

    @SerializedName("OffsetName")
    private String offsetName;

    /**
     * Gson reads either Offset or offset, and always writes Offset.
     */
    @SerializedName(value = "Offset", alternate = "offset")
    private int offset;

    @SerializedName("DstOffset")
    private int dstOffset;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Writes the same id field as setId.
     */
    public void setZoneId(int id) {
        this.id = id;
    }

    public void setNameChn(String nameChn) {
        this.nameChn = nameChn;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    /**
     * Sets the name in the language the app is shown in.
     */
    public void setName(String name) {
        // The field written depends on the locale at the time of the call. If the locale changes
        // afterwards, getName may return the other name.
        if (isChinese()) {
            nameChn = name;
        } else {
            nameEng = name;
        }
    }

    public void setZoneName(String name) {
        setName(name);
    }

    /**
     * The name in the language the app is shown in, else the other one.
     */
    public String getName() {
        // If the preferred name is null, the other name is returned. For example, in a Chinese
        // locale with nameChn null and nameEng "Beijing", the result is "Beijing". It is null only
        // when both names are null.
        String preferred = isChinese() ? nameChn : nameEng;
        return preferred != null ? preferred : (isChinese() ? nameEng : nameChn);
    }

    public String getOffsetName() {
        return offsetName;
    }

    public void setOffsetName(String offsetName) {
        this.offsetName = offsetName;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getDstOffset() {
        return dstOffset;
    }

    public void setDstOffset(int dstOffset) {
        this.dstOffset = dstOffset;
    }

    /** The offset without daylight saving. */
    public int getRawOffset() {
        // For example, an offset of 480 with a dstOffset of 60 gives 420.
        return offset - dstOffset;
    }

    public LocalTimeZone() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them. Any field added must go in the
     * same place in both methods, or every later value is read into the wrong field.
     */
    protected LocalTimeZone(Parcel in) {
        id = in.readInt();
        nameChn = in.readString();
        nameEng = in.readString();
        offsetName = in.readString();
        offset = in.readInt();
        dstOffset = in.readInt();
    }

    public static final Creator<LocalTimeZone> CREATOR = new Creator<LocalTimeZone>() {
        @Override
        public LocalTimeZone createFromParcel(Parcel in) {
            return new LocalTimeZone(in);
        }

        @Override
        public LocalTimeZone[] newArray(int size) {
            return new LocalTimeZone[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nameChn);
        dest.writeString(nameEng);
        dest.writeString(offsetName);
        dest.writeInt(offset);
        dest.writeInt(dstOffset);
    }

    /**
     * Only the language code is compared, so every Chinese locale counts, whatever its country.
     */
    private static boolean isChinese() {
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    @Override
    public String toString() {
        // offsetName is left out of this text.
        return "LocalTimeZone{id=" + id + ", nameChn=" + nameChn + ", nameEng=" + nameEng + ", offset=" + offset
                + ", dstOffset=" + dstOffset + "}";
    }
}
