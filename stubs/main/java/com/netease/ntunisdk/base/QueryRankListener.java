// Stand-in for UniSDK's QueryRankListener (listener interface).
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryRankListener {
    void onUpdateRankFinished(boolean status);

    void onQueryRankFinished(List<AccountInfo> rank);
}
