/*
 * Reads one coupon from the cursor's current row. The name and redemption code are entity-decoded,
 * with null as "", while the two flags come from integer columns.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One coupon. redeemed is set only on this device (DataVault.redeemCoupon).
 */
public class Coupon {
	@SuppressWarnings("unused")
	private final String TAG = "Coupon";

	private int id;
	private String name;
	private String redemptionCode;
	private boolean requiresLogin;
	private boolean redeemed;

	public Coupon(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		redemptionCode = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("redemption_code")));
		// Only the value 1 counts as true; 0, 2 or any other number reads as false.
		requiresLogin = c.getInt(c.getColumnIndex("require_login")) == 1;
		redeemed = c.getInt(c.getColumnIndex("redeemed")) == 1;
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public String getRedemptionCode() { return redemptionCode; }
	public boolean requiresLogin() { return requiresLogin; }
	public boolean isRedeemed() { return redeemed; }
}
