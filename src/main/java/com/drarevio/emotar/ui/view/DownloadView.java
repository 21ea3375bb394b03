/*
 * Full-screen overlay that presents one design collection for download. setDownloadContent fills
 * in the title, author, size, preview image and a grid of the collection's bodies read from the
 * Parse local datastore, and show fades and blurs the overlay in. The action bar starts the
 * download service and then dismisses. A non-null adapter marks that content is loaded, so dismiss
 * only clears state, animates out and posts DownloadViewDismissedEvent after setDownloadContent.
 * Every visibility change, including those made by the animators, is forwarded to the single
 * registered listener.
 */
package com.drarevio.emotar.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.drarevio.emotar.R;
import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.service.models.ModelDownloadService;
import com.drarevio.emotar.ui.misc.AlertDialogView;
import com.drarevio.emotar.ui.misc.BlurRelativeLayout;
import com.drarevio.emotar.util.Strings;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.squareup.phrase.Phrase;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import mortar.Mortar;

public class DownloadView extends BlurRelativeLayout {

	// -----------------------------------------------------------------------------------
	// Event Bus and members

	@Inject EventBus mBus;
	@Inject Picasso mPicasso;

	// -----------------------------------------------------------------------------------
	// Download View components

	@InjectView(R.id.download_collection_icon) ImageView mDownloadCollectionIcon;
	@InjectView(R.id.download_collection_title) TextView mDownloadCollectionTitle;
	@InjectView(R.id.download_collection_author) TextView mDownloadCollectionAuthor;
	@InjectView(R.id.download_collection_size) TextView mDownloadCollectionSize;
	@InjectView(R.id.download_collection_grid) GridView mDownloadCollectionGrid;
	@InjectView(R.id.download_alert_dialog) AlertDialogView mAlertDialog;

	/**
	 * Non-null only between setDownloadContent and dismiss; dismiss uses it as its guard.
	 */
	private DownloadCollectionAdapter mDownloadCollectionAdapter;
	private AnimatorSet mDialogEnterAnimSet;
	private AnimatorSet mDialogExitAnimSet;

	private DownloadViewVisibilityChangedListener mListener;

	private DesignCollection mDownloadCollection;

	public DownloadView(Context context) {
		this(context, null);
	}

	public DownloadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DownloadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			Mortar.inject(context, this);
		}

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Attaching the dialog layout as children here lets ButterKnife find its views by id in
		// onFinishInflate.
		inflater.inflate(R.layout.download_dialog, this, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.inject(this);

		mDialogEnterAnimSet = new AnimatorSet();
		// Entry: the blur radius climbs from 1 to the blur_radius resource and alpha from 0 to 1,
		// both over 500 ms; ObjectAnimator drives these through the view's blurRadius and alpha
		// setters.
		mDialogEnterAnimSet.playTogether(
				ObjectAnimator.ofInt(this, "blurRadius", 1, getResources().getInteger(R.integer.blur_radius)).setDuration(500),
				ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f).setDuration(500));
		mDialogEnterAnimSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// Becoming visible at the start, not the end, lets the fade-in be seen.
				setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});

		mDialogExitAnimSet = new AnimatorSet();
		mDialogExitAnimSet.playTogether(
				ObjectAnimator.ofInt(this, "blurRadius", getResources().getInteger(R.integer.blur_radius), 1).setDuration(500),
				ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f).setDuration(500));
		mDialogExitAnimSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Hiding only at the end keeps the view on screen while it fades and unblurs.
				setVisibility(View.GONE);
			}
		});

		// Being clickable makes the overlay consume touches so they do not reach the views beneath
		// it.
		setClickable(true);
		// Starts hidden until show runs the entry animation.
		setVisibility(View.GONE);
	}

	@Override
	protected void onDetachedFromWindow() {
		clearAnimation();
		super.onDetachedFromWindow();
		// Dropping the listener on detach keeps the view from calling back into an owner that may
		// be gone.
		mListener = null;
	}

	@Override
	public void setVisibility(int visibility) {
		// Overriding here means animator-driven changes reach the listener too, with the same View
		// constant passed on.
		super.setVisibility(visibility);

		if (mListener != null) {
			mListener.onVisibilityChanged(visibility);
		}
	}

	public void registerVisibilityChangedListener(DownloadViewVisibilityChangedListener listener) {
		// Holds one listener; a new call replaces the old one, and null stops notifications.
		mListener = listener;
	}

	// -----------------------------------------------------------------------------------
	// View operations

	public void show() {
		mDialogEnterAnimSet.start();
	}

	public void dismiss() {
		// Without loaded content nothing happens, so a second dismiss neither replays the exit
		// animation nor posts the event again.
		if (mDownloadCollectionAdapter != null) {
			// The grid is detached from the adapter before the adapter is emptied.
			mDownloadCollectionGrid.setAdapter(null);
			mDownloadCollectionAdapter.clear();
			mDownloadCollectionAdapter = null;
			mDownloadCollection = null;

			mDialogExitAnimSet.start();

			if (mAlertDialog.isShown()) {
				mAlertDialog.hide();
			}

			// Posted as soon as the exit animation starts, about 500 ms before the view turns
			// GONE.
			mBus.post(new DownloadViewDismissedEvent());
		}
	}

	public void setDownloadContent(final DesignCollection collection) {
		mDownloadCollectionTitle.setText(collection.getCollectionName());
		mDownloadCollectionAuthor.setText(collection.getAuthorName());
		Context context = getContext();
		long size = collection.getModelSize();
		// Size is divided by 1024 and shown with one decimal, e.g. 1536 gives "1.5", using the
		// default locale's decimal sign. A zero size or a missing context clears the text instead.
		if (context != null && size != 0) {
			double fSize = size / 1024.0f;
			mDownloadCollectionSize.setText(Phrase.from(context, R.string.download_size)
					.put("size", String.format("%.1f", fSize))
					.format());
		} else {
			mDownloadCollectionSize.setText(null);
		}
		mPicasso.load(collection.getPreviewUri())
				.resizeDimen(R.dimen.download_rep_img_size, R.dimen.download_rep_img_size)
				.centerCrop()
				.into(mDownloadCollectionIcon);

		// The query factory captures collection and asks the local datastore for its bodies,
		// ordered by ascending serialNumber.
		mDownloadCollectionAdapter = new DownloadCollectionAdapter(getContext(),
				new ParseQueryAdapter.QueryFactory<Body>() {
					@Override
					public ParseQuery<Body> create() {
						return Body.getQuery().fromLocalDatastore()
								.orderByAscending("serialNumber")
								.whereEqualTo("designCollection", collection);
					}
				}, mPicasso);
		mDownloadCollectionGrid.setAdapter(mDownloadCollectionAdapter);

		// Stored last, so startDownload sees the collection only once the view has been filled.
		mDownloadCollection = collection;
	}

	// -----------------------------------------------------------------------------------
	// OnClick

	@OnClick(R.id.download_collection_action_bar)
	void onDownloadClick() {
		startDownload();
	}

	public void startDownload() {
		// Needs loaded content and a non-blank remote object id; otherwise this only dismisses.
		if (mDownloadCollection != null && !Strings.isBlank(mDownloadCollection.getRemoteObjectId())) {
			mDownloadCollection.setInstallState(3);
			ModelDownloadService.startNow(getContext(), mDownloadCollection.getRemoteObjectId());
			// A sticky post stays on the bus, so subscribers that register later still receive
			// this download's state event.
			mBus.postSticky(new ModelDownloadService.DownloadStateUpdateEvent(mDownloadCollection.getRemoteObjectId()));
		}

		// Dismisses whether or not a download was started.
		dismiss();
	}

	// -----------------------------------------------------------------------------------
	// Event and listener definition

	public static class DownloadViewDismissedEvent {

	}

	/**
	 * Grid adapter for a collection's bodies; its items are display-only.
	 */
	static class DownloadCollectionAdapter extends ParseQueryAdapter<Body> {

		private final Picasso mPicasso;

		public DownloadCollectionAdapter(Context context, QueryFactory<Body> queryFactory, Picasso picasso) {
			super(context, queryFactory);

			mPicasso = picasso;
		}

		@Override
		public View getItemView(Body body, View v, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when none is offered, and its
			// ViewHolder is kept in the tag.
			if (v == null) {
				v = View.inflate(getContext(), R.layout.download_collection_item, null);
				v.setTag(new ViewHolder(v));
			}

			ViewHolder holder = (ViewHolder) v.getTag();
			// A dark gray placeholder shows until Picasso loads the body preview, cropped to the
			// item size.
			mPicasso.load(body.getPreviewUri())
					.placeholder(android.R.color.darker_gray)
					.resizeDimen(R.dimen.download_collection_item_size, R.dimen.download_collection_item_size)
					.centerCrop()
					.into(holder.image);
			return v;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Reporting every item as disabled keeps grid cells from being selected or clicked.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		static class ViewHolder {
			@InjectView(R.id.dci_image) ImageView image;

			public ViewHolder(View view) {
				ButterKnife.inject(this, view);
			}
		}
	}

	public interface DownloadViewVisibilityChangedListener {
		void onVisibilityChanged(int visibility);
	}
}
