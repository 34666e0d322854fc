/*
 * Holds iotId and a fromOrder to toOrder pair, each tagged with @QueryName; the class has no
 * @Path, @ApiVersion or @AuthType annotations of its own. The setters store both bounds as given,
 * with no check that fromOrder is at most toOrder.
 */
package com.zennetra.picamera.api.storage;

import com.zennetra.picamera.annotation.QueryName;

public class OrderRangeRequest {
    @QueryName(name ="iotId")
    private String iotId;
    @QueryName(name ="fromOrder")
    private int fromOrder;
    @QueryName(name ="toOrder")
    private int toOrder;
    public int getFromOrder(){
        return this.fromOrder;
    }

    public void setFromOrder(int fromOrder){
        this.fromOrder = fromOrder;
    }
    public void setIotId(String iotId){
        this.iotId = iotId;
    }
    public String getIotId(){
        return this.iotId;
    }

    public void setToOrder(int toOrder){
        this.toOrder = toOrder;
    }
    public int getToOrder(){
        return this.toOrder;
    }
}
