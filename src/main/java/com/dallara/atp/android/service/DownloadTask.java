package com.dallara.atp.android.service;

import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.util.IOStreamCloseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to the picture cache: the file named by the URL's hashCode under
 * MyApplication.getPicSourcePath(), where the callers look for it. The data goes to a temporary
 * file first and is renamed when complete, so the target exists only once it is whole. Run by
 * the DownloadTaskManager's worker; the callback is called on that thread when the task ends,
 * whether or not the download succeeded (the file exists only if it did).
 */
public class DownloadTask implements Runnable {

	public interface OnFinishCallback {
		void onFinish();
	}

	private String url;
	private OnFinishCallback callback;

	public DownloadTask(String url, OnFinishCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		// hashCode can be negative, giving a name such as "-12345".
		File target = new File(MyApplication.getPicSourcePath(), String.valueOf(url.hashCode()));
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Allows 15 s to connect and 30 s for each read.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Only a 200 response writes anything. Any other code leaves no file.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = connection.getInputStream();
				out = new FileOutputStream(temp);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				// Closing before the rename makes the file complete. Setting out to null keeps
				// finally from closing it a second time.
				out.close();
				out = null;
				temp.renameTo(target);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOStreamCloseUtil.inputStreamClose(in);
			IOStreamCloseUtil.outputStreamClose(out);
			// After a successful rename the temp file no longer exists. After a failure this
			// removes the partial data.
			temp.delete();
			if (connection != null) {
				connection.disconnect();
			}
			// Called last, after the streams and connection are closed.
			if (callback != null) {
				callback.onFinish();
			}
		}
	}
}
