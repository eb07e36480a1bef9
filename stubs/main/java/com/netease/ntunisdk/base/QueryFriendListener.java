// Stand-in for UniSDK's QueryFriendListener (listener interface).
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryFriendListener {
    void onApplyFriendFinished(boolean status);

    void onInviteFriendListFinished(List<String> friends);

    void onInviterListFinished(List<AccountInfo> friends);

    void onIsDarenUpdated(boolean status);

    void onQueryAvailablesInviteesFinished(List<AccountInfo> friends);

    void onQueryFriendListFinished(List<AccountInfo> friends);

    void onQueryFriendListInGameFinished(List<AccountInfo> friends);

    void onQueryMyAccountFinished(AccountInfo user);
}
