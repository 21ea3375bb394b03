/*
 * Completion of a Facebook login started by FacebookHelper: if the user stored in currentUser is
 * then linked, publishing resumes through the helper. On a failure it hides the helper's loading
 * dialog and logs the error.
 */
package com.drarevio.emotar.util;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import hugo.weaving.DebugLog;

import timber.log.Timber;

class FacebookLogInCallback implements LogInCallback {

	ParseUser currentUser;

	FacebookHelper helper;

	@DebugLog
	@Override
	public void done(ParseUser parseUser, ParseException err) {
		if (ParseFacebookUtils.isLinked(currentUser)) {
			Timber.d("Parse user logged into Facebook.");
			helper.performPublish(FacebookHelper.PendingAction.POST_VIDEO);
		} else {
			if (err != null) {
				if (helper.mLoadingDialog != null) {
					helper.mLoadingDialog.hide();
				}

				Timber.d(err, "Failed to login to Facebook.");
			}
		}
	}
}
