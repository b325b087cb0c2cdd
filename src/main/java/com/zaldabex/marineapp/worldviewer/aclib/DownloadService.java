/*
 * Runs network jobs one intent at a time on the IntentService worker thread, picking the job by
 * comparing the intent's "type" extra with ACConnection.ConnectionType ordinals. Short requests
 * POST the "post" extra to the "url" extra, parse the text reply into a map with parseResultString
 * or parseXml, and broadcast it under the "myIntentService" action. Bulk and update jobs stream
 * the reply into a file in the ACC folder of external storage and send a "receiver" progress
 * broadcast per chunk; bulk archives then go through unZip. The fields Response, info,
 * urlParameters and wl are reused by each intent, so they hold the values of the last job.
 */
package com.zaldabex.marineapp.worldviewer.aclib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadService extends IntentService {
	/**
	 * Power manager and the partial wake lock that the file-download branches acquire before
	 * downloading and release after their completion broadcast.
	 */
	PowerManager pm;
	PowerManager.WakeLock wl;
	String urlParameters;
	/**
	 * Text of the last short reply, sent as the "response" extra of the result broadcast.
	 */
	String Response;
	/**
	 * Parsed reply of the last job, sent as the "map" extra; the file-download branches reset it
	 * to null, so it stays null unless they fail.
	 */
	HashMap<String, String> info;

	public DownloadService() {
		super("DownloadService");
	}

	/**
	 * Asks for network types 0 and 1, Android's TYPE_MOBILE and TYPE_WIFI constants, and returns
	 * true as soon as either one is connected or connecting, false otherwise.
	 */
	public boolean checkInternetOn() {

		boolean haveConnectFi = false;
		boolean haveConnectMo = false;

		ConnectivityManager conMan = (ConnectivityManager) getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conMan.getNetworkInfo(0);
		if (ni != null && (ni.getState() == NetworkInfo.State.CONNECTED || ni.getState() == NetworkInfo.State.CONNECTING)) {
			haveConnectFi = true;
		}

		ni = conMan.getNetworkInfo(1);
		if (ni.getState() == NetworkInfo.State.CONNECTING || ni.getState() == NetworkInfo.State.CONNECTED) {
			haveConnectMo = true;
		}

		if (haveConnectFi == true || haveConnectMo == true)
			return true;
		else if (haveConnectFi == false && haveConnectMo == false)
			return false;
		else if (!(ni.getState() == NetworkInfo.State.DISCONNECTED)
				|| !(ni.getState() == NetworkInfo.State.DISCONNECTED)) {
		}

		return false;
	}

	/**
	 * Extracts fileZip into targetPath, then deletes the archive. Any IOException is passed on, so
	 * the download ends as an error, and a failed extraction leaves the archive in place.
	 */
	public void unZip(String targetPath, String fileZip) throws IOException {

		// Each entry is copied to disk in 1 KB chunks through this buffer.
		byte[] buffer = new byte[1024];
		FileInputStream fis = null;
		ZipInputStream zis = null;
		FileOutputStream fos = null;

		try {
			File folder = new File(targetPath);
			// mkdir creates only the last folder level; the download branch in this class already
			// made the ACC folder with mkdirs before calling here.
			if (!folder.exists()) {
				folder.mkdir();
			}

			// get the zip file content
			fis = new FileInputStream(fileZip);

			// the downloaded archive starts with a 15-byte header before the zip data
			fis.skip(15);

			zis = new ZipInputStream(fis);
			// get the zipped file list entry
			ZipEntry ze = zis.getNextEntry();

			while (ze != null) {

				String fileName = ze.getName();
				File newFile = new File(targetPath + File.separator + fileName);

				// skip entries that would be written outside the target folder
				if (!newFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
					ze = zis.getNextEntry();
					continue;
				}

				System.out.println("file unzip : " + newFile.getAbsoluteFile());

				// Directory entries only create folders; a file entry gets its parent folders made
				// first, since a zip can list a file without a separate entry for its folder.
				if (ze.isDirectory()) {
					newFile.mkdirs();
					ze = zis.getNextEntry();
					continue;
				}

				new File(newFile.getParent()).mkdirs();

				// FileOutputStream without append truncates, so each file entry replaces any
				// existing file at that path.
				fos = new FileOutputStream(newFile);

				int len;
				// zis.read returns only the current entry's bytes and reports the end at the entry
				// boundary, so each file receives exactly its own data.
				while ((len = zis.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}

				fos.close();
				ze = zis.getNextEntry();
			}

			fis.close();

			zis.closeEntry();
			zis.close();

			System.out.println("Done");

			File file = new File(fileZip);
			file.delete();

		} finally {
			// closeQuietly skips nulls and only logs close errors, so cleanup after a failure
			// cannot replace the original exception.
			closeQuietly(fos);
			closeQuietly(zis);
			closeQuietly(fis);
		}

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// getIntExtra falls back to 11 when "type" is absent; an intent whose type matches none of
		// the three branches is dropped with no broadcast.
		if (intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_VALIDATE_USER.ordinal()
				|| intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_BULK_COUNTS.ordinal()

				|| intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_UPDATE_COUNTS.ordinal()
				|| intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_UPDATE_FIRST_COUNTS.ordinal()

				|| intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_SUBMIT_REVIEW.ordinal()) {
			HttpURLConnection connection = null;
			try {
				urlParameters = intent.getStringExtra("post");
				URL url;

				url = new URL(intent.getStringExtra("url"));

				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				// The header counts getBytes() in the default charset, while writeBytes sends one
				// low byte per char; the two agree for ASCII form data such as URL-encoded text.
				connection.setRequestProperty("Content-Length",
						"" + Integer.toString(urlParameters.getBytes().length));
				connection.setRequestProperty("Content-Language", "en-US");

				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);

				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();

				InputStream in = connection.getInputStream();
				// Lines are joined without their line breaks, so a multi-line reply reaches the
				// parsers as one string.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder str = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					str.append(line);
				}
				reader.close();

				Response = str.toString();

				if (Response != null) {
					// Count updates reply in XML and go to parseXml; the other short requests
					// reply with key=value pairs joined by & for parseResultString.
					if (intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_UPDATE_COUNTS.ordinal()
							|| intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_UPDATE_FIRST_COUNTS
									.ordinal()) {
						info = parseXml(Response);
					} else {
						info = parseResultString(Response);
					}
				}

			} catch (Exception e) {
				Response = "hi";
				info = parseResultString("result=err");
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}

			// The result broadcast goes out on success and failure alike; receivers tell jobs
			// apart by "restype", the request's type ordinal.
			Intent intentnew = new Intent();
			intentnew.setAction("myIntentService");
			intentnew.putExtra("response", Response);
			intentnew.putExtra("map", info);
			intentnew.putExtra("restype", intent.getIntExtra("type", 11));
			sendBroadcast(intentnew);
			stopSelf();
		} else if (intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_MARKER_BULK.ordinal()
				|| intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_REVIEW_BULK.ordinal()) {
			HttpURLConnection urlConn = null;
			FileOutputStream fos = null;
			InputStream is = null;
			// Cleared so that a successful download broadcasts a null map and only a failure sends
			// result=err.
			info = null;
			try {
				pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

				// The partial wake lock keeps the CPU running with the screen off through the
				// whole download and extraction.
				wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag:");

				wl.acquire();

				URL url;

				urlParameters = intent.getStringExtra("post");
				url = new URL(intent.getStringExtra("url"));
				urlConn = (HttpURLConnection) url.openConnection();

				urlConn.setRequestMethod("POST");
				urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				urlConn.setRequestProperty("Content-Length",
						"" + Integer.toString(urlParameters.getBytes().length));
				urlConn.setRequestProperty("Content-Language", "en-US");

				urlConn.setUseCaches(false);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);

				DataOutputStream wr = new DataOutputStream(urlConn.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();

				// Both bulk archives are saved in the ACC folder of external storage and extracted
				// into that same folder.
				String ZIP_PATH = Environment.getExternalStorageDirectory().toString() + "/ACC";
				Log.v("LOG_TAG", "PATH: " + ZIP_PATH);
				File zipFile = new File(ZIP_PATH);

				zipFile.mkdirs();

				File zippedFile;

				if (intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_MARKER_BULK.ordinal())
					zippedFile = new File(zipFile, "marker.zip");
				else
					zippedFile = new File(zipFile, "review.zip");

				fos = new FileOutputStream(zippedFile);

				is = urlConn.getInputStream();
				// Reads 4 KB at a time; each chunk sends one progress broadcast before it is
				// written to the file.
				int bufferSize = 4 * 1024;
				byte[] buffer = new byte[bufferSize];

				long total = 0;
				int len;
				while ((len = is.read(buffer)) != -1) {

				    total += len;
					
					Intent intentnew = new Intent();
					intentnew.setAction("receiver");
					if (intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_MARKER_BULK.ordinal()) {
						intentnew.putExtra("desc", "Downloading Details");
						intentnew.putExtra("length", intent.getStringExtra("size"));
					} else {
						intentnew.putExtra("desc", "Downloading Reviews ");
						intentnew.putExtra("length", intent.getStringExtra("size"));
					}
					
				    intentnew.putExtra("total", total);
					// The "size" extra is parsed again for each chunk; 2048 bytes received of size
					// "8192" gives 25. A missing, non-numeric or zero size throws here, and the
					// catch turns the job into result=err.
					intentnew.putExtra("percentage", (total*100) / Long.parseLong(intent.getStringExtra("size")));
					sendBroadcast(intentnew);
					fos.write(buffer, 0, len);
				}
				fos.close();
				is.close();
				// Extraction starts only after both streams are closed, so the archive on disk is
				// complete when unZip opens it.
				unZip(ZIP_PATH, String.valueOf(zippedFile));
			} catch (Exception ex) {
				ex.printStackTrace();
				Response = "hi";
				info = parseResultString("result=err");
			} finally {
				closeQuietly(fos);
				closeQuietly(is);
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}

			// Sent after a failure too; then "map" holds result=err while "response" still says
			// completed.
			Intent intentnew = new Intent();
			intentnew.setAction("myIntentService");
			intentnew.putExtra("restype", intent.getIntExtra("type", 11));
			intentnew.putExtra("map", info);
			if (intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_MARKER_BULK.ordinal())
				intentnew.putExtra("response", "details completed");
			else
				intentnew.putExtra("response", "review completed");
			sendBroadcast(intentnew);
			wl.release();
			stopSelf();
		} else if (intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_MARKER_UPDATE.ordinal()
				|| intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_REVIEW_UPDATE.ordinal()) {
			HttpURLConnection urlConn = null;
			FileOutputStream fos = null;
			InputStream is = null;
			info = null;
			try {
				pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

				wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag:");

				wl.acquire();

				urlParameters = intent.getStringExtra("post");
				URL url;

				url = new URL(intent.getStringExtra("url"));
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestMethod("POST");
				urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				urlConn.setRequestProperty("Content-Length",
						"" + Integer.toString(urlParameters.getBytes().length));
				urlConn.setRequestProperty("Content-Language", "en-US");

				urlConn.setUseCaches(false);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);

				DataOutputStream wr = new DataOutputStream(urlConn.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();

				String ZIP_PATH = Environment.getExternalStorageDirectory().toString() + "/ACC";
				Log.v("LOG_TAG", "PATH: " + ZIP_PATH);
				File zipFile = new File(ZIP_PATH);

				zipFile.mkdirs();

				File zippedFile;

				// Update replies are stored as plain XML files; this branch only writes them, with
				// no unzip or parse step.
				if (intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_MARKER_UPDATE.ordinal())
					zippedFile = new File(zipFile, "MarkerUpdate.xml");
				else
					zippedFile = new File(zipFile, "ReviewUpdate.xml");
				fos = new FileOutputStream(zippedFile);

				is = urlConn.getInputStream();
				int bufferSize = 4 * 1024;
				byte[] buffer = new byte[bufferSize];

				int len;
				while ((len = is.read(buffer)) != -1) {

					// These progress broadcasts carry no byte counts: "done" is 1 for markers and
					// 2 for reviews, with "desc1" as the label.
					Intent intentnew = new Intent();
					intentnew.setAction("receiver");
					if (intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_MARKER_UPDATE.ordinal()) {
						intentnew.putExtra("done", 1);
						intentnew.putExtra("desc1", "Updating Markers");
					} else {
						intentnew.putExtra("done", 2);
						intentnew.putExtra("desc1", "Updating Reviews ");
					}
					sendBroadcast(intentnew);
					fos.write(buffer, 0, len);
				}
				fos.close();
				is.close();

			} catch (Exception ex) {
				ex.printStackTrace();
				Response = "hi";
				info = parseResultString("result=err");
			} finally {
				closeQuietly(fos);
				closeQuietly(is);
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}

			Intent intentnew = new Intent();
			intentnew.setAction("myIntentService");
			intentnew.putExtra("restype", intent.getIntExtra("type", 11));
			intentnew.putExtra("map", info);
			if (intent.getIntExtra("type", 11) == ACConnection.ConnectionType.CONN_MARKER_UPDATE.ordinal())
				intentnew.putExtra("response", "details completed");
			else
				intentnew.putExtra("response", "review completed");
			sendBroadcast(intentnew);
			wl.release();
			stopSelf();
		}

	}

	/**
	 * Splits on & and then at each first =, so "result=ok&msg=a=b" gives result→ok and msg→a=b; a
	 * repeated key keeps its last value. Each piece must contain =, or kv has one element and
	 * kv[1] throws.
	 */
	public HashMap<String, String> parseResultString(String result) {
		HashMap<String, String> map = new HashMap<String, String>();
		String[] strarr;

		strarr = result.split("&");
		for (String str : strarr) {
			String[] kv = str.split("=", 2);
			map.put(kv[0], kv[1]);
		}

		return map;
	}

	/**
	 * Splitting "<r><a>1</a><b>2</b>" on < gives "", "r>", "a>1", "/a>", "b>2", "/b>"; only even
	 * indexes from 2 up to 10, short of the last piece, are read, each split at > into tag and
	 * value, here a→1 and b→2, so at most five pairs are kept.
	 */
	public HashMap<String, String> parseXml(String result) {
		HashMap<String, String> map = new HashMap<String, String>();
		String[] strarr;

		strarr = result.split("<");
		for (int str = 0; str < strarr.length - 1; str++) {
			if (str > 0) {
				if (str % 2 == 0 && str < 12) {
					String[] kv = strarr[str].split(">");
					map.put(kv[0], kv[1]);
				}
			}

		}
		return map;
	}

	/**
	 * Closes c if it is non-null, and logs any IOException instead of throwing it.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
