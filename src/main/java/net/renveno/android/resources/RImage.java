/*
 * Holds an image resource read from an asset path or an http(s) URL, optionally scaled to a fixed
 * size, and hands it to registered listeners. getValue loads synchronously on first use.
 * loadContent either reads on the calling thread, or reads on a low-priority background thread and
 * then stores the result and notifies listeners on the main thread. Web images are cached in the
 * app's files directory under the URL's hash, so later reads skip the download. m_bIsLoading keeps
 * getValue from starting a second read while a threaded load is running.
 */
package net.renveno.android.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import net.renveno.android.httphandling.CHTTPClient;

import org.dom4j.Element;

public class RImage extends IResource {

	Context m_cContext;
	String m_strImagePath;						// assets path, assets://path or http(s) url
	int m_iRequiredWidth = 0;					// scale to this size when both are > 0
	int m_iRequiredHeight = 0;
	Drawable m_dImage = null;
	/**
	 * Becomes true after any read, even one that produced null, so getValue does not retry a
	 * failed image until setImagePath clears it.
	 */
	boolean m_bContentIsLoaded = false;
	boolean m_bIsLoading = false;

	List<Object> m_nsmaCallbacks;				// widgets that are handed the image with setImage(Drawable)

	public RImage(Context a_cContext) {
		m_cContext = a_cContext;
	}

	/**
	 * The path is taken from the node's "path" attribute as the resource manager resolves it. When
	 * that lookup returns null, the node's trimmed text is used instead.
	 */
	RImage(Element a_cxmlImageNode, Context a_cContext, CResourceManager a_cResourceManager) {
		m_cContext = a_cContext;
		m_strImagePath = a_cResourceManager.getXMLNodeForAttribute("path", a_cxmlImageNode);
		if (m_strImagePath == null) {
			m_strImagePath = a_cxmlImageNode.getTextTrim();
		}
	}

	public void setImagePath(String a_strImagePath) {
		m_strImagePath = a_strImagePath;
		// Clearing the flag makes the next getValue read from the new path. The old drawable is
		// kept until then.
		m_bContentIsLoaded = false;
	}

	/**
	 * Takes effect at the next read; an image that is already loaded is not rescaled. If either
	 * size is 0 or less, scaling is off.
	 */
	public void setRequiredImageSize(int a_iWidth, int a_iHeight) {
		m_iRequiredWidth = a_iWidth;
		m_iRequiredHeight = a_iHeight;
	}

	/**
	 * A null listener is ignored. A listener added twice is called twice.
	 */
	public void addCallbackListener(Object a_idCallback) {
		if (a_idCallback != null) {
			if (m_nsmaCallbacks == null) {
				m_nsmaCallbacks = new LinkedList<Object>();
			}
			m_nsmaCallbacks.add(a_idCallback);
		}
	}

	// the image, loaded now unless a load is already under way
	public Drawable getValue() {
		if (!m_bContentIsLoaded && !m_bIsLoading) {
			loadWebImage();
		}
		return m_dImage;
	}

	/**
	 * With a_bInThread false, both the read and the listener calls happen on the caller's thread.
	 */
	public void loadContent(boolean a_bInThread) {
		if (!a_bInThread) {
			loadWebImage();
			sendImageToListeners();
			return;
		}
		// Set before the thread starts, so a getValue call in the meantime returns the current
		// drawable instead of reading a second time.
		m_bIsLoading = true;
		final Handler hMainThread = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Drawable dImage = readImage();
				// The result is stored and the listeners are called on the main thread, so view
				// changes made in setImage happen there.
				hMainThread.post(new Runnable() {
					@Override
					public void run() {
						m_dImage = dImage;
						m_bContentIsLoaded = true;
						m_bIsLoading = false;
						sendImageToListeners();
					}
				});
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public void loadWebImage() {
		m_dImage = readImage();
		m_bContentIsLoaded = true;
	}

	Drawable readImage() {
		Bitmap bBitmap = null;
		// A null or empty path skips reading and the method returns null.
		if (m_strImagePath != null && m_strImagePath.length() > 0) {
			// Any path that starts with "http" counts as a URL, so both http and https URLs go
			// here.
			if (m_strImagePath.startsWith("http")) {
				bBitmap = readWebImage(m_strImagePath);
			} else {
				try {
					InputStream isAsset = m_cContext.getAssets().open(m_strImagePath.replaceFirst("^assets:?/*", ""));
					bBitmap = BitmapFactory.decodeStream(isAsset);
					isAsset.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (bBitmap == null) {
			return null;
		}
		if (m_iRequiredWidth > 0 && m_iRequiredHeight > 0) {
			// Scales to exactly the required size without keeping the aspect ratio: a 200×100
			// bitmap with 50×50 required becomes 50×50.
			bBitmap = Bitmap.createScaledBitmap(bBitmap, m_iRequiredWidth, m_iRequiredHeight, true);
		}
		return new BitmapDrawable(m_cContext.getResources(), bBitmap);
	}

	// the cached copy if there is one, else downloaded and cached
	Bitmap readWebImage(String a_strUrl) {
		// The file name is the URL's decimal String.hashCode followed by ".img". Once this file
		// exists, this method never downloads the image again.
		File fCached = new File(m_cContext.getFilesDir(), String.format("%s.img", Integer.toString(a_strUrl.hashCode())));
		if (!fCached.exists()) {
			// A failed or empty download returns null and writes no cache file.
			byte[] aData = new CHTTPClient().sendGetHttpByteResponse("", "", 100000, a_strUrl);
			if (aData == null || aData.length == 0) {
				return null;
			}
			try (FileOutputStream os = new FileOutputStream(fCached)) {
				os.write(aData);
			} catch (IOException e) {
				// a partly written copy would be read as the cached image next time
				fCached.delete();
				e.printStackTrace();
				// The downloaded bytes are still decoded, so this read shows the image even though
				// caching failed.
				return BitmapFactory.decodeByteArray(aData, 0, aData.length);
			}
		}
		// Also reached right after a successful write, so a fresh download is decoded from the
		// file that was just written.
		return BitmapFactory.decodeFile(fCached.getAbsolutePath());
	}

	void sendImageToListeners() {
		if (m_nsmaCallbacks == null) {
			return;
		}
		for (Object idCallback : m_nsmaCallbacks) {
			try {
				// Listeners are called by reflection. Any object with a public setImage(Drawable)
				// method qualifies, and objects without one are skipped. An exception from one
				// listener does not stop the others. Listeners receive null when the read failed.
				Method mSetImage = idCallback.getClass().getMethod("setImage", Drawable.class);
				mSetImage.invoke(idCallback, m_dImage);
			} catch (NoSuchMethodException e) {
				// the listener takes no image
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
