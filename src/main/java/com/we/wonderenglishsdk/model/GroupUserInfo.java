/*
 * Keeps one LitePal row per user and group pair, holding that user's nick inside the group and
 * whether they are an admin there. GroupObject writes these rows when saving group members, reads
 * them to fill in group nicks, and deletes them when a user is removed from a group.
 */
package com.we.wonderenglishsdk.model;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class GroupUserInfo extends DataSupport
{
    private int user_id;
    private int group_id;
    private int id;
    private String group_nick;                           //群中的昵称
    @Column(defaultValue = "0")
    private boolean admin;                               //是否管理员

    /**
     * Upserts the row for the user and group pair: an existing row gets the new nick and admin
     * flag, otherwise a new row is inserted with them. On insert admin is only assigned when true,
     * because a new object's field already holds false.
     */
    public static GroupUserInfo saveGroupUserInfo(int user_id, int group_id, String group_nick, boolean is_admin)
    {
        GroupUserInfo groupUserInfo = DataSupport.where("user_id = ? and group_id = ?",""+user_id,""+group_id).findFirst(GroupUserInfo.class);
        if (groupUserInfo != null)
        {
            groupUserInfo.group_nick = group_nick;
            if (is_admin)
            {
                groupUserInfo.admin = is_admin;
            }
            else
            {
                // Clear the loaded flag so save() writes the admin column back to its default of 0.
                groupUserInfo.admin = false;
                groupUserInfo.setToDefault("admin");
            }
            groupUserInfo.save();
            return groupUserInfo;
        }
        else
        {
            groupUserInfo = new GroupUserInfo();
            groupUserInfo.user_id = user_id;
            groupUserInfo.group_id = group_id;
            groupUserInfo.group_nick = group_nick;
            if (is_admin)
            {
                groupUserInfo.admin = is_admin;
            }
            groupUserInfo.save();
            return groupUserInfo;
        }
    }

    /**
     * Ids are passed as strings for the query placeholders; returns null when no row matches the
     * pair.
     */
    public static GroupUserInfo getGroupInfo(String user_id, String group_id)
    {
        return DataSupport.where("user_id = ? and group_id = ?",user_id,group_id).findFirst(GroupUserInfo.class);
    }

    /**
     * Deletes every row matching the pair, so duplicate rows are cleared as well.
     */
    public static void removeGroupInfo(String user_id, String group_id)
    {
        DataSupport.deleteAll(GroupUserInfo.class,"user_id = ? and group_id = ?",user_id,group_id);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getGroup_nick() {
        return group_nick;
    }

    public void setGroup_nick(String group_nick) {
        this.group_nick = group_nick;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
