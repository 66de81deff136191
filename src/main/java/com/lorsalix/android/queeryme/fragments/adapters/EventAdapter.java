/*
 * Builds the detail screen for a single event as a list of row elements. The event is looked up
 * once in the constructor. loadItems fetches nothing: it tells the notifier at once, and
 * refreshComplete then rebuilds the rows in a fixed order: title, dates, business or address,
 * presenters, website, tickets, forms and description. Presenter and form rows name this adapter
 * as their handler, so tapping one comes back to linkSelected. linkSelected swaps the main content
 * frame for the matching fragment and pushes it on the back stack, so Back returns to this event.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.ConferencePresenter;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Event;
import com.lorsalix.android.queeryme.data.Form;
import com.lorsalix.android.queeryme.fragments.FormFragment;
import com.lorsalix.android.queeryme.fragments.PresenterFragment;
import com.lorsalix.android.queeryme.fragments.list_elements.LinkHandler;
import com.lorsalix.android.queeryme.fragments.list_elements.ListAddress;
import com.lorsalix.android.queeryme.fragments.list_elements.ListBeginEnd;
import com.lorsalix.android.queeryme.fragments.list_elements.ListBiz;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;
import com.lorsalix.android.queeryme.fragments.list_elements.ListHTML;
import com.lorsalix.android.queeryme.fragments.list_elements.ListLink;
import com.lorsalix.android.queeryme.fragments.list_elements.ListTickets;
import com.lorsalix.android.queeryme.fragments.list_elements.ListTitle;
import com.lorsalix.android.queeryme.fragments.list_elements.ListWebsite;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventAdapter extends MetaAdapter implements LinkHandler {

    private final String TAG = "EventAdapter";

    private Activity main;
    /**
     * Set once from eventID. refreshComplete reads it with no null check, so the id must resolve
     * in DataVault before the list is built.
     */
    private Event event;

    public EventAdapter(Activity a, int eventID) {
        super(a);
        main = a;

        event = DataVault.getEvent(eventID);
    }

    /**
     * Each ListElement builds a new view through create, so convertView is never reused. An item
     * that is not a ListElement returns convertView unchanged.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        Object o = getItem(position);
        if (o instanceof ListElement) {
            ListElement le = (ListElement) o;
            v = le.create(this, parent);
        }

        return v;
    }

    /**
     * The event is already held, so the notifier is signalled straight away with the key "event".
     * The false result tells the caller that no fetch was started.
     */
    @Override
    public boolean loadItems(DataVault.DataSetNotifier nf) {
        nf.dataSetChanged("event");
        return false;
    }

    @Override
    public void refreshItems(DataVault.DataSetNotifier nf) {
    }

    @Override
    public void refreshComplete() {
        clear();

        ListTitle tb = new ListTitle();
        tb.title = event.getTitle();
        DateTimeFormatter sdf = DateTimeFormat.forPattern("MMMM d");
        String s = "";
        // Different days of the year give a range, e.g. June 3 and June 5 print as "June 3 thru
        // June 5" with the middle word translated. The same day prints only "June 3".
        if (event.getStartDate().getDayOfYear() != event.getEndDate().getDayOfYear())
            s = sdf.print(event.getStartDate()) + " " + DataVault.translateString("thru") + " " + sdf.print(event.getEndDate());
        else
            s = sdf.print(event.getStartDate());
        tb.subtitle = s;
        tb.desc = event.getSynopsis();
        if (event.hasPhoto()) {
            // The image URL is derived from the event id. A null imageURL stands for no photo.
            tb.imageURL = "http://www.pictures.example/display/viewimage_event.php?id=" + event.getId();
        } else
            tb.imageURL = null;
        add(tb);

        ListBeginEnd ldt = new ListBeginEnd();
        ldt.start = event.getStartDate();
        ldt.end = event.getEndDate();
        ldt.title = event.getTitle();
        ldt.desc = event.getSynopsis();
        add(ldt);

        // A nonzero business id takes priority over the location. If the business lookup then
        // returns null, neither a business row nor an address row is added.
        if (event.getBusinessID() != 0) {
            Business b = DataVault.getBusiness(event.getBusinessID());
            if (b != null) {
                ListBiz lb = new ListBiz();
                lb.name = b.getName();
                lb.bizID = b.getId();
                add(lb);
            }
        } else if (event.getLocation().length() != 0 && !event.getLocation().equals("null")) {
            ListAddress la = new ListAddress();
            la.name = event.getTitle();
            la.address = event.getLocation();

            add(la);
        }

        List<ConferencePresenter> presenters = DataVault.getEventPresenters(event.getId());
        // Each presenter becomes its own link row labelled "Presenter:". linkRecord holds the
        // presenter object, so linkSelected can pick the target screen by its class.
        if (presenters.size() > 0) {
            for (ConferencePresenter p : presenters) {
                ListLink ll = new ListLink();
                ll.label = DataVault.translateString("Presenter") + ":";
                ll.text = p.getFirstName() + " " + p.getLastName();
                ll.linkRecord = p;
                ll.handler = this;
                add(ll);
            }
        }

        // The website and ticket rows appear only for URLs that are non-null and non-empty.
        if (event.getEventURL() != null && event.getEventURL().length() > 0) {
            ListWebsite lw = new ListWebsite();
            lw.url = event.getEventURL();
            lw.text = DataVault.translateString("Visit Website");

            add(lw);
        }
        if (event.getTicketURL() != null && event.getTicketURL().length() > 0) {
            ListTickets lw = new ListTickets();
            lw.url = event.getTicketURL();
            lw.text = DataVault.translateString("Buy Tickets");

            add(lw);
        }

        List<Integer> l = event.getForms();
        if ( l != null ) {
            // Form ids that DataVault cannot resolve are skipped silently. Form links carry only
            // link text and no label.
            for (int fid : event.getForms()) {
                Form f = DataVault.getForm(fid);
                if (f != null) {
                    ListLink ll = new ListLink();
                    ll.text = f.getLinkToText();
                    ll.linkRecord = f;
                    ll.handler = this;

                    add(ll);
                }
            }
        }

        // The description is shown as HTML unless it is empty or the literal text "null".
        if (event.getDescription().length() > 0 && !event.getDescription().equals("null")) {
            ListHTML lh = new ListHTML();
            lh.text = event.getDescription();

            add(lh);
        }

        // Observers are notified once, after the whole list has been rebuilt.
        notifyDataSetChanged();
    }

    public boolean isRefreshable() { return false; }

    public void itemSelected(int position) {
    }

    @Override
    public void linkSelected(Object o) {
        // The fragment is chosen by the runtime type of the record. A form passes its title, plus
        // its id as a string under "menuvar1". A presenter passes its id as an int. Any other type
        // does nothing. The two back stack names differ by target.
        if (o instanceof Form) {
            Form f = (Form)o;
            FormFragment fragment = new FormFragment();
            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            Bundle b = new Bundle();
            b.putString("title", f.getTitle());
            b.putString("menuvar1", "" + f.getId());
            fragment.setArguments(b);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_form").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        } else if (o instanceof ConferencePresenter) {
            Log.e(TAG, "Conference presenter selected.");
            ConferencePresenter cp = (ConferencePresenter)o;
            PresenterFragment fragment = new PresenterFragment();
            FragmentManager fragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            Bundle b = new Bundle();
            b.putInt("presenter_id", cp.getId());
            fragment.setArguments(b);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("menu_pres").
                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
