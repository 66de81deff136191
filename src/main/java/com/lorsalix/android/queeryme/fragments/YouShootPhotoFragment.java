/*
 * Shows one photo of an album. The album and index set the request that ImageDownloader loads into
 * the image view. They come from setMyAlbum and setMyIndex, or from saved state when the fragment
 * is recreated, and they must be set before onCreateView starts the download. onSaveInstanceState
 * stores both values, so a recreated fragment, which gets no setter calls, asks for the same
 * photo. onDestroy frees the downloaded bitmap.
 */
package com.lorsalix.android.queeryme.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

public class YouShootPhotoFragment extends Fragment {
	private final String TAG = "PhotoFragment";
	
	private ImageView mImageView; 
	private int mIndex;
	/**
	 * Sent as the category id in the request; set by setMyAlbum or restored in onCreate.
	 */
	private int mAlbum;
	
	public void setMyIndex(int index) {
		mIndex = index;
	}
	
	public void setMyAlbum(int album) {
		mAlbum = album;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only a recreated fragment has saved state. A new one keeps the values its setters gave.
		if (savedInstanceState != null) {
			mAlbum = savedInstanceState.getInt("album");
			mIndex = savedInstanceState.getInt("index");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_photo, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		
	    // The request carries the application id, the album as the category, a maximum width of
	    // 600 and the photo number, which is mIndex as given.
	    String uri = "http://www.photoservice.example/display/viewimage_youshoot_photo.php?appID="+Common.APPLICATION_ID+"&v=0&catID="+mAlbum+"&maxwidth=600&&photoNUM="+mIndex;
	    // A new download starts each time the view is created, so a recreated view fetches the
	    // photo again.
	    new ImageDownloader(getActivity(), mImageView, false).execute(uri);
	    
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// These keys must match the ones onCreate reads back.
		savedInstanceState.putInt("album", mAlbum);
		savedInstanceState.putInt("index", mIndex);
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles the bitmap to free its memory, when onCreateView ran and the view shows a
		// downloaded bitmap. The view must not draw it afterwards.
		BitmapDrawable bd = mImageView != null && mImageView.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) mImageView.getDrawable() : null;
		if (bd != null) {
			if (bd.getBitmap() != null) {
				Bitmap bitmap = bd.getBitmap();
				bitmap.recycle();
			}
		}
	}
}
