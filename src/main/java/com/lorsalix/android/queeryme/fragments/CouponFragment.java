/*
 * Shows one coupon, looked up from DataVault by the "coupon_id" argument, as an image downloaded
 * at the screen's width, and lets the user redeem it with a code. Tapping an unredeemed image
 * opens a dialog with a code field. OK compares the entry with the coupon's redemption code; on a
 * match it records the redemption, reloads the coupon, tints the image and shows the "Redeemed"
 * label. On start, a coupon that requires login prompts a user with ID -1 to log in: OK opens
 * LoginFragment and Cancel leaves this screen.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Coupon;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

/**
 * Fragment for displaying individual coupons.
 * 
 *
 */
public class CouponFragment extends MetaFragment implements View.OnClickListener, 
DialogInterface.OnClickListener, Utils.OKCancelDialogListener {
	protected String TAG = "CouponFragment";
	protected Activity parent;
	/**
	 * Stays -1 when the fragment has no arguments.
	 */
	protected int couponID = -1;
	/**
	 * Display width in pixels, sent to the image service so the coupon image fits the screen.
	 */
	protected int maxwidth;
	protected ImageView imageView;
	protected Coupon theCoupon;
	protected EditText codeEntry;
	protected TextView redeemedText;
	
	/** Fragment constructor. Nothing much to do here...
	 */
	public CouponFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);	
    	parent = getActivity();

    	WindowManager wm = (WindowManager) parent.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	Point size = new Point();
    	display.getSize(size);
    	maxwidth = size.x;

    	// read parameters passed to the fragment
    	Bundle b = getArguments();
    	if (b != null) {
    		couponID = b.getInt("coupon_id");
    		// The title from the arguments is used first and is replaced by the coupon's own name
    		// when that name is non-empty.
    		setTitle(b.getString("title"));
    	} 
    	
    	// get the coupon
    	theCoupon = DataVault.getCoupon(couponID);
    	
    	if (theCoupon!=null && theCoupon.getName()!=null && theCoupon.getName().length()>0) {
    		setTitle(theCoupon.getName());
    	}
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                    Bundle savedInstanceState) {        
        View v = inflater.inflate(R.layout.fragment_coupon, parent, false);
        
        // When no coupon was found, the layout is returned without labels, image or listeners.
        if (theCoupon!=null) {
            redeemedText = (TextView)v.findViewById(R.id.couponRedeemed);
            redeemedText.setText(DataVault.translateString("Redeemed").toUpperCase());
            
            imageView = (ImageView)v.findViewById(R.id.coupon);
            if (imageView!=null) {            
            	// For coupon id 12 on a 1080-pixel-wide screen this requests
            	// ...?id=12&maxwidth=1080.
            	String url = "http://www.listings.example/display/viewimage_coupon.php" +
            			"?id="+theCoupon.getId()+"&maxwidth="+maxwidth;
            	 // launch the image downloader
                ImageDownloader downloader = new ImageDownloader(getActivity(), imageView, true);
                downloader.execute(url);
                imageView.setOnClickListener(this);
                
                // change the color of the image if the coupon has been redeemed
                if (theCoupon.isRedeemed()) {
                    // A dark red filter at alpha 200 of 255 marks an already redeemed coupon.
                    imageView.setColorFilter(Color.argb(200, 100, 0, 0));
                }
                
            }           
            
            // The label is hidden for unredeemed coupons and shown for redeemed ones.
            if (theCoupon.isRedeemed()) {
            	redeemedText.setVisibility(View.VISIBLE);
            } else {
            	redeemedText.setVisibility(View.GONE);            	
            }
            
        }
        
                
        return v;
    }
	
	@Override
	public void onClick(View v) {
		
		// The image listener is set only when a coupon exists, so theCoupon is non-null here; taps
		// on redeemed coupons do nothing.
		if (v==imageView && !theCoupon.isRedeemed()) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			AlertDialog.Builder builder = new AlertDialog.Builder(parent);
			builder.setTitle(DataVault.translateString("Coupon Redemption"));
			
			// Inflated without a parent because the dialog hosts the view.
			View dv = inflater.inflate(R.layout.dialog_coupon_pin, null);
		
			// localize the strings
			TextView tv = (TextView)dv.findViewById(R.id.couponInstructions);
			if (tv!=null) tv.setText(DataVault.translateString("Enter the coupon redemption code below:"));
			
			codeEntry = (EditText)dv.findViewById(R.id.couponPin);
			
			builder.setView(dv);
			
	        builder.setPositiveButton(DataVault.translateString("OK"), this);
	        // A null listener lets Cancel simply dismiss the dialog.
	        builder.setNegativeButton(DataVault.translateString("Cancel"), null);
	        AlertDialog alert = builder.create();
	        alert.show();
		}
	}

	/**
	 * Only the positive button registers this listener, so any call here means OK was pressed.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// was the correct code entered?
		Log.e(TAG,"Check the code");
		// Exact, case-sensitive string comparison with the coupon's stored redemption code.
		if (codeEntry.getText().toString().equals(theCoupon.getRedemptionCode())) {
			DataVault.redeemCoupon(theCoupon.getId());
			// Reloading the coupon makes isRedeemed true, so later image taps are ignored.
			theCoupon = DataVault.getCoupon(theCoupon.getId());
			imageView.setColorFilter(Color.argb(200, 100, 0, 0));             
           redeemedText.setVisibility(View.VISIBLE);
           Utils.showOKDialog(parent, "Coupon Redemption", "The coupon has been redeemed.", null);
		} else {
			// A wrong code leaves the coupon unchanged; the user can tap the image again to retry.
			Utils.showOKDialog(parent, "Coupon Redemption", "That coupon redemption code is invalid. Please try again.", null);
		}
		
	}
	
	@Override 
	public void onStart() {
		super.onStart();
		Log.e(TAG,">>> onStart <<<");
		
		// if the coupon requires the user to be logged in, check that now
		if (theCoupon!=null && theCoupon.requiresLogin() && MainActivity.getUserID()==-1) {
			// A user ID of -1 means nobody is logged in. The check runs on every start, so it is
			// repeated when the user returns from the login screen.
			Utils.showOKCancelDialog(getActivity(), "Login Required", DataVault.translateString("Please log in or register to view coupons."), this);
		}
	}
	
	@Override
	public void okPressed() {
		// go to the login screen
		FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();

        // The main activity's fragment manager swaps the login form into the content frame under
        // the back stack name "form_login".
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("title", DataVault.translateString("My Login"));
        fragment.setArguments(args);
        fm.beginTransaction()
        .replace(R.id.content_frame, fragment)
        .addToBackStack("form_login")
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .commit();
	}

	@Override
	public void cancelPressed() {
		// Declining to log in leaves the coupon screen.
		getFragmentManager().popBackStackImmediate();
	}

}
