package com._65.sdk;

/**
 * Stand-in for the channel SDK's pay parameters: holds what is set on it, and toString shows it.
 */
public class PayParams {
    private String appName;
    private int buyNum;
    private int coinNum;
    private String extension;
    private int price;
    private String productName;
    private String productDesc;
    private String roleId;
    private int roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    private String vip;
    private String productId;
    private int ratio;
    private String orderID;

    public void setAppName(String appName) { this.appName = appName; }

    public void setBuyNum(int buyNum) { this.buyNum = buyNum; }

    public void setCoinNum(int coinNum) { this.coinNum = coinNum; }

    public void setExtension(String extension) { this.extension = extension; }

    public void setPrice(int price) { this.price = price; }

    public void setProductName(String productName) { this.productName = productName; }

    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }

    public void setRoleId(String roleId) { this.roleId = roleId; }

    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }

    public void setRoleName(String roleName) { this.roleName = roleName; }

    public void setServerId(String serverId) { this.serverId = serverId; }

    public void setServerName(String serverName) { this.serverName = serverName; }

    public void setVip(String vip) { this.vip = vip; }

    public void setProductId(String productId) { this.productId = productId; }

    public void setRatio(int ratio) { this.ratio = ratio; }

    public void setOrderID(String orderID) { this.orderID = orderID; }

    @Override
    public String toString() {
        return "PayParams{appName=" + appName + ", buyNum=" + buyNum + ", coinNum=" + coinNum
                + ", extension=" + extension + ", price=" + price + ", productName=" + productName
                + ", productDesc=" + productDesc + ", roleId=" + roleId + ", roleLevel=" + roleLevel
                + ", roleName=" + roleName + ", serverId=" + serverId + ", serverName=" + serverName
                + ", vip=" + vip + ", productId=" + productId + ", ratio=" + ratio + ", orderID=" + orderID + "}";
    }
}
