/*
 * Stores chat groups as LitePal rows keyed by the server group id, and derives a group's member
 * list from two id lists kept as JSON array text. The JSON constructor fills a group from a server
 * object and saves its embedded user at once; saveGroup then upserts the group by group_id.
 * Membership is split in two: follower_ids and administrator_ids on the group row hold the ids,
 * while GroupUserInfo rows hold each member's per-group nick and admin flag. getGroupUsers joins
 * both with stored UserObject rows, and removeUser and addUsers edit the id lists in place. The
 * list savers run on their own threads and return before their writes finish.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.common.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class GroupObject extends DataSupport implements Serializable
{
    /**
     * LitePal's own row id; the server's group id goes to group_id instead, so the two differ.
     */
    private int id;
    /**
     * Server-side group id, the value every lookup and upsert in this class matches on.
     */
    private int group_id;
    private String name;
    private String description;
    private String fileurl;
    private String created_time;
    /**
     * User parsed from the "userInfo" key and stored through UserObject.saveUser before being set
     * here.
     */
    private UserObject userInfo;
    /**
     * The table column defaults to 0 when a row is written without a value.
     */
    @Column(defaultValue = "0")
    private int follower_count;
    private String update_time;
    /**
     * JSON array text of admin user ids, e.g. "[12,34]"; stays null when the server object had no
     * array under this key.
     */
    private String administrator_ids;
    /**
     * JSON array text of follower ids in the same form; addUsers and removeUser rewrite it and
     * save the row.
     */
    private String follower_ids;
    private boolean official;                            //是否官方群

    public GroupObject()
    {

    }

    /**
     * Maps server keys onto fields, with missing strings becoming "" and missing numbers 0; the
     * server "id" is stored as group_id, not as the row id. A null object leaves every field at
     * its Java default.
     */
    public GroupObject(JSONObject jsonObject)
    {
        if (jsonObject == null)
        {
            return;
        }

        setGroup_id(jsonObject.optInt("id"));
        setName(jsonObject.optString("name", ""));
        setDescription(jsonObject.optString("description", ""));
        setFileurl(jsonObject.optString("fileurl", ""));
        setCreated_time(jsonObject.optString("created_time", ""));
        setFollower_count(jsonObject.optInt("follower_count", 0));
        setUpdate_time(jsonObject.optString("update_time", ""));
        setOfficial(jsonObject.optBoolean("is_official", false));
        // The id arrays are kept as their JSON text; a value that is not an array is logged and
        // the field stays null.
        if (jsonObject.has("follower_ids"))
        {
            try
            {
                JSONArray ids = jsonObject.getJSONArray("follower_ids");
                if (ids != null)
                {
                    setFollower_ids(ids.toString());
                }
            } catch (Exception e)
            {
                Global.logException(e);
            }
        }
        if (jsonObject.has("administrator_ids"))
        {
            try
            {
                JSONArray ids = jsonObject.getJSONArray("administrator_ids");
                if (ids != null)
                {
                    setAdministrator_ids(ids.toString());
                }
            } catch (Exception e)
            {
                Global.logException(e);
            }
        }
        // The embedded user is saved right away, so building a group writes to the database; a
        // failure is logged and userInfo stays null.
        if (jsonObject.has("userInfo"))
        {
            try
            {
                JSONObject userInfoObj = jsonObject.getJSONObject("userInfo");
                setUserInfo(UserObject.saveUser(new UserObject(userInfoObj)));
            } catch (Exception e)
            {
                Global.logException(e);
            }
        }
    }

    /**
     * Returns null when no stored row has this group_id.
     */
    public static GroupObject getGroupWithId(String groupId)
    {
        return DataSupport.where("group_id = ?", groupId).findFirst(GroupObject.class);
    }

    /**
     * Upserts by group_id and returns the stored instance, which callers should use in place of
     * the argument. Example: if group_id 7 is already stored, that row is overwritten field by
     * field and returned; otherwise the argument itself is inserted and returned.
     */
    public static GroupObject saveGroup(GroupObject group)
    {
        // An unsaved user is persisted first and swapped for the saved copy before the group row
        // is written.
        if (group.getUserInfo() != null && !group.getUserInfo().isSaved())
        {
            group.setUserInfo(UserObject.saveUser(group.getUserInfo()));
        }

        String groupId = group.getGroup_id()+"";
        GroupObject savedGroup = DataSupport.where("group_id = ?",groupId).findFirst(GroupObject.class);
        // Every field except the row id and group_id is copied, so values that are null, empty or
        // zero in the incoming group overwrite what was stored.
        if (savedGroup != null)
        {
            savedGroup.setName(group.getName());
            savedGroup.setDescription(group.getDescription());
            savedGroup.setFileurl(group.getFileurl());
            savedGroup.setUpdate_time(group.getUpdate_time());
            savedGroup.setCreated_time(group.getCreated_time());
            savedGroup.setFollower_count(group.getFollower_count());
            savedGroup.setUserInfo(group.getUserInfo());
            savedGroup.setAdministrator_ids(group.getAdministrator_ids());
            savedGroup.setFollower_ids(group.getFollower_ids());
            savedGroup.setOfficial(group.isOfficial());
            savedGroup.save();
            return savedGroup;
        }
        else
        {
            group.save();
            return group;
        }
    }

    /**
     * Saves each group in list order on a new thread and returns at once; the thread reads the
     * same list object the caller passed, so changes to it before the thread ends change what gets
     * saved.
     */
    public static void saveGroupList(final List<GroupObject> groups)
    {
        if (groups == null || groups.size() == 0)
        {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<groups.size();i++)
                {
                    GroupObject.saveGroup(groups.get(i));
                }
            }
        }).start();
    }

    /**
     * Builds the member list: admins first, flagged is_admin, then followers, each given the group
     * nick from its GroupUserInfo row when one exists. Ids with no stored UserObject are skipped,
     * an id present in both lists yields two entries, and an unknown group gives an empty list.
     */
    public static List<UserObject> getGroupUsers(String groupId)
    {
        List<UserObject> users = new ArrayList<>();

        // Only the two id columns are loaded, which is all this method reads from the group row.
        GroupObject group = DataSupport.select("administrator_ids, follower_ids").where("group_id = ?", groupId).findFirst(GroupObject.class);
        if (group != null)
        {
            if (group.administrator_ids != null)
            {
                // A parse failure in the admin list is logged and the follower block below still
                // runs.
                try
                {
                    JSONArray adminIds = new JSONArray(group.administrator_ids);
                    if (adminIds != null)
                    {
                        for (int i=0;i<adminIds.length();i++)
                        {
                            String admin_id = adminIds.getString(i);
                            if (admin_id != null)
                            {
                                UserObject user = DataSupport.where("user_id = ?",admin_id).findFirst(UserObject.class);
                                if (user == null)
                                    continue;
                                user.is_admin = true;
                                GroupUserInfo groupUserInfo = GroupUserInfo.getGroupInfo(user.getUser_id()+"",groupId);
                                if (groupUserInfo != null)
                                {
                                    user.group_nick = groupUserInfo.getGroup_nick();
                                }
                                users.add(user);
                            }
                        }
                    }
                }catch (Exception e)
                {
                    Global.logException(e);
                }
            }
            if (group.follower_ids != null)
            {
                // Followers get no is_admin flag; a failure stops this loop but keeps the users
                // already added.
                try
                {
                    JSONArray userIds = new JSONArray(group.follower_ids);
                    if (userIds != null)
                    {
                        for (int i=0;i<userIds.length();i++)
                        {
                            String user_id = userIds.getString(i);
                            if (user_id != null)
                            {
                                UserObject user = DataSupport.where("user_id = ?",user_id).findFirst(UserObject.class);
                                if (user == null)
                                    continue;
                                GroupUserInfo groupUserInfo = GroupUserInfo.getGroupInfo(user.getUser_id()+"",groupId);
                                if (groupUserInfo != null)
                                {
                                    user.group_nick = groupUserInfo.getGroup_nick();
                                }
                                users.add(user);
                            }
                        }
                    }
                }catch (Exception e)
                {
                    Global.logException(e);
                }
            }
        }
        return users;
    }

    /**
     * Does nothing for a null or empty list or group id 0; otherwise, on a new thread, saves each
     * user and then its per-group nick and admin flag, returning before the writes are done.
     */
    public static void saveGroupUsers(final List<UserObject> users, final int groupId)
    {
        if (users == null || users.size() == 0 || groupId == 0)
        {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < users.size(); i++) {
                    UserObject user = users.get(i);
                    UserObject.saveUser(users.get(i));
                    GroupUserInfo.saveGroupUserInfo(user.getUser_id(),groupId,user.group_nick,user.is_admin);
                }
            }
        }).start();
    }

    /**
     * Deletes the user's GroupUserInfo row, then removes the id from the admin list when isAdmin
     * is true, else from the follower list. Nothing at all changes when the group is not stored
     * locally.
     */
    public static void removeUser(final int groupId, final int userId, boolean isAdmin)
    {
        GroupObject groupObj = DataSupport.where("group_id = ?",""+groupId).findFirst(GroupObject.class);
        if (groupObj == null)
            return;

        GroupUserInfo.removeGroupInfo(userId+"",groupId+"");

        if (isAdmin)
        {
            if (groupObj.administrator_ids != null)
            {
                try
                {
                    JSONArray idArray = new JSONArray(groupObj.administrator_ids);
                    JSONArray newIds = new JSONArray();
                    for (int i=0;i<idArray.length();i++)
                    {
                        // Ids are compared as strings so numeric and string entries match; e.g.
                        // removing 34 from [12,"34"] leaves [12], and kept entries retain their
                        // original JSON type.
                        String admin_id = String.valueOf(idArray.get(i));
                        if (!admin_id.equalsIgnoreCase(userId+""))
                        {
                            newIds.put(idArray.get(i));
                        }
                    }

                    groupObj.administrator_ids = newIds.toString();
                    groupObj.save();
                }catch (Exception e)
                {
                    Global.logException(e);
                }
            }
        }
        else
        {
            if (groupObj.follower_ids != null)
            {
                try
                {
                    JSONArray idArray = new JSONArray(groupObj.follower_ids);
                    JSONArray newIds = new JSONArray();
                    for (int i=0;i<idArray.length();i++)
                    {
                        String user_id = String.valueOf(idArray.get(i));
                        if (!user_id.equalsIgnoreCase(userId+""))
                        {
                            newIds.put(idArray.get(i));
                        }
                    }

                    groupObj.follower_ids = newIds.toString();
                    groupObj.save();
                }catch (Exception e)
                {
                    Global.logException(e);
                }
            }
        }
    }

    /**
     * Appends each id not already in the follower list, e.g. stored ["1","2"] plus ["2","3"] gives
     * ["1","2","3"]. Because appended ids join idArray, a duplicate inside userIds is added only
     * once. Does nothing for an empty list or a group not stored locally.
     */
    public static void addUsers(int groupId, List<String> userIds)
    {
        if (userIds == null || userIds.size() == 0)
            return;

        GroupObject groupObj = DataSupport.where("group_id = ?",""+groupId).findFirst(GroupObject.class);
        if (groupObj == null)
            return;

        if (groupObj.follower_ids != null)
        {
            try
            {
                JSONArray idArray = new JSONArray(groupObj.follower_ids);
                for (int i=0;i<userIds.size();i++)
                {
                    String newId = userIds.get(i);
                    boolean isExist = false;
                    for (int j=0;j<idArray.length();j++)
                    {
                        String user_id = String.valueOf(idArray.get(j));
                        if (user_id.equalsIgnoreCase(newId))
                        {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist)
                    {
                        idArray.put(newId);
                    }
                }

                groupObj.follower_ids = idArray.toString();
                groupObj.save();
            }catch (Exception e)
            {
                Global.logException(e);
            }
        }
        else
        {
            // With no stored list the ids are written in List.toString form, e.g. [2, 3], which
            // the JSONArray parsing in the other methods reads back.
            groupObj.follower_ids = userIds.toString();
            groupObj.save();
        }
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public UserObject getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserObject userInfo) {
        this.userInfo = userInfo;
    }

    public int getFollower_count() {
        return follower_count;
    }

    public void setFollower_count(int follower_count) {
        this.follower_count = follower_count;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getAdministrator_ids() {
        return administrator_ids;
    }

    public void setAdministrator_ids(String administrator_ids) {
        this.administrator_ids = administrator_ids;
    }

    public String getFollower_ids() {
        return follower_ids;
    }

    public void setFollower_ids(String follower_ids) {
        this.follower_ids = follower_ids;
    }

    public boolean isOfficial() {
        return official;
    }

    public void setOfficial(boolean official) {
        this.official = official;
    }
}
