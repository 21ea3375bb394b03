/*
 * Copies the models bundled in assets into installation directories on the IntentService worker
 * thread. The EXTRA_FORCE flag is passed on to every install. Kinds install in a fixed order:
 * hairs, then design collections, then the bodies of each collection just installed, then
 * expressions, then default heads. Each kind blocks until its stream completes, and pins the
 * resulting records when it produces any. The meta sync starts only after all kinds have run.
 */
package com.drarevio.emotar.service.models;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.data.model.Hair;
import com.drarevio.emotar.data.model.Head;
import com.drarevio.emotar.util.Files;
import com.drarevio.emotar.util.ParseUtils;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import mortar.Mortar;

import org.apache.commons.io.FilenameUtils;

import timber.log.Timber;

/**
 * Installs the bundled models (hairs, design collections with their bodies, expressions and
 * default heads) from assets, pins their records, then starts the first meta sync. Each kind is
 * installed on its own: a failure is logged and the next kind goes on.
 */
public class ModelsInstallService extends IntentService {
  /** Copies the files again even when they are installed already. */
  public static final String EXTRA_FORCE = "force";

  /**
   * Injected by Mortar in onCreate, before onHandleIntent runs.
   */
  @Inject ModelInstaller mInstaller;
  @Inject AssetManager mAssetManager;

  public ModelsInstallService() {
    super(ModelsInstallService.class.getSimpleName());
  }

  public static void startNow(Context context) {
    context.startService(new Intent(context, ModelsInstallService.class));
  }

  @Override public void onCreate() {
    super.onCreate();
    Mortar.inject(getApplication(), this);
  }

  @Override protected void onHandleIntent(Intent intent) {
    // A null intent, as on a restart, means no force.
    final boolean force = intent != null && intent.getBooleanExtra(EXTRA_FORCE, false);

    installHairs(force);
    // Bodies install only for collections returned here; if collection install fails, the empty
    // list means no bodies install.
    for (DesignCollection collection : installDesignCollections(force)) {
      installBodies(collection, force);
    }
    installExpressions(force);
    installDefaultHeads(force);

    // Started even when every kind failed.
    ModelMetaSyncService.startNow(this);
  }

  private void installHairs(boolean force) {
    try {
      // AssetManager.list gives the file names in that asset folder; the installer receives them
      // with the destination directory.
      final List<Hair> hairs = mInstaller.installHairsFromAssets(
          mAssetManager.list("hair"), mInstaller.getInstallationDirectory("hair"), force)
          .toList().toBlocking().single();
      // Pinning happens only after the whole stream completes; an error part way pins none of the
      // hairs.
      ParseUtils.pinAllSafely(hairs);
    } catch (Exception e) {
      Timber.w(e, "install hairs failed");
    }
  }

  private List<DesignCollection> installDesignCollections(boolean force) {
    try {
      final List<DesignCollection> collections = mInstaller.installDesignCollectionsFromAssets(
          mAssetManager.list("info"), mInstaller.getInstallationDirectory("info"), force)
          .toList().toBlocking().single();
      ParseUtils.pinAllSafely(collections);
      return collections;
    } catch (Exception e) {
      Timber.w(e, "install design collections failed");
      // Returning an empty list lets the loop in onHandleIntent run zero times instead of failing.
      return Collections.emptyList();
    }
  }

  private void installBodies(DesignCollection collection, boolean force) {
    try {
      // The collection's own asset folder, built under "emoticon" from its remote id; it is also
      // passed on as rootDir.
      final String rootDir = Files.buildFilePath("emoticon", collection.getRemoteObjectId());
      final List<Body> bodies = mInstaller.installBodiesFromAssets(
          mAssetManager.list(rootDir), mInstaller.getInstallationDirectory("emoticon"), rootDir,
          collection, force)
          .toList().toBlocking().single();
      ParseUtils.pinAllSafely(bodies);
    } catch (Exception e) {
      Timber.w(e, "install bodies of %s failed", collection.getRemoteObjectId());
    }
  }

  private void installExpressions(boolean force) {
    try {
      // The call only waits for the stream to complete; the emitted items are not kept or pinned
      // here.
      mInstaller.installExpressionsFromAssets(
          mAssetManager.list("expression"), mInstaller.getInstallationDirectory("expression"), force)
          .toList().toBlocking().single();
    } catch (Exception e) {
      Timber.w(e, "install expressions failed");
    }
  }

  private void installDefaultHeads(boolean force) {
    try {
      // A head is named by its model file without the extension; its snapshot shares the name.
      final List<String> names = Lists.newArrayList();
      for (String fileName : mAssetManager.list("head")) {
        // For "a.head" and "a.png", names is just ["a"]; the check is on the extension only,
        // case-sensitive.
        if (FilenameUtils.isExtension(fileName, "head")) {
          names.add(FilenameUtils.removeExtension(fileName));
        }
      }
      final List<Head> heads = mInstaller.installDefaultHeadFromAssets(
          names.toArray(new String[names.size()]), mInstaller.getInstallationDirectory("head"), force)
          .toList().toBlocking().single();
      ParseUtils.pinAllSafely(heads);
    } catch (Exception e) {
      Timber.w(e, "install default heads failed");
    }
  }
}
