/*
 * Plain data holder used both as role search criteria and as a result row. It holds a numeric role
 * id, the rolesMark and rolesName text and a right id. It has getters and setters only, and unset
 * ints read as 0.
 */
package com.cloudstore.dev.bean;

/**
 * 角色查询条件及结果
 */
public class HrmRole {

    private int roleId;
    private String rolesMark;
    private String rolesName;
    private int rightId;

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getRolesMark() {
        return rolesMark;
    }

    public void setRolesMark(String rolesMark) {
        this.rolesMark = rolesMark;
    }

    public String getRolesName() {
        return rolesName;
    }

    public void setRolesName(String rolesName) {
        this.rolesName = rolesName;
    }

    public int getRightId() {
        return rightId;
    }

    public void setRightId(int rightId) {
        this.rightId = rightId;
    }
}
