/*
 * Pages left and right through a list of hotels in a ViewPager. onCreate reads "hotel_id" and an
 * optional "hotel_list"; with no list, the pager holds just that one hotel. The list goes to
 * HotelSlideAdapter with the child fragment manager. onCreateView opens the pager on the start
 * hotel's position. Selecting a page sets the action bar title from the adapter, and the first
 * resume ever shows a one-time swipe hint, remembered in the default shared preferences.
 */
package com.lorsalix.android.queeryme.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.fragments.adapters.HotelSlideAdapter;
import com.lorsalix.android.queeryme.screens.MainActivity;

public class HotelFragment extends MetaFragment implements ViewPager.OnPageChangeListener {
	
	
    private ViewPager mPager;
    private int startID=0;
    private HotelSlideAdapter adapter;
    private int[] hotelList; 

    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle args=getArguments();
        // Arguments must be present here; a missing "hotel_id" yields 0.
        startID=args.getInt("hotel_id");
        
        if (getArguments().containsKey("hotel_list"))
        	hotelList=getArguments().getIntArray("hotel_list");
        else{
        	hotelList=new int[1];
        	hotelList[0]=startID;
        }
        
        // Uses the child fragment manager because the page fragments live inside this fragment.
        adapter=new HotelSlideAdapter(hotelList,getChildFragmentManager());
        
     }
    
public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) {   
          
    ViewGroup v = (ViewGroup) inflater.inflate(
            R.layout.fragment_paged, container, false);


    mPager = (ViewPager) v.findViewById(R.id.pager);
    mPager.setAdapter(adapter);
    mPager.setOnPageChangeListener(this);
    
    
    // A linear search finds the start hotel's index: for the list {5, 9, 12} and startID 9 the
    // pager opens at position 1, and an ID that is not in the list leaves position 0.
    int i=0;
    int lastPosition=0;
    for (int id:hotelList){
    	if (id==startID){
    		lastPosition=i;
    		break;
    	}
    	i++;
    }
    
    mPager.setCurrentItem(lastPosition);

    return v;
    
    }

    public void onResume(){
    	super.onResume();
    	track("Hotel Page");
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.TheMainActivity);
        // Only the key's presence matters, so the hint shows once per install; the stored value 1
        // is never read.
        if (!prefs.contains("swipe_hint")){
        	Utils.showOKDialog(MainActivity.TheMainActivity, "Hint", "You can swipe left and right to flip through additional information in this view.", null);
        	SharedPreferences.Editor e=prefs.edit();
        	e.putInt("swipe_hint", 1);
        	e.commit();
        }
    }
    @Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// The adapter supplies the title for the newly selected position.
		getActivity().getActionBar().setTitle(adapter.getScreenTitle(pos));    		
	}

}
