// Part of the engine stand-in (stubs/engine): AccountManager's natives, an account's login against
// the platform's directory and its friend organisations.
package engine.cp;

import static engine.cp.Platform.*;

import java.util.List;

import org.lh2015.meeting.cp.api.AccountManager;
import org.lh2015.meeting.cp.defines.FriendOrgName;
import org.lh2015.meeting.cp.defines.LoginName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AccountManager.class)
public class ShadowAccountManager {
    @RealObject
    private AccountManager self;

    /** An account of the organisation with its password logs in; the client loads its tree first. */
    @Implementation
    protected int nativeLogin(LoginName ownerName, LoginName accountName, String password) {
        Org org = orgs.get(ownerName.getName());
        Entity a = org == null ? null : account(org, accountName.getName());
        if (!started) {
            return NOT_CONNECTED;
        } else if (a == null || !a.password.equals(password)) {
            return post(self, "onLogin", a == null ? NOT_FOUND : WRONG_PASSWORD);
        }
        endSession(OK);
        owner = org;
        account = a;
        loaded.add(org);
        post(self, "onLogin", OK);
        post(self, "onConnect", org.id, new LoginName(org.name));
        return post(self, "onGetOwnerOrganizationInfo", OK);
    }

    @Implementation
    protected void nativeLogout() {
        endSession(OK);
    }

    @Implementation
    protected int nativeRemoveFriendOrganization(long organizationId) {
        for (Org friend : orgs.values()) {
            if (friend.id == organizationId && owner != null && owner.friends.remove(friend.name)) {
                loaded.remove(friend);
                return post(self, "onLostFriendOrganization", new LoginName(friend.name));
            }
        }
        return owner == null ? NOT_CONNECTED : NOT_FOUND;
    }

    /** The client loads the friend organisation's tree. */
    @Implementation
    protected int nativeGetFriendOrganizationInfo(LoginName friendOrgName) {
        Org friend = orgs.get(friendOrgName.getName());
        if (owner == null) {
            return NOT_CONNECTED;
        } else if (friend == null || !owner.friends.contains(friend.name)) {
            return post(self, "onGetFriendOrganizationInfo", NOT_FOUND, 0L, friendOrgName);
        } else if (!loaded.contains(friend)) {
            loaded.add(friend);
        }
        return post(self, "onGetFriendOrganizationInfo", OK, friend.id, friendOrgName);
    }

    /** Pages of countOfPage friends; indexOfPage counts from 0. */
    @Implementation
    protected int nativeGetFriendOrganizationList(int indexOfPage, int countOfPage) {
        if (owner == null) {
            return NOT_CONNECTED;
        }
        List<String> friends = owner.friends;
        boolean ok = indexOfPage >= 0 && countOfPage > 0;
        int from = ok ? (int) Math.min((long) indexOfPage * countOfPage, friends.size()) : 0;
        List<String> page = friends.subList(from, (int) Math.min(from + (ok ? (long) countOfPage : 0), friends.size()));
        FriendOrgName[] names = new FriendOrgName[page.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new FriendOrgName(orgs.get(page.get(i)).id, page.get(i));
        }
        return post(self, "onGetFriendOrganizationList", ok ? OK : REFUSED, indexOfPage, countOfPage, friends.size(),
                names);
    }
}
