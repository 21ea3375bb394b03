/*
 * Shares a video file to Facebook through the Parse Facebook session. postVideo links or logs in
 * the current Parse user if needed, performPublish obtains the publish_actions permission, and
 * handlePendingAction opens the share dialog, whose send button uploads the file to me/videos with
 * the entered title and description. Because the helper is a singleton, mPendingAction, the video,
 * the text and the dialog references are shared between calls. They are cleared by reset after a
 * successful upload or a cancelled or refused authorization. Permission requests finish
 * asynchronously and resume through the session callback call.
 */
package com.drarevio.emotar.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Toast;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.misc.ShareDialogView;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import timber.log.Timber;

@Singleton
public class FacebookHelper implements Session.StatusCallback {
	enum PendingAction {
		NONE,
		POST_VIDEO
	}

	private final ActivityOwner mActivityOwner;

	private ShareDialogView mShareDialogView;
	/**
	 * Package-private so the login callback can hide it; created once from the first available
	 * activity and then reused.
	 */
	ProgressDialog mLoadingDialog;

	/**
	 * What to do once publish permission is granted; NONE when nothing is waiting.
	 */
	private PendingAction mPendingAction = PendingAction.NONE;
	private File mVideo;

	private String mTitle;
	private String mDescription;

	@Inject
	public FacebookHelper(ActivityOwner activityOwner) {
		mActivityOwner = activityOwner;
	}

	/**
	 * The entry: keeps the dialog and the video, shows the loading dialog, then publishes at once for
	 * a linked user, else links a saved user or logs in first.
	 */
	@DebugLog
	public void postVideo(ShareDialogView shareDialogView, File video) {
		mShareDialogView = shareDialogView;
		mVideo = video;

		Activity activity = mActivityOwner.getActivity();
		if (mLoadingDialog == null && activity != null) {
			mLoadingDialog = new ProgressDialog(activity);
		}
		if (mLoadingDialog != null) {
			mLoadingDialog.show();
		}

		Session session = ParseFacebookUtils.getSession();
		if (session != null) {
			// Registered so permission grants and errors on this session reach call.
			session.addCallback(this);
		}

		ParseUser currentUser = ParseUser.getCurrentUser();
		List<String> permissions = Arrays.asList("publish_actions");
		// Three routes: an already linked user publishes now, and an authenticated saved user with
		// an object id is linked to Facebook first. Anyone else logs in through Facebook; both
		// callbacks continue with performPublish.
		if (ParseFacebookUtils.isLinked(currentUser)) {
			performPublish(PendingAction.POST_VIDEO);
		} else if (currentUser.isAuthenticated() && currentUser.getObjectId() != null) {
			FacebookLinkCallback callback = new FacebookLinkCallback();
			callback.currentUser = currentUser;
			callback.helper = this;
			ParseFacebookUtils.link(currentUser, permissions, activity, callback);
		} else {
			FacebookLogInCallback callback = new FacebookLogInCallback();
			callback.currentUser = currentUser;
			callback.helper = this;
			ParseFacebookUtils.logIn(permissions, activity, callback);
		}
	}

	@Override
	@DebugLog
	public void call(Session session, SessionState sessionState, Exception e) {
		Timber.d("Facebook status callback, session: %s, sessionState: %s", session, sessionState);

		// A cancelled or refused authorization while an action waits drops the whole share.
		if (mPendingAction != PendingAction.NONE &&
				(e instanceof FacebookOperationCanceledException ||
						e instanceof FacebookAuthorizationException)) {
			Timber.d(e, "Facebook exception");
			reset();
		} else if (sessionState == SessionState.OPENED_TOKEN_UPDATED) {
			// we are checking new permissions
			List<String> permissions = session.getPermissions();
			// OPENED_TOKEN_UPDATED follows a permission request; the action runs only if
			// publish_actions is now among the granted permissions, and the loading dialog is
			// hidden either way.
			for (String permission : permissions) {
				if ("publish_actions".equals(permission)) {
					handlePendingAction();
					break;
				}
			}

			if (mLoadingDialog != null) {
				mLoadingDialog.hide();
			}
		}
	}

	@DebugLog
	final void performPublish(PendingAction action) {
		Session session = ParseFacebookUtils.getSession();
		if (session != null) {
			// Stored before asking, so call can run it once the grant arrives.
			mPendingAction = action;

			if (hasPublishPermission()) {
				handlePendingAction();
			} else if (session.isOpened()) {
				Activity activity = mActivityOwner.getActivity();
				if (activity != null) {
					session.requestNewPublishPermissions(
							new Session.NewPermissionsRequest(activity, "publish_actions"));
				}
			}
		} else if (mLoadingDialog != null) {
			// Without a session nothing can be published, so only the loading dialog is hidden.
			mLoadingDialog.hide();
		}
	}

	@DebugLog
	private void reset() {
		mPendingAction = PendingAction.NONE;

		mVideo = null;
		mTitle = null;
		mDescription = null;

		if (mLoadingDialog != null) {
			mLoadingDialog.hide();
		}
	}

	@DebugLog
	private void handlePendingAction() {
		PendingAction previouslyPendingAction = mPendingAction;
		// These actions may re-set pendingAction if they are still pending, but we assume they
		// will succeed.
		mPendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
			case POST_VIDEO:
				// The upload waits for the user: the send button copies the dialog's description
				// and title and then calls postVideo.
				if (mShareDialogView != null) {
					mShareDialogView.setOnSendClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDescription = mShareDialogView.getDescription();
							mTitle = mShareDialogView.getTitle();
							postVideo();
						}
					});
					mShareDialogView.show();
				}
				break;
		}

		if (mLoadingDialog != null) {
			mLoadingDialog.hide();
		}
	}

	@DebugLog
	private boolean hasPublishPermission() {
		Session session = ParseFacebookUtils.getSession();
		return session != null && session.getPermissions().contains("publish_actions");
	}

	@DebugLog
	private void postVideo() {
		// Without publish permission nothing is sent, and POST_VIDEO is marked pending for the
		// next grant seen in call.
		if (hasPublishPermission()) {
			try {
				Request videoRequest = newUploadVideoRequest(ParseFacebookUtils.getSession(), new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						// The share dialog is hidden and released on every completion, success or
						// error.
						if (mShareDialogView != null) {
							mShareDialogView.hide();
							mShareDialogView = null;
						}

						if (response.getError() == null) {
							Timber.d("Video uploaded.");
							reset();

							Activity activity = mActivityOwner.getActivity();
							if (activity != null) {
								String msg = activity.getString(R.string.shared_to_fb);
								Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
							}
						} else {
							// On error the video, text and pending state are kept, and only the
							// error is logged.
							Timber.d("Failed to upload video, error: %s", response.getError().getErrorMessage());
						}

					}
				});
				videoRequest.executeAsync();
			} catch (Exception e) {
				// A missing or unreadable video file surfaces here as FileNotFoundException and is
				// only logged.
				Timber.d(e, "Failed to post video.");
			}
		} else {
			mPendingAction = PendingAction.POST_VIDEO;
		}
	}

	@DebugLog
	private Request newUploadVideoRequest(Session session, Request.Callback callback) throws FileNotFoundException {
		// mVideo must already be set by postVideo(ShareDialogView, File). The file is opened
		// read-only and passed as a parcelable parameter keyed by its file name.
		ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(mVideo, ParcelFileDescriptor.MODE_READ_ONLY);

		Bundle parameters = new Bundle();
		parameters.putParcelable(mVideo.getName(), descriptor);
		// A blank title or description is left out of the request rather than sent empty.
		if (!Strings.isBlank(mTitle)) {
			parameters.putString("title", mTitle);
		}
		if (!Strings.isBlank(mDescription)) {
			parameters.putString("description", mDescription);
		}

		return new Request(session, "me/videos", parameters, HttpMethod.POST, callback);
	}
}
