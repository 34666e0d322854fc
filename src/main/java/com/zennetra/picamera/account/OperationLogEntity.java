/*
 * Plain holder for one operation-log line. The constructor or setters fill id, time, phone model,
 * address and description.
 */
package com.zennetra.picamera.account;

/**
 * One line of the account's operation log (table TB_OPERATION_LOG): when, from which phone model
 * and address, and what was done.
 */
public class OperationLogEntity {
    /**
     * A boxed Long, so unlike time it can be null, which it is after the no-argument constructor.
     */
    private Long id;
    /**
     * A primitive long that defaults to 0 when only the no-argument constructor is used.
     */
    private long time;
    private String model;
    private String ip;
    private String desc;

    public OperationLogEntity() {
    }

    public OperationLogEntity(Long id, long time, String model, String ip, String desc) {
        this.id = id;
        this.time = time;
        this.model = model;
        this.ip = ip;
        this.desc = desc;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
