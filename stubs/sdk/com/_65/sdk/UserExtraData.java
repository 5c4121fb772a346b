package com._65.sdk;

/**
 * Stand-in for the channel SDK's role data: holds what is set on it, and toString shows it.
 */
public class UserExtraData {
    private int dataType;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private int serverID;
    private String serverName;
    private String rolePartyName;
    private long createRoleTime;

    public void setDataType(int dataType) { this.dataType = dataType; }

    public void setRoleID(String roleID) { this.roleID = roleID; }

    public void setRoleName(String roleName) { this.roleName = roleName; }

    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }

    public void setServerID(int serverID) { this.serverID = serverID; }

    public void setServerName(String serverName) { this.serverName = serverName; }

    public void setRolePartyName(String rolePartyName) { this.rolePartyName = rolePartyName; }

    public void setCreateRoleTime(long createRoleTime) { this.createRoleTime = createRoleTime; }

    @Override
    public String toString() {
        return "UserExtraData{dataType=" + dataType + ", roleID=" + roleID + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", serverID=" + serverID + ", serverName=" + serverName
                + ", rolePartyName=" + rolePartyName + ", createRoleTime=" + createRoleTime + "}";
    }
}
