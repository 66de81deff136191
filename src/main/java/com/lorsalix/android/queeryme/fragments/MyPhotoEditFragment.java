/*
 * Edits the caption and status of an already uploaded photo. The caller sets the photo id, caption
 * and status through the setters before showing the fragment. onSaveInstanceState stores these
 * values and onCreate restores them after recreation. onCreateView fills the form, offers status
 * choices based on the current status and starts loading a preview. Done runs EditPhotoTask, which
 * sends the id, the edited caption and the chosen status on a background thread; on success it
 * shows a confirmation whose dismissal pops the back stack, while Cancel pops it at once.
 */
package com.lorsalix.android.queeryme.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.net.YouShootUpdateTask;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.DialogHelper;
import com.lorsalix.android.queeryme.ui.ImageDownloader;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MyPhotoEditFragment extends Fragment implements View.OnClickListener, Utils.OKDialogListener {

    /**
     * Stays -1 until setPhotoID is called or saved state restores a value.
     */
    private int photoID = -1;
    /**
     * Initial caption from the caller; edits stay in captionEdit and are never copied back here,
     * so saved state keeps this initial value.
     */
    private String caption;

    private EditText captionEdit;
    private String status;
    private ImageView photoView = null;
    private Spinner spinner = null;
    private Button cancelButton = null;
    private Button uploadButton = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved values replace what the setters supplied.
        if (savedInstanceState != null) {
            status = savedInstanceState.getString("status");
            photoID = savedInstanceState.getInt("photoID");
            caption = savedInstanceState.getString("caption");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_myphoto_options, container, false);

        photoView = (ImageView) v.findViewById(R.id.image);

        captionEdit = (EditText) v.findViewById(R.id.caption);
        captionEdit.setText(caption);

        TextView tv = (TextView) v.findViewById(R.id.category_label);
        if (tv != null) {
            tv.setText(DataVault.translateString("Status:"));
        }
        spinner = (Spinner) v.findViewById(R.id.category);
        if (spinner != null) {

            // The current status goes first so the spinner starts on it. Pending offers no other
            // choice, Active and Inactive can switch to each other, and any other status leaves
            // the list empty.
            List<String> sl = new ArrayList<String>();
            if (status.equals("Pending")) {
                sl.add("Pending");
            } else if (status.equals("Active")) {
                sl.add("Active");
                sl.add("Inactive");
            } else if (status.equals("Inactive")) {
                sl.add("Inactive");
                sl.add("Active");
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sl);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(dataAdapter);
        }

        uploadButton = (Button) v.findViewById(R.id.upload_button);
        if (uploadButton != null) {
            uploadButton.setText(DataVault.translateString("Done"));
            uploadButton.setOnClickListener(this);
        }
        cancelButton = (Button) v.findViewById(R.id.cancel_button);
        if (cancelButton != null) {
            cancelButton.setText(DataVault.translateString("Cancel"));
            cancelButton.setOnClickListener(this);
        }

        // Preview of the full photo, with its width capped at 600 by the query, loaded into
        // photoView by ImageDownloader each time the view is created.
        String url = "http://www.photos.example/apps/" + Common.XML_VERSION + "/images_myphotofull.php?id=" + photoID + "&maxwidth=600";

        ImageDownloader downloader = new ImageDownloader(this.getActivity(), photoView, false);
        downloader.execute(new String[] { url });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("status", status);
        savedInstanceState.putString("caption", caption);
        savedInstanceState.putInt("photoID", photoID);

    }

    /**
     * Buttons are matched by reference against the fields assigned in onCreateView.
     */
    public void onClick(View v) {
        if (v == cancelButton) {
            Utils.hide_keyboard(getActivity());
            getFragmentManager().popBackStackImmediate();
        } else if (v == uploadButton) {
            new EditPhotoTask().execute();
        }
    }

    public int getPhotoID() {
        return photoID;
    }

    public void setPhotoID(int photoID) {
        this.photoID = photoID;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Passes this fragment as the dialog listener, so okDismissed pops the back stack once the
     * user closes the confirmation.
     */
    private void uploadComplete() {
        Utils.hide_keyboard(getActivity());
        Utils.showOKDialog(getActivity(), DataVault.translateString("Photo Submitted!"), DataVault.translateString("Your changes have been submitted."), this);
    }

    public void okDismissed() {
        getFragmentManager().popBackStackImmediate();
    }

    public class EditPhotoTask extends AsyncTask<Void, Void, Void> {

        /**
         * Field initializers run when onClick constructs the task on the UI thread, so the caption
         * text and selected status are read there and not in the background.
         */
        private YouShootUpdateTask mTask = new YouShootUpdateTask(photoID, captionEdit.getText().toString(), spinner.getSelectedItem().toString());

        private SimpleProgressDialog progress;

        /**
         * Runs the network update off the UI thread; its outcome is read afterwards through
         * getSuccess.
         */
        @Override
        protected Void doInBackground(Void... params) {
            mTask.run();

            return null;
        }

        /**
         * Runs on the UI thread: closes the progress dialog opened in onPreExecute, then shows the
         * confirmation or an error.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();

            if (mTask.getSuccess()) {
                uploadComplete();
            } else {
                DialogHelper.showErrorDialog("Error! Check your internet connection and try again.", MainActivity.TheMainActivity);
            }
        }

        /**
         * Runs before doInBackground, so progress is set by the time onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new SimpleProgressDialog(MainActivity.TheMainActivity);
            progress.show();

        }

    }
}
