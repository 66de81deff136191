/*
 * Builds the user's own photo list and handles uploading a new photo. refreshComplete groups the
 * photos DataVault holds into Active, Pending and Inactive sections and adds a header and a
 * gallery for each non-empty group. It always ends the list with an "Upload photo" link. Tapping
 * the link asks the parent fragment to open an image picker. onActivityResult then decodes the
 * chosen or captured image and pushes a MyPhotoUploadFragment onto the back stack. Loading,
 * refreshing and resuming all call DataVault.refreshMyPhotos with the notifier they are given.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.MyPhoto;
import com.lorsalix.android.queeryme.fragments.ListFragment;
import com.lorsalix.android.queeryme.fragments.MyPhotoUploadFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.LinkHandler;
import com.lorsalix.android.queeryme.fragments.list_elements.ListBoldLink;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHeader;
import com.lorsalix.android.queeryme.fragments.list_elements.ListPhotoGallery;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.DialogHelper;

import java.util.List;

public class MyPhotosAdapter extends MetaAdapter implements LinkHandler {

    private final String TAG = "YourPhotosAdapter";
    /**
     * The owning fragment provides the Activity, the image picker (openImageIntent) and
     * outputFileUri, which is read back when the result comes from the camera.
     */
    private ListFragment parent;
    public MyPhotosAdapter(ListFragment f){
    	super(f.getActivity());
    	parent = f;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object o = getItem(position);
		if(o instanceof ListElement){
			ListElement le = (ListElement) o;
			// Each ListElement builds its own row, so convertView is replaced on every call rather
			// than reused; non-ListElement items return convertView unchanged.
			convertView = le.create(this, parent);
		}
		return convertView;
	}
	@Override
	public void itemSelected(int position) {
	}
	@Override
	public boolean loadItems(DataVault.DataSetNotifier fragment) {
		DataVault.refreshMyPhotos(fragment);
		// The upload screen offers the YouShoot albums.
		DataVault.refreshYouShootAlbums(null);
		return true;
	}
	@Override
	public void refreshItems(DataVault.DataSetNotifier fragment) {
		DataVault.refreshMyPhotos(fragment);
	}
	@Override
	public void onResume(DataVault.DataSetNotifier fragment) {
		DataVault.refreshMyPhotos(fragment);
	}
	
	@Override
	public void refreshComplete() {
		// Clearing first keeps repeated refreshes from stacking duplicate sections.
		clear();
		List<MyPhoto> l = DataVault.getMyPhotoList("Active");
		if(l.size()>0){
			ListHeader header = new ListHeader();
			header.headerTitle = "Active";
			add(header);
			ListPhotoGallery gallery = new ListPhotoGallery();
			gallery.photoList = l;
			add(gallery);
		}
		l = DataVault.getMyPhotoList("Pending");
		if(l.size()>0){
			ListHeader header = new ListHeader();
			header.headerTitle = "Pending";
			add(header);
			ListPhotoGallery gallery = new ListPhotoGallery();
			gallery.photoList = l;
			add(gallery);
		}
		l = DataVault.getMyPhotoList("Inactive");
		if(l.size()>0){
			ListHeader header = new ListHeader();
			header.headerTitle = "Inactive";
			add(header);
			ListPhotoGallery gallery = new ListPhotoGallery();
			gallery.photoList = l;
			add(gallery);
		}
		// Added even when all three groups are empty, in which case this link is the only row.
		ListBoldLink ll = new ListBoldLink();
		ll.text = DataVault.translateString("Upload photo");
		// Setting the handler to this adapter routes a tap on the link to linkSelected.
		ll.handler = this;
		add(ll);
		notifyDataSetChanged();
	}
	@Override
	public boolean isRefreshable() {
		return true;
	}

	@Override
	public void linkSelected(Object o) {
		parent.openImageIntent();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Uri selectedImageUri = null;
		if (resultCode == Activity.RESULT_OK) {
		    // Only request code 1 is handled; any other code, or a result that is not RESULT_OK,
		    // leaves the screen unchanged.
		    if (requestCode == 1) {
		    	final boolean isCamera;
		        // A null intent is taken as a camera result, a non-null intent with no action as a
		        // gallery pick, and otherwise the action decides. For example, a gallery intent
		        // carrying a content Uri and no action sets isCamera to false and uses
		        // data.getData().
		        if(data == null)
		            isCamera = true;
		        else {
		            final String action = data.getAction();
		            if(action == null)
		                isCamera = false;
		            else
		                isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
		        }
		        Log.e(TAG, "They selected or took a photo.");
		        if(isCamera) selectedImageUri = parent.outputFileUri;
		        else if(data!= null) selectedImageUri = data.getData();
		        try {
					// Any failure here, including a null or unreadable Uri, falls into the catch
					// block, which logs the Uri and shows an error dialog instead of opening the
					// upload screen.
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(parent.getActivity().getContentResolver(), selectedImageUri);
					MyPhotoUploadFragment fragment = new MyPhotoUploadFragment();
					fragment.setBitmap(bitmap);
					Bundle b = new Bundle();
					b.putString("title", "Upload Photo");
					fragment.setArguments(b);
					FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
					// Replaces the main content frame and records the change on the back stack, so
					// Back returns to this list.
					fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
					
				} catch (Exception e) {
					Log.e(TAG, "Could not open the photo " + selectedImageUri, e);
					DialogHelper.showErrorDialog("Error! That photo could not be opened.", MainActivity.TheMainActivity);
				}
		    }
		}
	}

}
