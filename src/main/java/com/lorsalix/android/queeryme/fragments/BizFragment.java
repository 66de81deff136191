/*
 * Shows the details of one business, chosen by the "biz_id" argument. onCreate resolves the
 * Business from DataVault and sets it as the title when no title is set yet. onCreateView fills
 * each row from that object, hiding rows whose value is empty or the literal text "null" and
 * registering click handling only on the rows left visible. onClick dispatches on the clicked
 * row's id to open the website, email, map or phone app, or to show a larger photo.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.ui.ImageDownloader;
import com.lorsalix.android.queeryme.ui.ImageZoomDialog;
import com.lorsalix.android.queeryme.ui.UIUtils;

/**
 * Display a single business entry.
 * 
 */
public class BizFragment extends MetaFragment implements View.OnClickListener
{
	protected String TAG = "BizFragment";
    /**
     * Activity kept as the context for the launchers and the zoom dialog in onClick.
     */
    protected Activity mParent;
    protected BizFragment mContext = this;

    private Database mDb;
    
    /**
     * Stays -1 when the fragment has no arguments; Bundle.getInt gives 0 if "biz_id" is missing.
     */
    private int bizId = -1;
    Business biz;
    
    @Override
    public void 
    onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        mParent = getActivity();

        mDb = Database.getSingleton(getActivity().getApplicationContext());

        Bundle b = getArguments();
        if (b != null)
        {
        	bizId = getArguments().getInt("biz_id");
        }
        
        // Loaded once here and shared by onCreateView and onClick.
        biz = DataVault.getBusiness(bizId);
        
        if (mMetaTitle == null)
        	setTitle(biz.getName());
    }

    @Override
    public View 
    onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
    	View v = inflater.inflate(R.layout.fragment_biz, parent, false);
    
    	TextView tv = (TextView)v.findViewById(R.id.bizName);
    	if (tv != null)
    		tv.setText(biz.getName());

    	TextView text = (TextView)v.findViewById(R.id.bizSummary);
    	if (text != null)
    	{
    		// A literal "null" string is treated like an empty summary.
    		if (biz.getSummary().length() == 0 || biz.getSummary().equals("null"))
    			text.setText("");
    		else
    			text.setText(biz.getSummary());
    	}
    	
    	text = (TextView)v.findViewById(R.id.bizPhone);
    	LinearLayout line = (LinearLayout)v.findViewById(R.id.bizPhoneLine);
    	if (text != null)
    	{
    		if (biz.getPhone().length() == 0 || biz.getPhone().equals("null"))
    		{
    			// The whole row, icon and text together, is hidden when there is no phone number.
    			line.setVisibility(View.GONE);
    		}
    		else
    		{
    			text.setText(biz.getPhone());
    			// Rows are clickable only when shown, so onClick never acts on an empty value.
    			line.setOnClickListener(this);
    		}
    	}

    	// Skips empty or "null" parts, e.g. "12 Main St", "", "Springfield", "IL", "62701" gives
    	// "12 Main St\nSpringfield IL 62701".
    	String address = "";
    	if (biz.getAddress1().length() != 0 && !biz.getAddress1().equals("null"))
    		address += biz.getAddress1() + "\n";
    	if (biz.getAddress2().length() != 0 && !biz.getAddress2().equals("null"))
    		address += biz.getAddress2() + "\n";
    	if (biz.getCity().length() != 0 && !biz.getCity().equals("null"))
    		address += biz.getCity() + " ";
    	if (biz.getRegion().length() != 0 && !biz.getRegion().equals("null"))
    		address += biz.getRegion() + " ";
    	if (biz.getZip().length() != 0 && !biz.getZip().equals("null"))
    		address += biz.getZip();
    	
    	text = (TextView)v.findViewById(R.id.bizAddress);
    	line = (LinearLayout)v.findViewById(R.id.bizAddressLine);
    	if (text != null)
    	{
    		if (address.length() == 0)
    		{
    			line.setVisibility(View.GONE);
    		}
    		else
    		{
    			text.setText(address);
    			line.setOnClickListener(this);
    		}
    	}

    	text = (TextView)v.findViewById(R.id.bizEmail);
    	line = (LinearLayout)v.findViewById(R.id.bizEmailLine);
    	if (text != null)
    	{
    		if (biz.getEmail().length() == 0 || biz.getEmail().equals("null"))
    			line.setVisibility(View.GONE);
    		else
    		{
    			text.setText(biz.getEmail());
    			line.setOnClickListener(this);
    		}
    	}


    	text = (TextView)v.findViewById(R.id.bizVisitText);
    	line = (LinearLayout)v.findViewById(R.id.bizWebLine);
    	if (text != null)
    	{
    		if (biz.getWebsite().length() == 0 || biz.getWebsite().equals("null"))
    			line.setVisibility(View.GONE);
    		else
    		{
    			// The row shows a translated label rather than the URL; the URL is used only on
    			// click.
    			text.setText(mDb.translateString("Visit Website"));
    			line.setOnClickListener(this);
    		}
    	}
    	
    	LinearLayout descLine = (LinearLayout)v.findViewById(R.id.bizDescLine);
    	WebView wv = (WebView)v.findViewById(R.id.bizDesc);
    	if (wv != null)
    	{
    		if (biz.getDescription().length() == 0 || biz.getDescription().equals("null"))
    			descLine.setVisibility(View.GONE);
    		else
    		{
    			// The description is HTML, so it goes through the web view rather than a TextView.
    			String s = Utils.prepWebViewHTML(biz.getDescription());
    			wv.loadData(s, "text/html", "UTF-8");
    		}
    	}
    	
    	ImageView iv = (ImageView)v.findViewById(R.id.bizIcon);
    	if (iv != null){    		
    		if (biz.hasPhoto() == false)
    		{
    			iv.setVisibility(View.GONE);
    		}
    		else
    		{
    			// The photo is fetched only when the business has one, at a width of at most 200
    			// pixels for the inline icon.
    			String url = "http://www.listings.example/display/viewimage_business.php?businessID=" + bizId + "&maxwidth=200&applicationID=" + Common.APPLICATION_ID;
    			new ImageDownloader(getActivity(), iv, true).execute(url);
    			iv.setOnClickListener(this);
    		}
    	}
    	
    	return v;
    }
    
	@Override
	public void onClick(View v) 
	{

		if (v.getId() == R.id.bizWebLine)
		{
			UIUtils.launchURL(mParent, biz.getWebsite());
		}
		else if (v.getId() == R.id.bizEmailLine)
		{
			UIUtils.launchEmail(mParent, biz.getEmail());
		}
		else if (v.getId() == R.id.bizAddressLine)
		{
			// Latitude and longitude are passed as strings alongside the full location text.
			UIUtils.launchMap(mParent, biz.getFullLocation(), "" + biz.getLatitude(), "" + biz.getLongitude());
		}
		else if (v.getId() == R.id.bizPhoneLine)
		{
			UIUtils.launchPhone(mParent, biz.getPhone());
		}
		else if (v.getId() == R.id.bizIcon)
		{
			ImageZoomDialog dialog = new ImageZoomDialog(mParent);
			// The zoom dialog asks for a larger version, bounded to 640 by 640.
			String url = "http://www.listings.example/display/viewimage_business.php?businessID=" + bizId + "&maxwidth=640&maxheight=640&applicationID=" + Common.APPLICATION_ID;
			dialog.setImageURL(url);
			dialog.show();
		}
	}

	@Override
	public void
	onResume()
	{
		super.onResume();
		track("Business Display");
	}
}
