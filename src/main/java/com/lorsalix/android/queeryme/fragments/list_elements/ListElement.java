package com.lorsalix.android.queeryme.fragments.list_elements;

import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.fragments.adapters.MetaAdapter;

/**
 * A row of a detail list that builds its own view.
 */
public interface ListElement
{
	View create(MetaAdapter adapter, ViewGroup parent);
}
