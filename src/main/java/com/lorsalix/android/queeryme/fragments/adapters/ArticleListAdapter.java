/*
 * Lists news articles for one channel, using a large image row for hero articles and a headline
 * row for the rest. loadItems, refreshItems and expandList each ask DataVault to fetch articles
 * for the current city and this channel, passing the notifier along. refreshComplete then replaces
 * the rows with DataVault's stored article list. onResume reloads when rows are shown but
 * DataVault reports no stored articles. Selecting a row opens an ArticleFragment in the main
 * content frame with the chosen id, its title and the full article id list.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.lorsalix.android.queeryme.data.Article;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.ArticleFragment;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.ui.ImageDownloader;

import java.text.SimpleDateFormat;

public class ArticleListAdapter extends MetaAdapter implements PrideListAdapter {
    private final String TAG = "NewsListAdapter";

    private Activity main;
    /**
     * Fixed at construction and passed with the city code on every DataVault article fetch.
     */
    private int channel = 0;
    private Article hero = null;

    public ArticleListAdapter(Activity activity, int channel) {
        super(activity);
        main = activity;
        this.channel = channel;
    }

    @Override
    public boolean showCityBar() {
        return true;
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
    public View getView(int pos, View view, ViewGroup parent) {
        Object item = getItem(pos);
        // Items that are not Articles fall through, and the recycled view is returned as given.
        if (item instanceof Article) {
            Article article = (Article) item;

            if (article.isHero()) {
                // A new view is inflated for every row, so a recycled headline view is never
                // reused for a hero row, or the reverse.
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_hero, parent, false);
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                // The icon starts transparent and is then handed to ImageDownloader with the hero
                // image URL.
                icon.setImageResource(android.R.color.transparent);

                String imageUrl;
                // Orientation only chooses between two image endpoints; the article id is appended
                // the same way in both.
                if (main.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    imageUrl = "http://www.media-host.example/display/viewimage_story_A1.php?id=" + article.getId();
                } else {
                    imageUrl = "http://www.media-host.example/display/viewimage_story_M1.php?id=" + article.getId();
                }
                new ImageDownloader(main, icon, true).execute(imageUrl);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_headline, parent, false);

                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(article.getTitle());

                TextView description = (TextView) view.findViewById(R.id.description);
                description.setText(article.getSummary());

                TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
                // Formats the publish date as abbreviated month, two-digit day and four-digit
                // year, using the default locale.
                SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
                subtitle.setText(format.format(article.getPubDate()));

                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                // Articles with an image show the logo drawable as a placeholder and start a
                // download limited to maxwidth 200; the rest use GONE so the text takes the icon's
                // space.
                if (article.hasImage()) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageDrawable(main.getResources().getDrawable(R.drawable.logo));
                    String imageUrl = "http://www.media-host.example/display/viewimage_story.php?" +
                            "appID=" + Common.APPLICATION_ID +
                            "&id=" + article.getId() +
                            "&maxwidth=200";
                    new ImageDownloader(main, icon, true).execute(imageUrl);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    @Override
    public void itemSelected(int pos) {
        Article article = (Article) getItem(pos);

        // Rows are cast straight to Article; this check covers a null item at that position.
        if (article != null) {
            // Open the article screen
            ArticleFragment dialog = new ArticleFragment();

            Bundle args = new Bundle();
            args.putInt("storyid", article.getId());
            args.putString("title", article.getTitle());

            // The whole id list goes under "stories" beside the chosen "storyid", taken from
            // DataVault at the moment of the tap.
            int[] articleList = DataVault.getArticleIDList();
            args.putIntArray("stories", articleList);
            dialog.setArguments(args);

            // Uses the static main activity's fragment manager; addToBackStack(null) lets Back
            // return to this list.
            FragmentManager supportFragmentManager = MainActivity.TheMainActivity.getSupportFragmentManager();
            supportFragmentManager.beginTransaction()
                    .replace(R.id.content_frame, dialog)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();

        }
    }

    @Override
    public boolean loadItems(DataVault.DataSetNotifier notifier) {
        DataVault.refreshArticles(notifier, MainActivity.getCityCode(), channel);
        // True reports that a fetch was started and that its result arrives through the notifier.
        return true;
    }

    @Override
    public void refreshItems(DataVault.DataSetNotifier notifier) {
        DataVault.refreshArticles(notifier, MainActivity.getCityCode(), channel);
    }

    @Override
    public void onResume(DataVault.DataSetNotifier notifier) {
        // A city change in the settings clears the stored stories: load the new city's.
        if (getCount() > 0 && DataVault.getNumNewsArticles() == 0) {
            loadItems(notifier);
        }
    }

    @Override
    public void refreshComplete() {
        clear();
        // All rows are replaced with DataVault's current list, then the change is announced so the
        // list view redraws.
        addAll(DataVault.getArticleList());

        notifyDataSetChanged();
    }

    @Override
    public String getListTitle() {
        return "Article List";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignore
    }

    @Override
    public boolean expandList(DataVault.DataSetNotifier notifier, int totalItems) {
        // totalItems is forwarded unchanged with the city and channel; true reports that a fetch
        // was started.
        DataVault.loadMoreArticles(notifier, MainActivity.getCityCode(), channel, totalItems);
        return true;
    }
}
