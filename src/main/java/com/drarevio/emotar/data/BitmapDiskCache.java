/*
 * Serves Picasso image loads through a DiskLruCache. load keys each URI by the MD5 hex of its
 * string and first tries the cache. When the cache has no entry, load downloads over
 * HttpURLConnection. It then writes the body into cache entry 0 and reads it back. If there is no
 * cache, or the entry is already being edited, the network stream is returned directly.
 */
package com.drarevio.emotar.data;

import android.net.Uri;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.jakewharton.disklrucache.DiskLruCache;
import com.squareup.picasso.Downloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;

/**
 * Picasso's downloader for remote images, keeping each one in the {@link PicassoDedicated} disk
 * cache; with no cache it only downloads.
 */
@Singleton
public class BitmapDiskCache implements Downloader {
  private final DiskLruCache mCache;

  @Inject public BitmapDiskCache(@PicassoDedicated DiskLruCache cache) {
    mCache = cache;
  }

  @Override public Response load(Uri uri, boolean localCacheOnly) throws IOException {
    // MD5 gives 32 lowercase hex characters, which is always a valid DiskLruCache key, whatever
    // characters the URI has.
    String key = Hashing.md5().hashString(uri.toString(), Charsets.UTF_8).toString();
    Response cached = fromCache(key);
    // A cache hit is returned in both modes; a miss throws only when localCacheOnly is set.
    if (cached != null || localCacheOnly) {
      if (cached == null) {
        throw new IOException("not cached: " + uri);
      }
      return cached;
    }

    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
    // Any status from 300 up fails, including a redirect the connection did not follow.
    if (connection.getResponseCode() >= 300) {
      connection.disconnect();
      throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
    }
    if (mCache == null) {
      return new Response(connection.getInputStream(), false, connection.getContentLength());
    }
    DiskLruCache.Editor editor = mCache.edit(key);
    // edit returns null while another edit of the same key is open, so this download is streamed
    // without caching.
    if (editor == null) {
      return new Response(connection.getInputStream(), false, connection.getContentLength());
    }
    InputStream in = connection.getInputStream();
    OutputStream out = editor.newOutputStream(0);
    try {
      IOUtils.copy(in, out);
      // The stream is closed before commit so that every byte reaches the entry; on a copy error,
      // abort drops the partial entry.
      out.close();
      editor.commit();
    } catch (IOException e) {
      editor.abort();
      throw e;
    } finally {
      IOUtils.closeQuietly(in);
      IOUtils.closeQuietly(out);
      connection.disconnect();
    }
    // Reading back gives Picasso a cached stream with a known length.
    Response response = fromCache(key);
    if (response == null) {
      throw new IOException("cache write failed: " + uri);
    }
    return response;
  }

  private Response fromCache(String key) throws IOException {
    if (mCache == null) {
      return null;
    }
    DiskLruCache.Snapshot snapshot = mCache.get(key);
    return snapshot == null ? null
        : new Response(snapshot.getInputStream(0), true, snapshot.getLength(0));
  }
}
