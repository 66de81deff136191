/*
 * Builds an input form from the database rows of the form chosen by the "menuvar1" argument and
 * posts the answers in the background. onCreateView adds a label and one input per element,
 * keeping mIds and mInputs in step by index. onClick reads each input back by its view type into a
 * list of values. SendTask posts that list and, on success, swaps the fields for the confirmation
 * text. Login is checked on resume and again before sending.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Form;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.net.PostTask;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.DialogHelper;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A form: one input per element, sent to the server; the confirmation replaces the form once sent.
 * A form that needs a login opens the login screen first when no one is signed in.
 */
public class FormFragment extends MetaFragment implements View.OnClickListener {
	private final String TAG = "FormFragment";
	private Database mDb;
	private Form mForm;
	/**
	 * True once showLogin has run. onResume opens the login screen only while this is false, so
	 * returning from it shows the form again, but onClick still checks login on its own.
	 */
	private boolean mLoginShown = false;
	/**
	 * Element ids and input views share indices: entry i of mIds is the element behind entry i of
	 * mInputs.
	 */
	private List<Integer> mIds = new ArrayList<Integer>();
	private List<View> mInputs = new ArrayList<View>();
	private LinearLayout mFields;
	private TextView mInstructions;
	private Button mSend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDb = Database.getSingleton(getActivity().getApplicationContext());
		mForm = DataVault.getForm(Integer.parseInt(getArguments().getString("menuvar1")));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_form, parent, false);
		Activity ctx = getActivity();
		((TextView)v.findViewById(R.id.formTitle)).setText(mForm.getTitle());
		mInstructions = (TextView)v.findViewById(R.id.formInstructions);
		mInstructions.setText(mForm.getInstructions());
		mFields = (LinearLayout)v.findViewById(R.id.formFields);
		mSend = (Button)v.findViewById(R.id.sendButton);
		mSend.setText(mDb.translateString("Send"));
		mSend.setOnClickListener(this);
		// Clearing both lists keeps them matching the views built below when the view is created
		// again, such as on return from the back stack.
		mIds.clear();
		mInputs.clear();

		Cursor c = mDb.mDb.rawQuery("SELECT id, instructions, type FROM FormElements WHERE form_id=? ORDER BY display_order",
				new String[] { "" + mForm.getId() });
		while (c.moveToNext()) {
			int id = c.getInt(0);
			String hint = Utils.escapeEdgeHTML(c.getString(1));
			String type = Utils.cleanupTextField(c.getString(2));
			TextView label = new TextView(ctx, null, 0, R.style.detail_label);
			label.setPadding(0, 32, 0, 0);
			label.setText(Utils.escapeEdgeHTML(mDb.translateFormElement(ctx, id).get("name")));
			mFields.addView(label);

			View input;
			Cursor o = mDb.mDb.rawQuery("SELECT id, name FROM FormElementOptions WHERE element_id=? ORDER BY id", new String[] { "" + id });
			// An element with option rows becomes a spinner whatever its type. The type only
			// chooses among checkbox, image picker and text field.
			if (o.getCount() > 0) {
				int[] optionIds = new int[o.getCount()];
				List<String> names = new ArrayList<String>();
				while (o.moveToNext()) {
					// Cursor positions run from 0 to count-1, so each option id sits at the same
					// index as its name in the spinner. The id array is kept in the spinner's tag
					// for onClick.
					optionIds[o.getPosition()] = o.getInt(0);
					names.add(Utils.escapeEdgeHTML(o.getString(1)));
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, names);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				input = new Spinner(ctx);
				((Spinner)input).setAdapter(adapter);
				input.setTag(optionIds);
			} else if (type.equals("checkbox")) {
				input = new CheckBox(ctx);
				((CheckBox)input).setText(hint);
			} else if (type.equals("image")) {
				// The input's future index in mInputs is used as the picker's request code, so
				// onActivityResult can find the ImageView to fill. For example, the third input
				// asks with code 2.
				final int index = mInputs.size();
				Button pick = new Button(ctx);
				pick.setText(mDb.translateString("Choose photo"));
				pick.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View b) {
						startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), index);
					}
				});
				mFields.addView(pick);
				input = new ImageView(ctx);
				((ImageView)input).setAdjustViewBounds(true);
				((ImageView)input).setMaxHeight(600);
			} else {
				input = new EditText(ctx);
				((EditText)input).setHint(hint);
				// The element type is kept in the tag and handed to the FormValue that onClick
				// builds from this field.
				input.setTag(type);
			}
			o.close();
			mFields.addView(input);
			mIds.add(id);
			mInputs.add(input);
		}
		c.close();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		track("Form");
		if (!mLoginShown && loginNeeded())
			showLogin();
	}

	private boolean loginNeeded() {
		// A user id of -1 is taken to mean that no one is signed in.
		return mForm.requiresLogin() && MainActivity.getUserID() == -1;
	}

	private void showLogin() {
		mLoginShown = true;
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();
		args.putString("title", mDb.translateString("My Login"));
		fragment.setArguments(args);
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("login")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and request codes beyond the number of inputs are ignored.
		if (resultCode != Activity.RESULT_OK || requestCode >= mInputs.size())
			return;
		try {
			Bitmap b = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
			ImageView iv = (ImageView)mInputs.get(requestCode);
			iv.setImageBitmap(b);
			// The bitmap is also kept as the tag, which onClick reads to send the picture. An
			// image input with no pick keeps a null tag and is left out of the answers.
			iv.setTag(b);
		} catch (Exception e) {
			Log.e(TAG, "Could not read the picked image", e);
		}
	}

	@Override
	public void onClick(View v) {
		if (loginNeeded()) {
			showLogin();
			return;
		}
		List<FormValue> values = new ArrayList<FormValue>();
		for (int i = 0; i < mInputs.size(); i++) {
			View in = mInputs.get(i);
			int id = mIds.get(i);
			// The selected position indexes the option id array from the tag, so the option's
			// database id is sent rather than its text.
			if (in instanceof Spinner)
				values.add(new FormValue(id, ((int[])in.getTag())[((Spinner)in).getSelectedItemPosition()]));
			else if (in instanceof CheckBox)
				values.add(new FormValue(id, ((CheckBox)in).isChecked() ? 1 : 0));
			else if (in instanceof ImageView) {
				if (in.getTag() != null)
					values.add(new FormValue(id, (Bitmap)in.getTag()));
			} else
				values.add(new FormValue(id, ((EditText)in).getText().toString(), (String)in.getTag()));
		}
		Utils.hide_keyboard(getActivity());
		new SendTask(values).execute();
	}

	/**
	 * Posts the answers as element_<id>=value; a picked image goes as base64 JPEG.
	 */
	private class SendTask extends AsyncTask<Void, Void, Boolean> {
		private List<FormValue> mValues;
		private SimpleProgressDialog mProgress;

		SendTask(List<FormValue> values) {
			mValues = values;
		}

		@Override
		protected void onPreExecute() {
			mProgress = new SimpleProgressDialog(getActivity());
			mProgress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// params returns a flat list of alternating names and values, starting with the form
			// id and the user id.
			PostTask send = new PostTask("formsubmit.php") {
				@Override
				protected String[] params() {
					List<String> form = new ArrayList<String>(Arrays.asList("formID", "" + mForm.getId(), "userID", "" + MainActivity.getUserID()));
					for (FormValue f : mValues) {
						form.add("element_" + f.elementID);
						// Each value is sent as text according to its FormValue type: "int" as its
						// number, "image" through jpeg, and anything else as the response text.
						form.add(f.type.equals("int") ? "" + f.responseInteger : f.type.equals("image") ? jpeg(f.responseImage) : f.responseText);
					}
					return form.toArray(new String[form.size()]);
				}
			};
			// run is called directly on the background thread, so the post has finished before
			// getSuccess is read.
			send.run();
			return send.getSuccess();
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			mProgress.dismiss();
			if (sent) {
				// On success the inputs and the send button are removed, and the instructions
				// field shows the confirmation, leaving nothing to send again.
				mFields.removeAllViews();
				mSend.setVisibility(View.GONE);
				mInstructions.setText(mForm.getConfirmation());
			} else {
				DialogHelper.showErrorDialog(mDb.translateString("Your answers could not be sent. Please try again."), getActivity());
			}
		}
	}
}
