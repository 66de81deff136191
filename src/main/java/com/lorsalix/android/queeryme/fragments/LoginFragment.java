/*
 * Signs a user in or registers them, either with the email and password forms or through Facebook,
 * and records the outcome in shared preferences. Button clicks validate the form fields and hand
 * off to login or register. A Facebook login goes through onSuccess, then a Graph request for id,
 * name and email, then onCompleted and facebookLogin. Each path runs its account task on an
 * AsyncTask behind a progress dialog, and onPostExecute passes the result to finishLogin or
 * finishRegistration, which save or clear the stored user, notify MainActivity and show a dialog.
 * Only the success dialogs carry this fragment as listener, so okDismissed, which pops the
 * fragment, follows success alone.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.PrideUser;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.myaccount.CreateNewAccountTask;
import com.lorsalix.android.queeryme.myaccount.LoginTask;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener, Utils.OKDialogListener, FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback {
	private final String TAG = "LoginFragment";
	/**
	 * Reference to the fragment itself, used inside the anonymous AsyncTasks, where this names the
	 * task, to reach getActivity for the progress dialogs.
	 */
	protected LoginFragment mContext = this;
	private Database mDb;
	/**
	 * Default shared preferences where finishLogin, finishRegistration and onError save the
	 * signed-in user or clear it.
	 */
	private SharedPreferences prefs;
	/**
	 * Created in onCreateView and fed by onActivityResult; it routes the Facebook login activity's
	 * result to onSuccess, onCancel or onError.
	 */
	private CallbackManager callbackManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDb = Database.getSingleton(getActivity().getApplicationContext());
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The fragment must be created with a "title" argument; the action bar shows it as given,
		// without translation.
		String title = getArguments().getString("title");
		getActivity().getActionBar().setTitle(title);
		// The Facebook SDK is initialised here, before onCreateView builds the LoginButton that
		// relies on it.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);

		Button button = (Button) view.findViewById(R.id.signinButton);
		button.setText(DataVault.translateString("Sign in"));
		button.setOnClickListener(this);

		button = (Button) view.findViewById(R.id.registerButton);
		button.setText(DataVault.translateString("Register"));
		button.setOnClickListener(this);

		EditText et = (EditText)view.findViewById(R.id.signinEmail);
		et.requestFocus();

		TextView tv = (TextView) view.findViewById(R.id.messageText);
		// Each label below is set only if the layout contains that view, and its text passes
		// through DataVault.translateString.
		if (tv != null)
			tv.setText(DataVault.translateString("Please note that your account on this app is integrated with your account on the EDGE Network; if you have an account on EDGE, please log into it below."));

		tv = (TextView) view.findViewById(R.id.signInTitle);
		if (tv != null)
			tv.setText(DataVault.translateString("Sign in").toUpperCase());

		tv = (TextView) view.findViewById(R.id.registerTitle);
		if (tv != null)
			tv.setText(DataVault.translateString("Register").toUpperCase());

		tv = (TextView) view.findViewById(R.id.signinEmailLabel);
		if (tv != null)
			tv.setText(DataVault.translateString("Email"));

		tv = (TextView) view.findViewById(R.id.signinPasswordLabel);
		if (tv != null)
			tv.setText(DataVault.translateString("Password"));

		tv = (TextView) view.findViewById(R.id.regEmailLabel);
		if (tv != null)
			tv.setText(DataVault.translateString("Email"));

		tv = (TextView) view.findViewById(R.id.regPasswordLabel);
		if (tv != null)
			tv.setText(DataVault.translateString("Password"));

		tv = (TextView) view.findViewById(R.id.regVerifyLabel);
		if (tv != null)
			tv.setText(DataVault.translateString("Verify"));

        // setFragment makes the Facebook login activity return its result to this fragment's
        // onActivityResult, which hands it to callbackManager and so back to the callbacks here;
        // the email permission is requested so the Graph request can return the address.
        callbackManager = CallbackManager.Factory.create();
		LoginButton loginButton = (LoginButton) view.findViewById(R.id.facebook_button);
		loginButton.setFragment(this);
		loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
		loginButton.registerCallback(callbackManager, this);

		return view;
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		Log.e(TAG, "Facebook login successful.");
		// The access token from the login feeds a Graph "me" request limited to id, name and
		// email; executeAsync returns at once and the reply arrives in onCompleted.
		GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), this);
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email");
		request.setParameters(parameters);
		request.executeAsync();
	}

	@Override
	public void onCancel() {
		// Only logs; the stored user and the form stay as they were.
		Log.e(TAG, "Facebook login cancelled.");
	}

	@Override
	public void onError(FacebookException e) {
		Log.e(TAG, "Facebook login error.");
		// A failed Facebook login clears any saved user and notifies MainActivity before showing
		// the error, like the failure path of finishLogin.
		PrideUser.clearUserFromSettings(prefs.edit());
		sendAccountChangedBroadcast();
		Utils.showOKDialog(getActivity(), "Login Error", "Facebook login failed.", null);
	}
	
	@Override
	public void onCompleted(JSONObject object, GraphResponse response) {
        try {
			// getString throws if a field is absent from the reply; the catch then only logs, so
			// no login starts and no dialog appears.
			String fbid = object.getString("id");
			String name = object.getString("name");
			String email = object.getString("email");
			facebookLogin(fbid, name, email);
		} catch (Exception e) {
			Log.e(TAG, "Request for Facebook user information failed.");
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.signinButton) {
			boolean isOK = true;
			EditText emailEditText = (EditText)getView().findViewById(R.id.signinEmail);
			String email = emailEditText.getText().toString();
			// An empty email fails both this check and the pattern below, so the same error is set
			// twice; isOK only ever moves from true to false.
			if (email.length() == 0) {
				isOK = false;
				emailEditText.setError(DataVault.translateString("Please provide a valid email address."));
			}
			Pattern pattern = Pattern.compile("^.+@.+\\..+$");
			Matcher matcher = pattern.matcher(email);
			if (!matcher.matches()) {
				isOK = false;
				emailEditText.setError(DataVault.translateString("Please provide a valid email address."));
			}
			EditText passwordEditText = (EditText)getView().findViewById(R.id.signinPassword);
			String password = passwordEditText.getText().toString();
			// No length or content rule is applied to the password, only that it is not empty.
			if (password.length() == 0) {
				passwordEditText.setError(DataVault.translateString("Please fill out the login form entirely."));
				isOK = false;
			}
			// Login starts only when every check passed; otherwise the fields keep their error
			// markers.
			if (isOK)
				login(email, password);
		} else if (v.getId() == R.id.registerButton) {
			boolean isOK = true;
			EditText emailEditText = (EditText)getView().findViewById(R.id.regEmail);
			String email = emailEditText.getText().toString();
			if (email.length() == 0) {
				isOK = false;
				emailEditText.setError(DataVault.translateString("Please provide a valid email address."));
			}
			Pattern pattern = Pattern.compile("^.+@.+\\..+$");
			Matcher matcher = pattern.matcher(email);
			if (!matcher.matches()) {
				isOK = false;
				emailEditText.setError(DataVault.translateString("Please provide a valid email address."));
			}
			EditText passwordEditText = (EditText)getView().findViewById(R.id.regPassword);
			String password = passwordEditText.getText().toString();
			if (password.length() == 0) {
				passwordEditText.setError(DataVault.translateString("Please fill out the registration form entirely."));
				isOK = false;
			}
			
			EditText passwordVerifyEditText = (EditText)getView().findViewById(R.id.regVerify);
			String verify = passwordVerifyEditText.getText().toString();
			if (verify.length() == 0) {
				passwordVerifyEditText.setError(DataVault.translateString("Please fill out the registration form entirely."));
				isOK = false;
			}

			// The mismatch check runs even when a field is empty and overwrites earlier errors,
			// e.g. password "abc" with an empty verify field ends with the mismatch text on both
			// fields.
			if (!verify.equals(password)) {
				passwordEditText.setError(DataVault.translateString("Passwords do not match!"));
				passwordVerifyEditText.setError(DataVault.translateString("Passwords do not match!"));
				isOK = false;
			}

			if (isOK) {
				Log.e(TAG, "Registering...");
				register(email, password);
			}
		}
	}

	/***********************************
	 * register
	 ***********************************/
	private void register(final String email, final String password) {
		// onPreExecute shows a modal progress dialog on the UI thread, doInBackground calls
		// CreateNewAccountTask.call off that thread, and onPostExecute dismisses the dialog and
		// hands the result to finishRegistration.
		AsyncTask<Void, Void, Void> registerTask = new AsyncTask<Void, Void, Void>() {
			PrideUser mResult;
			private ProgressDialog progressDialog;
			CreateNewAccountTask createTask = new CreateNewAccountTask(email, password, Common.APPLICATION_ID, Common.XML_VERSION);
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					mResult = createTask.call();
				} catch (Exception e) {
					Log.e(getClass().getName(), "Error logging", e);
					mResult = null;
				} 
				return null;
			}
			
			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(mContext.getActivity(), DataVault.translateString("Registration"), DataVault.translateString("Attempting to register you..."), true);				
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				finishRegistration(mResult);
			}
		};
		registerTask.execute();
	}
	

	/***********************************
	 * finishRegistration
	 ***********************************/
	private void finishRegistration(PrideUser result) {
		// Three outcomes: a valid user is saved and, after OK, the fragment is popped; null means
		// the call threw; an invalid user carries a server error code, of which only "exists" gets
		// its own message.
		if (result != null && result.valid) {
			result.saveUserToSettings(prefs.edit());
			sendAccountChangedBroadcast();
			Utils.showOKDialog(getActivity(), "Registration Successful", "You are now registered.", this);
		} else {
			if (result == null) {
				PrideUser.clearUserFromSettings(prefs.edit());
				sendAccountChangedBroadcast();
				Utils.showOKDialog(getActivity(), "Registration Error", "Unable to register you... your device may be offline.", null);
			} else {
				PrideUser.clearUserFromSettings(prefs.edit());
				sendAccountChangedBroadcast();
								
				if (result.error.equals("exists"))
					Utils.showOKDialog(getActivity(), "Registration Error", "The email you provided has already been registered. Please log in or try another email address for registration.", null);
				else
					Utils.showOKDialog(getActivity(), "Registration Error", "Registration Error", null);
			}
		}
	}

	/***********************************
	 * login
	 ***********************************/	
	private void login(final String email, final String password) {
		AsyncTask<Void, Void, Void> loginTask = new AsyncTask<Void, Void, Void>() {
			PrideUser mResult;
			String error;
			private ProgressDialog progressDialog;
			LoginTask loginTask = new LoginTask(email, password, Integer.valueOf(Common.APPLICATION_ID), Common.XML_VERSION);

			@Override
			protected Void doInBackground(Void... params) {
				try {
					mResult = loginTask.call();
					// Set whenever call returns, but finishLogin shows it only when the returned
					// user is null or not valid, e.g. a result with valid false yields "Incorrect
					// email/password combination".
					error = "Incorrect email/password combination";
				} catch (Exception e) {
					Log.e(getClass().getName(), "Error logging", e);
					// mResult stays null here, so finishLogin takes its error branch with this
					// offline message.
					error = "Unable to log in... your device may be offline.";
				} 
				return null;
			}

			@Override
			protected void onPreExecute() {
				// Unlike register, the dialog text is translated through the Database singleton
				// rather than DataVault.
				progressDialog = ProgressDialog.show(mContext.getActivity(), mDb.translateString("Login"),
						mDb.translateString("Attempting to log you in..."), true);
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				finishLogin(mResult, error);
			}
		};
		loginTask.execute();
	}
	
	/***********************************
	 * facebookLogin
	 ***********************************/
	private void facebookLogin(final String fbid, final String name, final String email) {
		// Same flow as login, but LoginTask is built from the Facebook id and name in place of a
		// password, and the outcome goes through the same finishLogin.
		AsyncTask<Void, Void, Void> loginTask = new AsyncTask<Void, Void, Void>() {
			PrideUser mResult;
			String error;
			private ProgressDialog progressDialog;
			LoginTask loginTask = new LoginTask(email, fbid, name, Integer.valueOf(Common.APPLICATION_ID), Common.XML_VERSION);

			@Override
			protected Void doInBackground(Void... params) {
				try {
					mResult = loginTask.call();
					error = "Incorrect email/password combination";
				} catch (Exception e) {
					Log.e(getClass().getName(), "Error logging", e);
					error = "Unable to log in... your device may be offline.";
				} 
				return null;
			}

			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(mContext.getActivity(), mDb.translateString("Login"),
						mDb.translateString("Attempting to log you in..."), true);
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				finishLogin(mResult, error);
			}
		};
		loginTask.execute();
	}

	/***********************************
	 * finishlogin
	 ***********************************/
	private void finishLogin(PrideUser result, String error) {
		// Success saves the user and shows a dialog whose OK pops this fragment; any other result
		// clears the stored user and shows the message chosen by the task. MainActivity is told of
		// the account change in both cases.
		if (result != null && result.valid) {
			result.saveUserToSettings(prefs.edit());
			sendAccountChangedBroadcast();
			Utils.showOKDialog(getActivity(), "Login Successful", "You are now signed in.", this);
		} else {
			PrideUser.clearUserFromSettings(prefs.edit());
			sendAccountChangedBroadcast();
			Utils.showOKDialog(getActivity(), "Login Error", error, null);
		}
	}

	/***********************************
	 * okdismissed
	 ***********************************/
	@Override
	public void okDismissed() {
		// Hides the soft keyboard before popBackStackImmediate removes this fragment and returns
		// to the previous screen.
		Utils.hide_keyboard(getActivity());
		getFragmentManager().popBackStackImmediate();
	}
	
	/***********************************
	 * sendAccountChangedBroadcast
	 ***********************************/
	public void sendAccountChangedBroadcast() {
		// Not an Android broadcast: it calls accountChanged directly on the static MainActivity
		// reference, so that activity instance must exist when this runs.
		MainActivity.TheMainActivity.accountChanged();
	}

	/***********************************
	 * onActivityResult
	 ***********************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without this forwarding the Facebook SDK never delivers the login result to onSuccess,
		// onCancel or onError; callbackManager is set in onCreateView, so the view must have been
		// created first.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
