package com.game.count.platform.db;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context through which BaseDao opens gamedata.db.
 */
public class DatabaseContext extends ContextWrapper {

	/**
	 * Overrides nothing, so every call goes straight to base.
	 */
	public DatabaseContext(Context base) {
		super(base);
	}
}
