/*
 * setListener must be called before start, because run calls the listener with no null check. run
 * fetches the url through BitmapLoader.get and copies the stream in chunks of up to 8192 bytes to
 * the named file, reporting the running total after each chunk. It ends with onUpdateDone or
 * onUpdateFailed.
 */
package com.h;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads an update file on its own thread into the app's files directory and reports the
 * progress, the finished file or the failure to its listener.
 */
public final class Updater extends Thread {

	/** Called on the download thread. */
	public interface UpdateListener {
		void onUpdateProgress(int bytes);

		void onUpdateDone(File file);

		void onUpdateFailed();
	}

	private final Context context;
	private final String url;
	private final String fileName;
	private UpdateListener listener;

	/** fileName: the name the download is saved under in the files directory. */
	public Updater(Context context, String url, String fileName) {
		this.context = context;
		this.url = url;
		this.fileName = fileName;
	}

	public final void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		InputStream is = BitmapLoader.get(url);
		if (is == null) {
			listener.onUpdateFailed();
			return;
		}
		File file = new File(context.getFilesDir(), fileName);
		try {
			// An existing file of that name is truncated and overwritten.
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int total = 0;
				int n;
				while ((n = is.read(buf)) != -1) {
					out.write(buf, 0, n);
					// A running total: chunks of 8192 and 100 bytes report 8192, then 8292.
					total += n;
					listener.onUpdateProgress(total);
				}
			} finally {
				// Both streams close even when a read or write throws; the catch then reports
				// failure, and onUpdateDone is skipped.
				out.close();
				is.close();
			}
		} catch (IOException e) {
			Log.log("update download failed: " + e);
			listener.onUpdateFailed();
			return;
		}
		listener.onUpdateDone(file);
	}
}
