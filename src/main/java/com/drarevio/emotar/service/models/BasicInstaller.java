/*
 * Installs model files from app assets onto device storage and maps each file to a local model
 * object. getInstallationDirectory picks internal or external storage and remembers the choice.
 * Each install method streams asset names through filesToBeInstalled filters. For every name that
 * passes, it copies the asset when no local object matches the target file's URI or installation
 * is forced, then returns the found object or a new default one. No work happens until the
 * returned Observable is subscribed. writeObjectModelsFromStaticLink fills a model file over HTTP
 * instead of from assets.
 */
package com.drarevio.emotar.service.models;

import android.app.Application;
import android.content.res.AssetManager;
import android.net.Uri;

import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.data.model.DragonflyParseObject;
import com.drarevio.emotar.data.model.Hair;
import com.drarevio.emotar.data.model.Head;
import com.drarevio.emotar.data.prefs.BooleanLocalSetting;
import com.drarevio.emotar.data.rx.NonBlankString;
import com.drarevio.emotar.service.models.transform.BodyModelOnly;
import com.drarevio.emotar.service.models.transform.DesignCollectionOnly;
import com.drarevio.emotar.service.models.transform.ExpressionModelOnly;
import com.drarevio.emotar.service.models.transform.HairModelOnly;
import com.drarevio.emotar.service.models.transform.NonExistentFileOnly;
import com.drarevio.emotar.util.Assets;
import com.drarevio.emotar.util.Devices;
import com.drarevio.emotar.util.Files;
import com.drarevio.emotar.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.functions.Func1;

import timber.log.Timber;

abstract class BasicInstaller {
    protected final Application mApp;
    protected final AssetManager mAssetManager;

    /**
     * Persisted storage choice; once set, later calls reuse it without checking free space again.
     */
    protected final BooleanLocalSetting mUseExternalStorage;
    protected final NonBlankString mNonBlankString;

    protected BasicInstaller(Application app, AssetManager assetManager,
                             BooleanLocalSetting useExternalStorage, NonBlankString nonBlankString) {
        mApp = app;
        mAssetManager = assetManager;
        mUseExternalStorage = useExternalStorage;
        mNonBlankString = nonBlankString;
    }

    @DebugLog
    public File getInstallationDirectory(String rootDir) throws IOException {
        File rootDirFile;
        // On first use, external storage is preferred when writable, with internal as the fallback
        // when external lacks space. For example, writable but full external storage and roomy
        // internal storage store false; if neither has space, NoDiskSpaceException is thrown.
        if (!mUseExternalStorage.isSet()) {
            boolean useExternalStorage = Devices.isExternalStorageWritable();
            rootDirFile = Files.getDirectory(mApp, rootDir, useExternalStorage);
            if (!Files.hasFreeStorage(rootDirFile)) {
                if (useExternalStorage) {
                    useExternalStorage = false;
                    rootDirFile = Files.getDirectory(mApp, rootDir, useExternalStorage);
                    if (!Files.hasFreeStorage(rootDirFile)) {
                        throw new NoDiskSpaceException("no space on external storage, switched to internal but still no space");
                    }
                } else {
                    throw new NoDiskSpaceException("use internal storage but no space");
                }
            }
            // Stored only after a directory with free space was found, so a failed check leaves
            // the setting unset and the next call probes again.
            mUseExternalStorage.set(useExternalStorage);
        } else {
            rootDirFile = Files.getDirectory(mApp, rootDir, mUseExternalStorage.get());
        }
        return rootDirFile;
    }

    @DebugLog
    public Observable<Hair> installHairsFromAssets(
            String[] assetFilePaths, final File localTargetPath, final boolean forceInstallation)
            throws IOException {
        // Invalid input comes back as an error Observable, not as a thrown exception.
        if (Strings.isEmpty(assetFilePaths) || localTargetPath == null) {
            return Observable.error(new IllegalArgumentException(String.format("null input for hair installation: %s %s",
                    assetFilePaths, localTargetPath)));
        }

        // Only names accepted by HairModelOnly are processed, and each becomes a file with the
        // same short name under localTargetPath.
        return filesToBeInstalled(assetFilePaths, new HairModelOnly())
                .map(new Func1<String, Hair>() {
                    @Override
                    public Hair call(String shortName) {
                        final File targetFile = new File(localTargetPath, shortName);
                        final Uri uri = Uri.fromFile(targetFile);
                        // Looking up by file URI is what makes reinstalling repeatable: an
                        // existing hair skips the copy unless forced, and a forced copy overwrites
                        // the file but keeps the existing object.
                        Hair hair = DragonflyParseObject.findLocalByModelUri(Hair.class, uri);
                        if (hair == null || forceInstallation) {
                            final String realAssetPath = Files.buildFilePath("hair", shortName);
                            Assets.copyFrom(mAssetManager, realAssetPath, targetFile);
                        }

                        if (hair == null) {
                            // Only newly created objects are marked default; an existing one is
                            // returned as found.
                            hair = Hair.createFromLocalUri(uri);
                            hair.setDefault(true);
                        }

                        return hair;
                    }
                });
    }

    @DebugLog
    public Observable<DesignCollection> installDesignCollectionsFromAssets(
            String[] assetFilePaths, final File localTargetPath, final boolean forceInstallation)
            throws IOException {
        if (Strings.isEmpty(assetFilePaths) || localTargetPath == null) {
            return Observable.error(new IllegalArgumentException(String.format("null input for collection installation: %s %s",
                    assetFilePaths, localTargetPath)));
        }

        return filesToBeInstalled(assetFilePaths, new DesignCollectionOnly())
                .map(new Func1<String, DesignCollection>() {
                    @Override
                    public DesignCollection call(String shortName) {
                        final File targetFile = new File(localTargetPath, shortName);
                        final Uri uri = Uri.fromFile(targetFile);
                        DesignCollection collection =
                                DragonflyParseObject.findLocalByModelUri(DesignCollection.class, uri);
                        if (collection == null || forceInstallation) {
                            // Collection files come from the "info" asset folder.
                            final String realAssetPath = Files.buildFilePath("info", shortName);
                            Assets.copyFrom(mAssetManager, realAssetPath, targetFile);
                        }
                        if (collection == null) {
                            collection = DesignCollection.createFromLocalUri(uri);
                            collection.setDefault(true);
                        }
                        return collection;
                    }
                });
    }

    @DebugLog
    public Observable<Body> installBodiesFromAssets(String[] assetFilePaths, final File localTargetPath,
                                                    final String rootDir, final DesignCollection collection,
                                                    final boolean forceInstallation)
            throws IOException {
        // Bodies also need a non-blank rootDir and a collection, though the error message prints
        // only the first two arguments.
        if (Strings.isEmpty(assetFilePaths) || localTargetPath == null ||
                Strings.isBlank(rootDir) || collection == null) {
            return Observable.error(new IllegalArgumentException(String.format("null input for body installation: %s %s",
                    assetFilePaths, localTargetPath)));
        }

        return filesToBeInstalled(assetFilePaths, new BodyModelOnly())
                .map(new Func1<String, Body>() {
                    @Override
                    public Body call(String shortName) {
                        final File targetFile = new File(localTargetPath, shortName);
                        final Uri uri = Uri.fromFile(targetFile);
                        Body body = DragonflyParseObject.findLocalByModelUri(Body.class, uri);
                        if (body == null || forceInstallation) {
                            // Unlike the other installers, the asset folder here is the caller's
                            // rootDir, and new bodies are linked to the given collection.
                            final String realAssetPath = Files.buildFilePath(rootDir, shortName);
                            Assets.copyFrom(mAssetManager, realAssetPath, targetFile);
                        }
                        if (body == null) {
                            body = Body.createFromLocalUri(uri, collection);
                            body.setDefault(true);
                        }
                        return body;
                    }
                });
    }

    @DebugLog
    public Observable<Void> installExpressionsFromAssets(String[] assetFilePaths, final File localTargetPath,
                                                         final boolean forceInstallation)
            throws IOException {
        if (Strings.isEmpty(assetFilePaths) || localTargetPath == null) {
            return Observable.error(new IllegalArgumentException(String.format("null input for expression installation: %s %s",
                    assetFilePaths, localTargetPath)));
        }

        // Expressions have no local object, so NonExistentFileOnly takes the target directory and
        // force flag and decides which names still need copying after ExpressionModelOnly. Each
        // remaining name is copied from the "expression" asset folder, and null is emitted for it.
        return filesToBeInstalled(assetFilePaths, new ExpressionModelOnly(),
                        new NonExistentFileOnly(localTargetPath.getPath(), forceInstallation))
                .map(new Func1<String, Void>() {
                    @Override
                    public Void call(String shortName) {
                        final File targetFile = new File(localTargetPath, shortName);
                        final String realAssetPath = Files.buildFilePath("expression", shortName);
                        Assets.copyFrom(mAssetManager, realAssetPath, targetFile);
                        return null;
                    }
                });
    }

    public Observable<Head> installDefaultHeadFromAssets(String[] names,
                                                         final File headPath, final boolean forceInstall)
            throws IOException {
        if (Strings.isEmpty(names) || headPath == null) {
            return Observable.error(new IllegalArgumentException(String.format("null input for head installation: %s %s",
                    names, headPath)));
        }

        // Names arrive without an extension; blank ones are dropped by mNonBlankString, and
        // ".head" is appended, so "a" becomes "a.head" both under headPath and in the "head"
        // assets.
        return filesToBeInstalled(names, mNonBlankString).map(new Func1<String, Head>() {
            @Override
            public Head call(String name) {
                final String shortHeadName = name + ".head";
                final File targetFile = new File(headPath, shortHeadName);
                final Uri uri = Uri.fromFile(targetFile);
                Head head = DragonflyParseObject.findLocalByModelUri(Head.class, uri);
                if (head == null || forceInstall) {
                    final String realAssetPath = Files.buildFilePath("head", shortHeadName);
                    Assets.copyFrom(mAssetManager, realAssetPath, targetFile);
                }

                if (head == null) {
                    head = new Head();
                    head.setModelUri(uri);

                    final String shortSnapShotName = name + ".headsnapshot";
                    // The snapshot is referenced as an asset URI ("head" folder, name plus
                    // ".headsnapshot") and is not copied to disk.
                    final Uri snapshotUri = Assets.generateAssetUri("head", shortSnapShotName);
                    head.setSnapShotFile(snapshotUri);

                    // The object id is the name plus a fixed suffix, so each default head gets the
                    // same id on every install.
                    final String objectId = name + "_201020200";
                    head.setObjectId(objectId);
                    head.setDefault(true);
                }

                return head;
            }
        });
    }

    /**
     * Filters are applied in the given order, and a name is emitted only if every filter returns
     * true; with no filters every name passes.
     */
    static Observable<String> filesToBeInstalled(
            String[] assetFilePaths, Func1<String, Boolean>... filters) {
        Observable<String> observable = Observable.from(assetFilePaths);
        for (Func1<String, Boolean> filter : filters) {
            observable = observable.filter(filter);
        }

        return observable;
    }

    protected static void writeObjectModelsFromStaticLink(DragonflyParseObject object, File targetFile) {
        if (object == null) {
            throw new IllegalArgumentException("write invalid null object");
        }

        // A blank raw model link is rejected with IllegalStateException before any request is
        // made.
        final String downloadLink = object.getRawModelLink();
        Timber.d("download %s, id=%s, url=%s", object, object.getRemoteObjectId(), downloadLink);
        if (Strings.isBlank(downloadLink)) {
            throw new IllegalStateException(
                    String.format("empty link from object %s, link=%s",
                            object.getRemoteObjectId(), downloadLink));
        }

        // This is a blocking GET; a non-OK response disconnects and throws before anything is
        // written to targetFile.
        final HttpRequest request = HttpRequest.get(downloadLink);
        if (!request.ok()) {
            request.disconnect();
            throw new IllegalStateException(
                    String.format("request download link failed, link=%s", object.getRawModelLink()));
        }

        // The model URI is set only after receive returns, so a failed transfer leaves the
        // object's URI unchanged.
        request.receive(targetFile);
        object.setModelUri(Uri.fromFile(targetFile));
    }
}
