/*
 * Passes the Context straight to ReserveManager's constructor and adds nothing else.
 */
package com.lanretix.android.auworldservice.reserve;

import android.content.Context;

public class ReserveBase extends ReserveManager {
	protected ReserveBase(Context context) {
		super(context);
	}
}
