/*
 * Robolectric tests of the account screen's sign-in and register forms, driven through AppDriver
 * against the server the driver waits for. They check the errors the forms set on their fields,
 * the dialogs that answer each request, and what a successful sign-in leaves in the default shared
 * preferences.
 */
package com.lorsalix.android.queeryme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;

import com.lorsalix.android.queeryme.AppDriver;
import com.lorsalix.android.queeryme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Returns "" when the field has no error, so that assertEquals can compare with plain text.
	 */
	private static String error(AppDriver app, int id) {
		CharSequence e = ((EditText) app.activity.findViewById(id)).getError();
		return e == null ? "" : e.toString();
	}

	@Test
	public void signInChecksTheFormAndStoresTheUser() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("My Account");
		// An address without an "@" is refused by the form's own check, which puts the error on
		// the email field.
		app.type("signinEmail", "tester").type("signinPassword", "secret").tap("Sign in");
		assertEquals("Please provide a valid email address.", error(app, R.id.signinEmail));
		app.type("signinEmail", "tester@example.com").type("signinPassword", "").tap("Sign in");
		assertEquals("Please fill out the login form entirely.", error(app, R.id.signinPassword));
		// A wrong password reaches the server, and its refusal shows in a dialog that has to be
		// dismissed with OK before the next try.
		app.type("signinPassword", "wrong").tap("Sign in");
		assertTrue(app.screenText().contains("Incorrect email/password combination"));
		app.tap("OK");
		app.type("signinPassword", "secret").tap("Sign in");
		assertTrue(app.screenText().contains("You are now signed in."));
		app.tap("OK");
		// After a sign-in the stored user id must be the one the server's answer carries; -1 would
		// mean nothing was stored.
		assertEquals(7, PreferenceManager.getDefaultSharedPreferences(app.activity).getLong("EdgeAccountUserId", -1));
		assertEquals("tester@example.com", PreferenceManager.getDefaultSharedPreferences(app.activity).getString("EdgeAccountLogin", ""));
		app.tap("My Account");
		assertTrue(app.screenText().contains("Signed in as Tester"));
	}

	@Test
	public void registerSignsInANewAddressAndRefusesAKnownOne() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("My Account");
		// Passwords that do not match are caught on the verify field.
		app.type("regEmail", "new@example.com").type("regPassword", "abc").type("regVerify", "abd").tap("Register");
		assertEquals("Passwords do not match!", error(app, R.id.regVerify));
		// Only the email and verify fields are retyped here, so regPassword still holds "abc" from
		// before.
		app.type("regEmail", "tester@example.com").type("regVerify", "abc").tap("Register");
		assertTrue(app.screenText().contains("already been registered"));
		app.tap("OK");
		app.type("regEmail", "new@example.com").tap("Register");
		assertTrue(app.screenText().contains("You are now registered."));
		app.tap("OK");
		// A newly registered account must get an id above the existing one's.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app.activity).getLong("EdgeAccountUserId", -1) > 7);
	}
}
