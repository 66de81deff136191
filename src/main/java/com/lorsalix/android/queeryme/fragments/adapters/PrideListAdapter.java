package com.lorsalix.android.queeryme.fragments.adapters;

import android.content.Intent;

import com.lorsalix.android.queeryme.data.DataVault;

/**
 * Hooks a list fragment calls on its adapter. They decide which bars and buttons to show, load,
 * refresh and extend the data, and receive selections and activity results. Load and refresh calls
 * take the notifier that is told when the data set is ready.
 */
public interface PrideListAdapter {
	//True to show the city bar
	public boolean showCityBar();
	//True to show the option1 bar
	public boolean showOption1();
	//Text for the option1 toggle
	public String getOption1Text();
	//Called when option 1 is toggled
	public void option1Changed(boolean option1Selected);
	//Called when a list item is selected
	public void itemSelected(int position);
	//Called when a list button is pressed
	public void buttonClicked(String name);
	//Called when the list needs to load its data
	public boolean loadItems(DataVault.DataSetNotifier fragment);
	//Called to refresh list's data
	public void refreshItems(DataVault.DataSetNotifier fragment);
	//When the fragment is resumed....
	public void onResume(DataVault.DataSetNotifier fragment);
	//After the list is refreshed
	public void refreshComplete();
	//Called to load more items starting at the given position
	public boolean expandList(DataVault.DataSetNotifier fragment, int start);

	//True to show the named button in the button bar
	public boolean showButton(String name);
	//Called from onActivityResult
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	
	//List title
	public String getListTitle();
	//Whether or not the list can be refreshed
	public boolean isRefreshable();

}
