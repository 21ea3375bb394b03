/*
 * Coordinates a creation session started by another app. checkCaller decides from the calling
 * activity and its intent whether the session is enabled and whether one or four results are
 * expected. enqueueResult collects result URIs until isReadyToPublish sees the expected count, and
 * publish or cancel hands the outcome back through setResult and finishes the activity. For
 * multi-result sessions, setupCandidateBodies fills a body list whose slot 0 is the avatar's own
 * body and whose later slots hold one random pick per expression category, which getNextBody hands
 * out. The state lives in a singleton and persists until reset restores the defaults, and global
 * builds return early from checkCaller, publish and setupCandidateBodies.
 */
package com.drarevio.emotar.service.creator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.data.model.Expressions;
import com.drarevio.emotar.service.AuthorizedKeys;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.util.Applications;
import com.drarevio.emotar.util.Randoms;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.htc.studio.facereconstruction.FaceReconstruction;
import com.parse.ParseException;

import dagger.Lazy;

import hugo.weaving.DebugLog;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * As a singleton, the flags, result list and body list are shared by every class that injects it.
 */
@Singleton
public final class EmotarCreator {
    private final PackageManager mPackageManager;
    private final ActivityOwner mActivityOwner;

    private final FaceReconstruction mFaceReconstruction;

    /**
     * Wrapped in Lazy so the key map is only built when a caller actually reaches verification,
     * after the global and null-activity exits.
     */
    private final Lazy<Map<String, List<String>>> mAuthorizedKeys;

    private final AtomicBoolean mIsEnabled;
    private final AtomicBoolean mIsSingleResult;
    /**
     * Guarded by its own monitor in enqueueResult and isReadyToPublish.
     */
    private final List<Uri> mCreatorResults;
    /**
     * Slot 0 holds the original body, and slots 1 to 3 hold candidate bodies or null placeholders,
     * one per category.
     */
    private final List<Body> mBodyList;
    /**
     * Expected result count: 4 by default and 1 in single-result mode; reset puts it back to 4.
     */
    private final AtomicInteger mCreatingSize;

    @Inject
    public EmotarCreator(PackageManager packageManager,
                         ActivityOwner activityOwner,
                         FaceReconstruction faceReconstruction,
                         @AuthorizedKeys Lazy<Map<String, List<String>>> authorizedKeys) {

        mPackageManager = packageManager;
        mActivityOwner = activityOwner;
        mFaceReconstruction = faceReconstruction;
        mAuthorizedKeys = authorizedKeys;

        mIsEnabled = new AtomicBoolean(false);
        mIsSingleResult = new AtomicBoolean(false);
        mCreatorResults = Lists.newArrayList();
        mBodyList = Lists.newArrayList();
        mCreatingSize = new AtomicInteger(4);
    }

    // result is not thread safe, better to trigger in advance
    public void checkCaller(Activity activity) {
        if (Applications.isForGlobal()) {
            return;
        }

        if (activity == null) {
            return;
        }

        // getCallingActivity is non-null only when this activity was started for a result, so a
        // plain launch never enables the creator.
        final ComponentName caller = activity.getCallingActivity();
        // Verification against the authorized key map is delegated to Applications, and only a
        // verified caller enables the session.
        if ((caller != null) && Applications.isCalledForEmotarCreator(mPackageManager, caller, mAuthorizedKeys.get())) {
            mIsEnabled.set(true);

            final Intent intent = activity.getIntent();
            if (intent != null) {
                // The caller's "single_result" boolean extra switches the session to one expected
                // result; when absent, the defaults stay.
                final boolean isSingleResult =  intent.getBooleanExtra("single_result", false);
                if (isSingleResult) {
                    mIsSingleResult.set(true);
                    mCreatingSize.set(1);
                }
            }
        }
    }

    @DebugLog
    public boolean isEnabled() {
        return mIsEnabled.get();
    }

    @DebugLog
    public boolean isSingleResult() {
        return mIsSingleResult.get();
    }

    @DebugLog
    public boolean isReadyToPublish() {
        synchronized (mCreatorResults) {
            final int resultSize = mCreatorResults.size();
            final boolean isSingle = isSingleResult();
            // With the default size, three enqueued URIs give false and a fourth gives true; in
            // single mode the count must be exactly 1.
            if (isSingle) {
                return resultSize == 1;
            } else {
                return resultSize == mCreatingSize.get();
            }
        }
    }

    @DebugLog
    public void enqueueResult(Uri uri) {
        synchronized (mCreatorResults) {
            mCreatorResults.add(uri);
        }
    }

    @DebugLog
    public void publish() {
        if (Applications.isForGlobal()) {
            return;
        }

        if (mActivityOwner == null) {
            return;
        }

        final Activity activity = mActivityOwner.getActivity();
        if (activity == null) {
            return;
        }

        final Intent result = new Intent();
        // The results are copied into a new ArrayList, sent under "gif_results" with RESULT_OK,
        // and finishing returns control to the caller.
        result.putParcelableArrayListExtra("gif_results", Lists.newArrayList(mCreatorResults));
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    @DebugLog
    public void cancel() {
        // if we canceled, no result shall we return
        if (mActivityOwner == null) {
            return;
        }

        final Activity activity = mActivityOwner.getActivity();
        if (activity == null) {
            return;
        }

        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    @DebugLog
    synchronized public void reset() {
        mCreatorResults.clear();
        mBodyList.clear();
        mIsEnabled.set(false);
        mIsSingleResult.set(false);
        mCreatingSize.set(4);
    }

    public void setupCandidateBodies(Avatar avatar) {
        if (Applications.isForGlobal()) {
            return;
        }

        if (avatar == null) {
            return;
        }

        final Body originBody = avatar.getBody();
        final DesignCollection collection = avatar.getDesignCollection();
        synchronized (mBodyList) {
            // Cleared before the single-result check, so a single-result session ends with an
            // empty list and both getters return null.
            mBodyList.clear();

            if (isSingleResult()) {
                return;
            }

            // The original body goes in slot 0 even without a collection; the list then has size
            // one and getNextBody returns null.
            mBodyList.add(0, originBody);
            if (collection != null) {
                final List<Body> candidateList = fetchCollectionBodies(collection);
                // The original is taken out so it can't be drawn as a candidate; if it wasn't in
                // the collection or was its only member, the list keeps just the original.
                final boolean removed = candidateList.remove(originBody);
                if (!removed || candidateList.isEmpty()) {
                    return;
                }

                final Random random = Randoms.getRandom();
                final Map<Expressions.Category, List<Body>> categoryListMap =
                        categorizeBodies(candidateList);
                // The fixed order of happiness, grief, then anger adds exactly one slot per
                // category, null when the category has no bodies, so the list ends with four
                // entries.
                for (Expressions.Category category : Lists.newArrayList(
                        Expressions.Category.HAPPINESS,
                        Expressions.Category.GRIEF,
                        Expressions.Category.ANGER))
                {
                    final List<Body> categoryList = categoryListMap.get(category);
                    if (categoryList != null && !categoryList.isEmpty()) {
                        final int size = categoryList.size();
                        // With three happiness bodies, for example, nextInt(3) picks index 0, 1 or
                        // 2 with equal chance.
                        mBodyList.add(categoryList.get(random.nextInt(size)));
                    } else {
                        mBodyList.add(null);
                    }
                }
            }
        }
    }

    public Body getNextBody() {
        synchronized (mBodyList) {
            if (mBodyList.size() <= 1) {
                return null;
            } else {
                // Removing index 1 shifts the rest left, so repeated calls return candidates in
                // category order while slot 0 stays. A null placeholder comes back as null, just
                // like an exhausted list.
                return mBodyList.remove(1);
            }
        }
    }

    public Body getOriginalBody() {
        synchronized (mBodyList) {
            if (mBodyList.isEmpty()) {
                return null;
            } else {
                return mBodyList.get(0);
            }
        }
    }

    @DebugLog
    private static List<Body> fetchCollectionBodies(DesignCollection collection) {
        final List<Body> bodyList = Lists.newArrayList();
        try {
            bodyList.addAll(Body.getQuery()
                    .fromLocalDatastore()
                    .whereEqualTo("designCollection", collection)
                    .whereExists("modelUri")
                    .find());
        } catch (ParseException ignored) {
        }
        return bodyList;
    }

    @DebugLog
    private Map<Expressions.Category, List<Body>> categorizeBodies(List<Body> bodyList) {
        if (bodyList == null || bodyList.isEmpty()) {
            return Maps.newHashMap();
        }

        final Map<Expressions.Category, List<Body>> categoryListMap = Maps.newHashMap();
        for (Body body : bodyList) {
            Expressions.Category category = body.getExpressionCategory();
            // A body of unknown category gets its expression name from its model file through
            // FaceReconstruction and is updated with setExpression before its category is read
            // again. If it is still UNKNOWN, it goes into that group.
            if (category == Expressions.Category.UNKNOWN) {
                final String expressionName = mFaceReconstruction.get2DMaterialExpressionName(body.getModelUri());
                body.setExpression(expressionName);
                category = body.getExpressionCategory();
            }

            // Each category's list is created on first use, so only categories that occur appear
            // as keys.
            List<Body> categoryList = categoryListMap.get(category);
            if (categoryList == null) {
                categoryList = Lists.newArrayList();
                categoryListMap.put(category, categoryList);
            }
            categoryList.add(body);
        }

        return categoryListMap;
    }
}
