/*
 * Holds a SIM card's states, dates, identifiers, operator links and usage counters as Gson reads
 * them from short JSON keys. Several fields are renamed from those keys, so the Java name and the
 * JSON name often differ, and each accessor just reads or writes one field. SimCardResponse
 * carries one of these as its data.
 */
package com.zennetra.picamera.skyhttp.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 获取SIM卡信息
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class SimCardInfo {
    // JSON keys and field names differ: adate maps to activateDate, cstate to cardState, effDate
    // to effectiveDate, invDate to invalidDate, msisdn to phoneNumber and wstate to wState. A
    // field may be renamed as long as its annotation value stays the same.
    @SerializedName("adate")
    private String activateDate;
    @SerializedName("cardNo")
    private String cardNo;
    // The three real-name control URLs are separate optional strings, each null when its key is
    // absent; no choice among them is made here.
    @SerializedName("cmccRealNameControlUrl")
    private String cmccRealNameControlUrl;
    @SerializedName("cstate")
    private String cardState;
    @SerializedName("ctccRealNameControlUrl")
    private String ctccRealNameControlUrl;
    @SerializedName("cuccRealNameControlUrl")
    private String cuccRealNameControlUrl;
    // Dates are kept as raw strings; nothing here parses them or checks how the activation,
    // effective and invalid dates relate.
    @SerializedName("effDate")
    private String effectiveDate;
    @SerializedName("iccid")
    private String iccid;
    @SerializedName("imsi")
    private String imsi;
    @SerializedName("invDate")
    private String invalidDate;
    // The lp, tp and up groups each come as a flow double plus lbs and sms ints. All are
    // primitives, so missing keys read as 0 or 0.0 and cannot be told apart from a real zero.
    @SerializedName("lpflow")
    private double lpFlow;
    @SerializedName("lplbs")
    private int lpLbs;
    @SerializedName("lpsms")
    private int lpSms;
    // phoneNumber is read from msisdn and kept as text, so leading zeros or a plus sign survive
    // unchanged.
    @SerializedName("msisdn")
    private String phoneNumber;
    // opState, realNameAuth and sdState are ints with no meaning assigned here. A missing key
    // reads as 0, so a value of 0 also covers an absent key.
    @SerializedName("opState")
    private int opState;
    @SerializedName("operators")
    private String operators;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("realNameAuth")
    private int realNameAuth;
    @SerializedName("sdState")
    private int sdState;
    @SerializedName("serviceProvider")
    private String serviceProvider;
    @SerializedName("tpflow")
    private double tpFlow;
    @SerializedName("tplbs")
    private int tpLbs;
    @SerializedName("tpsms")
    private int tpSms;
    @SerializedName("upflow")
    private double upFlow;
    @SerializedName("uplbs")
    private int upLbs;
    @SerializedName("upsms")
    private int upSms;
    @SerializedName("wstate")
    private String wState;

    public String getWState() {
        return wState;
    }

    public String getActivateDate() {
        return activateDate;
    }

    public void setLpFlow(double lpFlow) {
        this.lpFlow = lpFlow;
    }

    public void setLpLbs(int lpLbs) {
        this.lpLbs = lpLbs;
    }

    public void setActivateDate(String activateDate) {
        this.activateDate = activateDate;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setTpFlow(double tpFlow) {
        this.tpFlow = tpFlow;
    }

    public void setLpSms(int lpSms) {
        this.lpSms = lpSms;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCmccRealNameControlUrl() {
        return cmccRealNameControlUrl;
    }

    public void setUpFlow(double upFlow) {
        this.upFlow = upFlow;
    }

    public void setOpState(int opState) {
        this.opState = opState;
    }

    public void setCmccRealNameControlUrl(String cmccRealNameControlUrl) {
        this.cmccRealNameControlUrl = cmccRealNameControlUrl;
    }

    public String getCardState() {
        return cardState;
    }

    public void setRealNameAuth(int realNameAuth) {
        this.realNameAuth = realNameAuth;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState;
    }

    public String getCtccRealNameControlUrl() {
        return ctccRealNameControlUrl;
    }

    public void setSdState(int sdState) {
        this.sdState = sdState;
    }

    public void setCtccRealNameControlUrl(String ctccRealNameControlUrl) {
        this.ctccRealNameControlUrl = ctccRealNameControlUrl;
    }

    public String getCuccRealNameControlUrl() {
        return cuccRealNameControlUrl;
    }

    public void setTpLbs(int tpLbs) {
        this.tpLbs = tpLbs;
    }

    public void setCuccRealNameControlUrl(String cuccRealNameControlUrl) {
        this.cuccRealNameControlUrl = cuccRealNameControlUrl;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setTpSms(int tpSms) {
        this.tpSms = tpSms;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getIccid() {
        return iccid;
    }

    public void setUpLbs(int upLbs) {
        this.upLbs = upLbs;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getImsi() {
        return imsi;
    }

    public void setUpSms(int upSms) {
        this.upSms = upSms;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getInvalidDate() {
        return invalidDate;
    }

    public void setInvalidDate(String invalidDate) {
        this.invalidDate = invalidDate;
    }

    public double getLpFlow() {
        return lpFlow;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getLpLbs() {
        return lpLbs;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public int getLpSms() {
        return lpSms;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setServiceProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public int getOpState() {
        return opState;
    }

    public void setWState(String wState) {
        this.wState = wState;
    }

    public String getOperators() {
        return operators;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getRealNameAuth() {
        return realNameAuth;
    }

    public int getSdState() {
        return sdState;
    }

    public String getServiceProvider() {
        return serviceProvider;
    }

    // Returns Object's default text of class name and hash code rather than any field values, so
    // logging an instance shows none of the card data.
    @Override
    @NonNull
    public String toString() {
        return super.toString();
    }

    public double getTpFlow() {
        return tpFlow;
    }

    public int getTpLbs() {
        return tpLbs;
    }

    public int getTpSms() {
        return tpSms;
    }

    public double getUpFlow() {
        return upFlow;
    }

    public int getUpLbs() {
        return upLbs;
    }

    public int getUpSms() {
        return upSms;
    }
}
