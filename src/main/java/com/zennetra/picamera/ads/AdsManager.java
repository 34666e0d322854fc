package com.zennetra.picamera.ads;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Chooses the ad to show from the advertiser config, leaving out slots that reached their daily
 * limit according to the shown records.
 */
public class AdsManager {
    private final Random random = new Random();
    private AdvertiserConfig advertiserConfig;
    private List<AdShownInfo> adsShownInfo = Collections.emptyList();

    public void setAdvertiserConfig(AdvertiserConfig advertiserConfig) {
        this.advertiserConfig = advertiserConfig;
    }

    public void setAdsShownInfo(List<AdShownInfo> adsShownInfo) {
        this.adsShownInfo = adsShownInfo == null ? Collections.<AdShownInfo>emptyList() : adsShownInfo;
    }

    /** True when the config has slots for the type but every one reached its limit today. */
    public boolean shouldSkipAds(AdType type) {
        return !slotsOf(type).isEmpty() && availableSlots(type).isEmpty();
    }

    /** A slot for the type that may still show today, by weight; null when there is none. */
    public AdSelection selectAd(AdType type) {
        List<AdSelection> slots = availableSlots(type);
        if (slots.isEmpty()) {
            return null;
        }
        int total = 0;
        for (AdSelection slot : slots) {
            total += Math.max(slot.getWeight(), 0);
        }
        if (total <= 0) {
            return slots.get(0);
        }
        int pick = random.nextInt(total);
        for (AdSelection slot : slots) {
            pick -= Math.max(slot.getWeight(), 0);
            if (pick < 0) {
                return slot;
            }
        }
        return slots.get(slots.size() - 1);
    }

    private List<AdSelection> slotsOf(AdType type) {
        List<AdSelection> slots = new ArrayList<>();
        if (advertiserConfig == null || advertiserConfig.getAds() == null) {
            return slots;
        }
        for (AdSelection slot : advertiserConfig.getAds()) {
            if (TextUtils.equals(slot.getAdType(), type.getValue())) {
                slots.add(slot);
            }
        }
        return slots;
    }

    private List<AdSelection> availableSlots(AdType type) {
        int shownToday = shownToday(type);
        List<AdSelection> slots = new ArrayList<>();
        for (AdSelection slot : slotsOf(type)) {
            if (slot.getMaxTimesPerDay() <= 0 || shownToday < slot.getMaxTimesPerDay()) {
                slots.add(slot);
            }
        }
        return slots;
    }

    private int shownToday(AdType type) {
        int times = 0;
        for (AdShownInfo info : adsShownInfo) {
            if (TextUtils.equals(info.getAdType(), type.getValue())
                    && DateUtils.isToday(info.getLastShownTime())) {
                times = info.getTimes();
            }
        }
        return times;
    }
}
