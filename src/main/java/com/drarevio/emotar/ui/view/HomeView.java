/*
 * Injected from the screen's Mortar scope; once inflated, it binds its list views and gives each a
 * ParseQueryAdapter over the local datastore, so the lists show only what was stored on the
 * device. Collections show their collectionName and come in serialNumber order. Tapping an avatar
 * moves Flow to a ShareScreen keyed by that avatar's object id; tapping a collection hands it to
 * the DownloadView inside this layout and shows that view.
 */
package com.drarevio.emotar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.drarevio.emotar.R;
import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.ui.core.MainScope;
import com.drarevio.emotar.ui.screen.ShareScreen;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import flow.Flow;

import javax.inject.Inject;

import mortar.Mortar;

/**
 * The home screen: the stored avatars, each opening its share screen, and the collections that
 * the meta sync gave a download link, each opening the download dialog.
 */
public class HomeView extends FrameLayout {
  @Inject @MainScope Flow mFlow;

  @InjectView(R.id.home_avatars) ListView mAvatars;
  @InjectView(R.id.home_collections) ListView mCollections;
  @InjectView(R.id.download_view) DownloadView mDownloadView;

  public HomeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (!isInEditMode()) {
      Mortar.inject(context, this);
    }
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    // The children exist only after inflation, so binding waits for onFinishInflate instead of
    // running in the constructor.
    ButterKnife.inject(this);
    mAvatars.setAdapter(new ParseQueryAdapter<Avatar>(getContext(),
        new ParseQueryAdapter.QueryFactory<Avatar>() {
          @Override public ParseQuery<Avatar> create() {
            // The factory builds a new query for each load, so every reload reads the local
            // datastore again.
            return Avatar.getQuery().fromLocalDatastore();
          }
        }));
    ParseQueryAdapter<DesignCollection> collections = new ParseQueryAdapter<DesignCollection>(
        getContext(), new ParseQueryAdapter.QueryFactory<DesignCollection>() {
          @Override public ParseQuery<DesignCollection> create() {
            // The bundled collections have no link, and nothing to download.
            return DesignCollection.getQuery().fromLocalDatastore()
                .whereExists("rawLink")
                .orderByAscending("serialNumber");
          }
        });
    collections.setTextKey("collectionName");
    mCollections.setAdapter(collections);
  }

  @OnItemClick(R.id.home_avatars) void openShare(int position) {
    // The screen gets the avatar's id, not the object, so that the screen can be parceled.
    mFlow.goTo(new ShareScreen(((Avatar) mAvatars.getItemAtPosition(position)).getObjectId()));
  }

  @OnItemClick(R.id.home_collections) void openDownload(int position) {
    // The content is set before show, so the dialog never appears with the previously chosen
    // collection.
    mDownloadView.setDownloadContent((DesignCollection) mCollections.getItemAtPosition(position));
    mDownloadView.show();
  }
}
