/*
 * Shows one photo of an album, downloaded from a URL built from the album id and the photo index.
 * The caller sets both through setMyAlbum and setMyIndex before the fragment is shown. Both values
 * are saved and restored across recreation so the same URL is built again. When destroyed, the
 * fragment recycles the bitmap it was showing.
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

public class PhotoFragment extends Fragment {

    private ImageView mImageView;
    /**
     * Photo number within the album, sent as photoNUM; it is 0 until set.
     */
    private int mIndex;
    private int mAlbum;
    private final String TAG = "PhotoFragment";

    public void setMyIndex(int i) {
        this.mIndex = i;
    }

    public void setMyAlbum(int i) {
        this.mAlbum = i;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the setter values stand; after recreation the saved values take over.
        if (savedInstanceState != null) {
            this.mAlbum = savedInstanceState.getInt("album");
            this.mIndex = savedInstanceState.getInt("index");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_photo, container, false);
        mImageView = (ImageView) v.findViewById(R.id.image);

        // Built on every view creation, so the image is downloaded again whenever the view is
        // recreated.
        String url = "http://www.gallery.example/display/viewimage_photoalbum_photo.php?appID=" + Common.APPLICATION_ID + "&storyID=" + mAlbum + "&photoNUM=" + mIndex;
        ImageDownloader downloader = new ImageDownloader(getActivity(), mImageView, false);
        downloader.execute(new String[] { url });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys must match those read back in onCreate.
        savedInstanceState.putInt("album", mAlbum);
        savedInstanceState.putInt("index", mIndex);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the shown bitmap so its pixel memory is freed without waiting for collection.
        // There is none when onCreateView never ran or the view shows no downloaded bitmap.
        BitmapDrawable bd = mImageView != null && mImageView.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) mImageView.getDrawable() : null;
        if (bd != null && bd.getBitmap() != null) {
            Bitmap b = bd.getBitmap();
            b.recycle();
        }
    }
}
