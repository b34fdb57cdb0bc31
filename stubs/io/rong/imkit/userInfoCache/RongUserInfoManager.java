/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. The kit's user, group
 * and group-member name caches. A user not yet cached is asked of the app's user-info provider
 * (kept in the cache if the app asked for that).
 */
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongUserInfoManager {
    private static final RongUserInfoManager instance = new RongUserInfoManager();

    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private final Map<String, GroupUserInfo> groupUsers = new HashMap<>();
    private RongIM.UserInfoProvider userInfoProvider;
    private boolean cacheUserInfo;

    public static RongUserInfoManager getInstance() {
        return instance;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cacheUserInfo) {
        this.userInfoProvider = provider;
        this.cacheUserInfo = cacheUserInfo;
    }

    /** Null when neither the cache nor the provider knows the user. */
    public UserInfo getUserInfo(String userId) {
        UserInfo user = users.get(userId);
        if (user == null && userInfoProvider != null) {
            user = userInfoProvider.getUserInfo(userId);
            if (user != null && cacheUserInfo) {
                users.put(userId, user);
            }
        }
        return user;
    }

    public void setUserInfo(UserInfo user) {
        users.put(user.getUserId(), user);
    }

    public Group getGroupInfo(String groupId) {
        return groups.get(groupId);
    }

    public void setGroupInfo(Group group) {
        groups.put(group.getId(), group);
    }

    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        return groupUsers.get(groupId + "/" + userId);
    }

    public void setGroupUserInfo(GroupUserInfo info) {
        groupUsers.put(info.getGroupId() + "/" + info.getUserId(), info);
    }
}
