// Stand-in for UniSDK's OrderInfo: an order, and the registered products.
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

public class OrderInfo {
    // pid -> its per-SDK pids (auth name -> pid), empty when registered without them
    static final Map<String, Map<String, String>> products = new HashMap<>();

    final String pid;
    private String orderId, desc, etc, currency, errReason, payChannel;
    private int status;

    public OrderInfo(String pid) {
        this.pid = pid;
    }

    public static void regProduct(String pid, String name, float price, int ratio) {
        regProduct(pid, name, price, ratio, new HashMap<String, String>());
    }

    public static void regProduct(String pid, String name, float price, int ratio, Map<String, String> sdkPids) {
        UniSdkUtils.d("OrderInfo", "regProduct " + pid + " " + name + " " + price + " " + ratio + " " + sdkPids);
        products.put(pid, new HashMap<>(sdkPids));
    }

    public void setOrderId(String v) { orderId = v; }
    public void setOrderDesc(String v) { desc = v; }
    public void setOrderEtc(String v) { etc = v; }
    public void setOrderCurrency(String v) { currency = v; }
    public String getOrderId() { return orderId; }
    public int getOrderStatus() { return status; }
    public String getOrderErrReason() { return errReason; }
    public String getPayChannel() { return payChannel; }

    void answer(int status, String reason, String payChannel) {
        this.status = status;
        this.errReason = reason;
        this.payChannel = payChannel;
    }
}
