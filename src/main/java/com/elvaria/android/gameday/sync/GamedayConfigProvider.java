/*
 * Supplies the base config provider with its content authority, read from the sync_authority
 * string resource on each call.
 */
package com.elvaria.android.gameday.sync;

import com.elvaria.android.application.provider.SLAbstractConfigProvider;
import com.elvaria.android.gameday.R;

public class GamedayConfigProvider  extends SLAbstractConfigProvider {
	
	@Override
    public String getContentAuthority() {
    	return getContext().getString(R.string.sync_authority);
    }

}
