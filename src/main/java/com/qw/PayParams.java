/*
 * Mutable order bean filled through setters and turned to JSON by Gson's reflection over its
 * fields. toJson merges caller-given entries into the same object, producing one JSON string.
 * ConnectSDK reads the getters to build the order request, and OrderWorker later reads "orderID"
 * back out of toJson's output.
 */
package com.qw;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The game's order. Field names are its JSON names (WebJs builds it from JSON).
 */
public class PayParams {
    /**
     * Stored as a double, so a price of 6 serialises as 6.0 in JSON and as "6.0" in ConnectSDK's
     * request.
     */
    private double price;
    private String productId;
    private String productName;
    private String productDesc;
    private int buyNum;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The field name is the JSON key OrderWorker.checkOrderResult looks up; renaming the field
     * changes what it finds.
     */
    private String orderID;

    /** This order's fields plus the extra entries, as one JSON object. */
    public String toJson(Map<String, Object> extra) {
        // Gson reads fields directly, so buyNum and roleId are serialised even though they have no
        // getters, and fields left null are omitted under Gson's default settings.
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(this).getAsJsonObject();
        // A null map yields just the order's own fields.
        if (extra != null) {
            for (Map.Entry<String, Object> entry : extra.entrySet()) {
                // JsonObject.add replaces an existing member, so an extra key equal to a field
                // name wins: extra {"price": 12} turns "price":6.0 into "price":12.
                json.add(entry.getKey(), gson.toJsonTree(entry.getValue()));
            }
        }
        return json.toString();
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
