/*
 * Shows one article as a one-row list. The constructor looks up the article once from DataVault by
 * id. loadItems only signals the "article" data set. refreshComplete then rebuilds the list as a
 * single ListArticle wrapping that article, and that element builds its own row. No row is
 * selectable, the list cannot be refreshed and activity results are ignored.
 */
package com.lorsalix.android.queeryme.fragments.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalix.android.queeryme.data.Article;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.list_elements.ListArticle;
import com.lorsalix.android.queeryme.fragments.list_elements.ListElement;

public class ArticleAdapter extends MetaAdapter {

    private final String TAG = "EventAdapter";
    private Activity main;
    private Article article;

    public ArticleAdapter (Activity activity, int articleId) {
        super(activity);
        main = activity;
        // Looked up once at construction; every later refreshComplete reuses this reference
        // instead of querying DataVault again.
        article = DataVault.getArticle(articleId);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Object item = getItem(position);

        if (item instanceof ListElement) {
            ListElement element = (ListElement)item;
            // The element creates a new row each time, replacing any recycled view; a
            // non-ListElement item returns the passed view unchanged.
            view = element.create(this, parent);
        }
        return view;
    }

    @Override
    public boolean loadItems(DataVault.DataSetNotifier notifier) {
        notifier.dataSetChanged("article");
        // False because no fetch is started; the caller is only told that the data set is ready.
        return false;
    }
    @Override
    public void refreshItems(DataVault.DataSetNotifier notifier) {
    }

    @Override
    public void refreshComplete() {
        // Create the entries that we're going to display
        clear();

        // Single entry holding the article
        ListArticle listArticle = new ListArticle();
        listArticle.article = article;

        add(listArticle);
        notifyDataSetChanged();
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public void itemSelected(int i) {
        // No selectable items
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
