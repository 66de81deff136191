/*
 * Lists blog posts with their blogger's name and an optional thumbnail, and opens a
 * BlogArticleFragment for a tapped post. loadItems only signals the "blogs" data set when
 * DataVault already holds blogs, fetches otherwise, and returns whether a fetch began.
 * refreshItems always fetches. refreshComplete replaces the rows with DataVault's blog list. The
 * city bar, option switch, hero image and list expansion are all turned off.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.Blog;
import com.lorsalix.android.queeryme.data.Blogger;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.BlogArticleFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

public class BlogListAdapter extends MetaAdapter implements PrideListAdapter {

    private final String TAG = "BlogListAdapter";
    private Activity main;

    public BlogListAdapter (Activity activity) {
        super(activity);

        main = activity;
    }

    @Override
    public boolean showCityBar() {
        return false;
    }

    @Override
    public boolean showOption1() {
        return false;
    }

    @Override
    public String getOption1Text() {
        return "";
    }

    @Override
    public void option1Changed(boolean checked) {
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Get object from list
        Object item = getItem(position);

        if (item instanceof Blog) {
            Blog blog = (Blog)item;

            // Reuse the old view if it's not null
            if (view == null) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.list_item_blog, parent, false);
            }

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(blog.getTitle());

            TextView description = (TextView) view.findViewById(R.id.description);
            description.setText(blog.getSummary());

            TextView blogger = (TextView) view.findViewById(R.id.blogger);
            // The blogger is looked up by id for each row; a missing blogger shows "Unknown
            // Blogger".
            Blogger b = DataVault.getBlogger(blog.getBloggerID());
            if (b != null) {
                blogger.setText(b.getName());
            } else {
                blogger.setText("Unknown Blogger");
            }

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            // Blogs with an image show the logo as a placeholder and pass a URL with the blog id
            // and width 200 to ImageDownloader; the rest hide the icon with GONE.
            if (blog.hasImage()) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));
                String imageUrl = "http://www.media-host.example/display/viewimage_story.php?" +
                        "appID=" + Common.APPLICATION_ID +
                        "&id=" + blog.getId() +
                        "&maxwidth=200";
                new ImageDownloader(main, icon, true).execute(imageUrl);
            } else {
                icon.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void itemSelected(int pos) {
        Blog blog = (Blog) getItem(pos);

        // The row is cast straight to Blog; this check covers a null item at that position.
        if (blog != null) {
            // Open the blog article screen
            BlogArticleFragment dialog = new BlogArticleFragment();

            Bundle args = new Bundle();
            args.putInt("blogid", blog.getId());
            args.putString("title", blog.getTitle());

            // Every blog id goes under "blogs" beside the chosen "blogid".
            int[] blogList = DataVault.getBlogIDList();
            args.putIntArray("blogs", blogList);
            dialog.setArguments(args);

            FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
            // addToBackStack(null) lets Back return to this list.
            fm.beginTransaction()
                    .replace(R.id.content_frame, dialog)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

    }

    @Override
    public boolean loadItems(DataVault.DataSetNotifier notifier) {
        // False when blogs are already stored and only the data set is signalled, true when a
        // fetch is started.
        boolean refreshing = true;

        if (DataVault.hasBlogs()) {
            notifier.dataSetChanged("blogs");
            refreshing = false;
        } else {
            DataVault.refreshBlogs(notifier);
        }

        return refreshing;
    }

    @Override
    public void refreshItems(DataVault.DataSetNotifier notifier) {
        // Fetches whether or not blogs are already stored.
        DataVault.refreshBlogs(notifier);
    }

    @Override
    public void refreshComplete() {
        // Create the entries that we're going to display
        clear();
        // All rows are replaced with DataVault's current list, then the change is announced.
        addAll(DataVault.getBlogList());

        notifyDataSetChanged();
    }

    @Override
    public String getListTitle() {
        return "Blog List";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean hasHero() {
        return false;
    }

    @Override
    public void loadHero(ImageView heroImage, int nativeWidth, int nativeHeight) {
    }

    @Override
    public boolean expandList(DataVault.DataSetNotifier notifier, int totalItems) {
        // False because no paging is done.
        return false;
    }
}
