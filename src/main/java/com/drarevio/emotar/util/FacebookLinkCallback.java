/*
 * Completion of linking the current Parse user to Facebook: if the user is linked afterwards,
 * publishing resumes through the helper; otherwise any error is logged. Both fields must be set
 * before done runs.
 */
package com.drarevio.emotar.util;

import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import hugo.weaving.DebugLog;

import timber.log.Timber;

class FacebookLinkCallback implements SaveCallback {

	ParseUser currentUser;

	FacebookHelper helper;

	@DebugLog
	@Override
	public void done(ParseException err) {
		if (ParseFacebookUtils.isLinked(currentUser)) {
			Timber.d("Parse user linked with Facebook.");
			helper.performPublish(FacebookHelper.PendingAction.POST_VIDEO);
		} else {
			if (err != null) {
				Timber.d(err, "Failed to link with Facebook.");
			}
		}
	}
}
