/*
 * Turns bundled asset meta files into Parse-backed DesignCollection and Body records and installs
 * their model files. fetchDesignCollectionMeta lists the release info folder and, for each
 * collection, reuses the one in the local datastore or builds it from its meta file. It fills in
 * missing preview and model links, pins the whole batch and re-emits it item by item.
 * fetchBodyMeta does the same for the body names after the five header lines of one collection's
 * meta file. The install methods write a collection's or body's model file into a given folder on
 * the io scheduler.
 */
package com.drarevio.emotar.service.models;

import android.app.Application;
import android.content.res.AssetManager;

import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.data.prefs.BooleanLocalSetting;
import com.drarevio.emotar.data.rx.NonBlankString;
import com.drarevio.emotar.data.rx.NonNullObject;
import com.drarevio.emotar.util.Files;
import com.drarevio.emotar.util.ParseUtils;
import com.drarevio.emotar.util.Strings;
import com.google.common.collect.Lists;
import com.parse.ParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

import timber.log.Timber;

@Singleton
public class ModelInstaller extends BasicInstaller {

  /**
   * Filter predicate applied to the mapped results, where a failed lookup or parse can leave a
   * null.
   */
  private final NonNullObject mNonNullObject;
  @Inject
  public ModelInstaller(Application app, AssetManager assetManager, @UseExternalStorage BooleanLocalSetting useExternalStorage, NonBlankString nonBlankString, NonNullObject nonNullObject) {
    super(app, assetManager, useExternalStorage, nonBlankString);
    mNonNullObject = nonNullObject;
  }

  /**
   * Reads the bundled collection meta files, creates missing collections, pins them locally
   * and emits every resulting collection.
   */
  public Observable<DesignCollection> fetchDesignCollectionMeta() {
    try {
      // The asset listing below runs right here on the calling thread, not on the io scheduler; an
      // IOException from it becomes an error Observable instead of a thrown exception.
      final String path = Files.buildFilePath("releases", "info");
      return Observable.from(mAssetManager.list(path))
          .filter(mNonBlankString)
          // step 1: update/create design collection from meta data
          .map(new Func1<String, DesignCollection>() {
            @Override
            public DesignCollection call(String collectionId) {
              DesignCollection collection = null;
              try {
                // A collection already pinned locally is kept as is; a ParseException, as getFirst
                // throws when nothing matches, only leaves collection null so it is rebuilt from
                // meta.
                collection = DesignCollection.getQuery().fromLocalDatastore()
                    .whereEqualTo("remoteId", collectionId)
                    .getFirst();
              } catch (ParseException e) {
                Timber.w("%s not exist in local", collectionId);
              }

              InputStream in = null;
              try {
                if (collection == null) {
                  in = mAssetManager.open(Files.buildFilePath(path, collectionId));
                  final List<String> lines = IOUtils.readLines(in, "UTF-8");
                  // The meta file needs more than the five collection header lines that
                  // fetchBodyMeta skips; for example, a five-line file is logged and yields null
                  // here.
                  if (lines.size() <= 5) {
                    Timber.w("abnormal size of meta in collection %s", collectionId);
                    return null;
                  }
                  collection = DesignCollection.createFromMeta(collectionId, lines);
                }

                // we directly assign static url for preview resource
                if (collection.getModelPreviewUri() == null) {
                  collection.setModelPreviewUri(
                      "http://assets.example/models/" +
                      Files.buildFilePath(collectionId, "repimg.jpg"));
                }

                if (Strings.isBlank(collection.getRawModelLink())) {
                  collection.setRawModelLink(
                      "http://assets.example/models/" +
                      Files.buildFilePath(collectionId, "Emoticon.info"));
                }
              } catch (Exception e) {
                // Any failure is only logged; whatever collection was obtained so far, possibly
                // null, still goes downstream.
                Timber.w(e, "sync %s failed", collectionId);
              } finally {
                IOUtils.closeQuietly(in);
              }

              return collection;
            }
          })
          .filter(mNonNullObject)
          // step 2: batch pin to local
          .toList()
          .doOnNext(new Action1<List<DesignCollection>>() {
            @Override
            public void call(List<DesignCollection> list) {
              ParseUtils.pinAllSafely(list);
            }
          })
          .subscribeOn(Schedulers.io())
          .flatMapIterable(new Func1<List<DesignCollection>, Iterable<DesignCollection>>() {
            @Override
            public Iterable<DesignCollection> call(List<DesignCollection> list) {
              return list;
            }
          });
    } catch (IOException e) {
      return Observable.error(e);
    }
  }


  public Observable<Body> fetchBodyMeta(final DesignCollection collection) {
    if (collection == null) {
      return Observable.empty();
    }

    final String path = Files.buildFilePath("releases", "info");
    // Holds the next serial number for newly created bodies; it is seeded inside the callable from
    // the count of bodies already stored for this collection.
    final AtomicInteger counter = new AtomicInteger();

    return Async.fromCallable(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final int count = ParseUtils.countSafely(
            Body.getQuery()
                .fromLocalDatastore()
                .whereEqualTo("designCollection", collection));
        counter.set(count);

        InputStream in = null;

        try {
          in = mAssetManager.open(Files.buildFilePath(path, collection.getRemoteObjectId()));
          // For an eight-line meta file the returned view holds entries 5 to 7, that is three body
          // ids.
          final List<String> lines = IOUtils.readLines(in, "UTF-8");

          // body names follow the first five collection meta lines
          return lines.subList(5, lines.size());
        } catch (Exception e) {
          Timber.w(e, "fetch body meta failed");
        } finally {
          IOUtils.closeQuietly(in);
        }

        return Lists.newArrayList();
      }
    }, Schedulers.io())
      .flatMapIterable(new Func1<List<String>, Iterable<String>>() {
        @Override
        public Iterable<String> call(List<String> list) {
          return list;
        }
      })
      .filter(mNonBlankString)
      .map(new Func1<String, Body>() {
        @Override
        public Body call(String bodyId) {
          Body body = null;

          try {

            body = Body.getQuery()
                .fromLocalDatastore()
                .whereEqualTo("remoteId", bodyId)
                .getFirst();
          } catch (ParseException e) {
            Timber.w("%s not exist in local", bodyId);
          }

          try {
            if (body == null) {
              body = Body.createFromMeta(bodyId, collection);
              // Only new bodies take a serial, continuing after the existing ones: with three
              // stored bodies and two new names, those get 3 and 4 in emission order.
              body.setSerialNumber(counter.getAndIncrement());
            }

            if (body.getModelPreviewUri() == null) {
              body.setModelPreviewUri(
                  "http://assets.example/models/" +
                  Files.buildFilePath(collection.getRemoteObjectId(), bodyId + ".png"));
            }

            if (Strings.isBlank(body.getRawModelLink())) {
              body.setRawModelLink(
                  "http://assets.example/models/" +
                  Files.buildFilePath(collection.getRemoteObjectId(), bodyId + ".emt"));
            }

            return body;
          } catch (Exception e) {
            Timber.w(e, "sync %s failed", bodyId);
            return body;
          }
        }
      }).filter(mNonNullObject)
        .toList()
        .doOnNext(new Action1<List<Body>>() {
          @Override
          public void call(List<Body> bodies) {
            ParseUtils.pinAllSafely(bodies);
          }
        })
        .subscribeOn(Schedulers.io())
        .flatMapIterable(new Func1<List<Body>, Iterable<Body>>() {
          @Override
          public Iterable<Body> call(List<Body> list) {
            return list;
          }
        });
  }




  /**
   * Delegates to the static-link install; no other remote source is used here.
   */
  public Observable<DesignCollection> installDesignCollectionFromRemote(DesignCollection collection, File parentDir) {
    return installDesignCollectionFromStaticLink(collection, parentDir);
  }

  public Observable<Body> installBodyFromRemote(Body body, File parentDir) {
    return installBodyFromStaticLink(body, parentDir);
  }

  /**
   * Writes the collection's model file from its static link into {@code parentDir}.
   */
  private Observable<DesignCollection> installDesignCollectionFromStaticLink(final DesignCollection collection, final File parentDir) {
    return Async.fromCallable(new Callable<DesignCollection>() {
      @Override
      public DesignCollection call() throws Exception {
        // The target file is named from the remote object id with an .info suffix, while bodies
        // use .emt, the same suffixes as the model links set during meta sync.
        File file = new File(parentDir, collection.getRemoteObjectId() + ".info");
        writeObjectModelsFromStaticLink(collection, file);
        return collection;
      }
    }, Schedulers.io());
  }

  private Observable<Body> installBodyFromStaticLink(final Body body, final File parentDir) {
    return Async.fromCallable(new Callable<Body>() {
      @Override
      public Body call() throws Exception {
        File file = new File(parentDir, body.getRemoteObjectId() + ".emt");
        writeObjectModelsFromStaticLink(body, file);
        return body;
      }
    }, Schedulers.io());
  }
}
