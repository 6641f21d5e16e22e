/*
 * Order details handed to ISdk.pay's listener: the id, amount, pay way and its name. It has
 * getters only, with no setters and no constructor that takes values.
 */
package cn.uc.gamesdk.open;

/**
 * 平台SDK在支付结果回调中返回的订单信息。
 */
public class OrderInfo {

    private String orderId;

    private float orderAmount;

    private int payWay;

    private String payWayName;

    public String getOrderId() {
        return orderId;
    }

    public float getOrderAmount() {
        return orderAmount;
    }

    public int getPayWay() {
        return payWay;
    }

    public String getPayWayName() {
        return payWayName;
    }
}
