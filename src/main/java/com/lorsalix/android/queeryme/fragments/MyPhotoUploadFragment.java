/*
 * Collects a caption and an album choice for a new photo, then uploads it. The caller hands over
 * the bitmap with setBitmap before showing the fragment. Because the fragment is retained,
 * onCreateView can put the same bitmap back into the preview after recreation. The album choices
 * are DataVault's album names. Upload runs UploadPhotoTask, which sends the album, caption and
 * bitmap in the background and, on success, shows a confirmation that pops the back stack when
 * dismissed; Cancel pops it directly.
 */
package com.lorsalix.android.queeryme.fragments;

import android.graphics.Bitmap;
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

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.YouShootAlbum;
import com.lorsalix.android.queeryme.net.YouShootCreateTask;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.DialogHelper;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyPhotoUploadFragment extends Fragment implements View.OnClickListener, Utils.OKDialogListener {

    private ImageView photoView = null;
    private EditText caption;
    private Spinner spinner = null;
    private Button cancelButton = null;
    private Button uploadButton = null;

    /**
     * Photo to upload, set by the caller; while it is null the preview stays empty.
     */
    private Bitmap bm;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A full-size bitmap is too large for the saved state, so the fragment itself, with the
        // bitmap, is kept when its activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_myphoto_options, container, false);

        photoView = (ImageView) v.findViewById(R.id.image);
        // Runs on every view creation, including after recreation, since the retained fragment
        // still holds bm.
        if (bm != null) {
            photoView.setImageBitmap(bm);
        }

        caption = (EditText) v.findViewById(R.id.caption);

        spinner = (Spinner) v.findViewById(R.id.category);
        if (spinner != null) {

            // Entries are album names in list order, so the first album starts out selected.
            List<String> sl = new ArrayList<String>();
            List<YouShootAlbum> l = DataVault.getYouShootAlbumList();
            Iterator<YouShootAlbum> it = l.iterator();
            while (it.hasNext()) {
                YouShootAlbum ys = it.next();
                sl.add(ys.getName());
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sl);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(dataAdapter);
        }

        uploadButton = (Button) v.findViewById(R.id.upload_button);
        if (uploadButton != null) {
            uploadButton.setText(DataVault.translateString("Upload"));
            uploadButton.setOnClickListener(this);
        }
        cancelButton = (Button) v.findViewById(R.id.cancel_button);
        if (cancelButton != null) {
            cancelButton.setText(DataVault.translateString("Cancel"));
            cancelButton.setOnClickListener(this);
        }

        return v;
    }

    public Bitmap getBitmap() {
        return bm;
    }

    public void setBitmap(Bitmap bm) {
        this.bm = bm;
    }

    /**
     * Matched by reference against the buttons found in onCreateView.
     */
    public void onClick(View v) {
        if (v == cancelButton) {
            Utils.hide_keyboard(getActivity());
            getFragmentManager().popBackStackImmediate();
        } else if (v == uploadButton) {
            new UploadPhotoTask().execute();
        }
    }

    /**
     * This fragment is the dialog listener, so okDismissed runs when the confirmation is closed.
     */
    private void uploadComplete() {
        Utils.hide_keyboard(getActivity());
        Utils.showOKDialog(getActivity(), DataVault.translateString("Photo Submitted!"),
                DataVault.translateString("Your photo has been submitted. All photos are approved by our staff before they go live."), this);
    }

    public void okDismissed() {
        getFragmentManager().popBackStackImmediate();
    }

    public class UploadPhotoTask extends AsyncTask<Void, Void, Void> {

        /**
         * Album name, caption and bitmap are captured when the task is built in onClick. An empty
         * album list leaves no item selected, and then no album name is sent.
         */
        private YouShootCreateTask mTask = new YouShootCreateTask(spinner.getSelectedItem() == null ? "" : spinner.getSelectedItem().toString(), caption.getText().toString(), bm);

        private SimpleProgressDialog progress;

        /**
         * Performs the upload off the UI thread; success is read later through getSuccess.
         */
        @Override
        protected Void doInBackground(Void... params) {
            mTask.run();

            return null;
        }

        /**
         * Back on the UI thread, closes the progress dialog from onPreExecute and reports the
         * result.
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
         * Opens the progress dialog before the background work starts, so onPostExecute always has
         * one to dismiss.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new SimpleProgressDialog(MainActivity.TheMainActivity);
            progress.show();

        }

    }
}
