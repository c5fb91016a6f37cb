/*
 * Fetches localization data from a remote HTTPS host on background threads and passes each result
 * to a handler callback. Every public fetch starts its own thread, builds a query URL with
 * getLocalizationResourceUrl, opens a Basic-auth GET through getConnection, and reads the body
 * with readResponseToBuffer or streams it to disk. Failures are logged and become a null array or
 * a FAILURE result rather than an exception. The volatile isCanceled flag, set by cancel and
 * cleared by resume, is checked between 1024-unit read chunks so a transfer can stop early.
 */
package com.cynevia.darioandroid.communication;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.resource.IGetChangesHandler;
import com.cynevia.darioandroid.resource.IGetLocalizationFileHandler;
import com.cynevia.darioandroid.resource.IGetSpecificFileHandler;
import com.cynevia.darioandroid.resource.IGetSpecificFileHandlerResult;
import com.cynevia.darioandroid.utils.ClientAppInfoHelper;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.ClientProtocolException;

public class DarioLocalizationHttpApi {

	private static final String LOG_TAG = "DarioLocalizationHttpApi";
	/**
	 * Read once at class load, so later environment changes do not affect URLs built by this
	 * class.
	 */
	public static final String HOST = Dario.ENVIRONMENT.getHost();
	
	private static final String SCHEME = "https";

	private static final String URL_LOCALIZATION_FILE = "/lang";
	private static final String URL_SPECIFIC_FILE = "/file";
	private static final String URL_CHANGES = "/changes";

	private static final String LOGIN = "<LOGIN>";
	private static final String PASSWORD = "<PASSWORD>";

	private static final String REQ_PARAM_REVISION_NUM = "r";
	private static final String REQ_PARAM_CURRENT_REVISION_NUM = "cr";
	private static final String REQ_PARAM_ORIGIN = "o";
	private static final String REQ_SHOULD_UPDATE_BEFOREHAND = "u";

	private static final String ORIGIN_COMMON = "common";
	private static final String ORIGIN_MOBILE = "mobile";
	private static final String ORIGIN_MOBILE_ANDROID = "mobile-android";
	private static final String ORIGIN_WEB = "web";

	private static final String ANDROID = "Android";
	
	private static final String VERSION_CODE = "version_code";
	private static final String BUILD_NUMBER = "build_number";
	private static final String MODIFIED_TIME = "modified_time";
	private static final String CLIENT_TYPE = "client_type";
	private static final String CHARSET = "ISO-8859-1";

	/**
	 * Stays set until resume is called, so after cancel every later read in readResponseToBuffer
	 * returns null at its first chunk.
	 */
	private volatile boolean isCanceled = false;
	
	public synchronized void cancel(){
		isCanceled = true;
	}
	
	public synchronized void resume(){
		isCanceled = false;
	}
	
	/**
	 * The handler runs on the worker thread, not the caller's. It receives null for a null
	 * revision, a non-200 status, a cancelled read, unparsable JSON, a body that is not a JSON
	 * array, or any I/O error.
	 */
	public void getLocalizationFile(final Integer revision, final IGetLocalizationFileHandler callback) {
		(new Thread("getLocalizationFile"){
			@Override
			public void run(){
				DarioUtils.log("fetching lang file, revision #" + revision + "...");
				if (revision == null) {
					callback.process(null);
					return;
				}
				
				HttpURLConnection connection = null;
				InputStream in = null;
				BufferedReader br = null;
				StringBuilder responseBuffer = null;
				JsonArray localizationArray = null;
				
				try {
					// For revision 5 this asks for a path like
					// "/lang/?r=5&o=mobile,mobile-android&v=..." followed by the extra client
					// parameters.
					URL url = getLocalizationResourceUrl(URL_LOCALIZATION_FILE, 
							new String[] {REQ_PARAM_REVISION_NUM, REQ_PARAM_ORIGIN}, 
							new String[] {revision.toString(), ORIGIN_MOBILE +","+ORIGIN_MOBILE_ANDROID});
					Log.d("Localization", "url = "+url);
					connection = getConnection(url);
					in = connection.getInputStream();
					br = new BufferedReader(new InputStreamReader(in));
					
					int status = connection.getResponseCode();
					if (status == 200) { // OK ----------------
						responseBuffer = readResponseToBuffer(connection);
						if (responseBuffer != null) {
							JsonParser parser = new JsonParser();
							JsonElement jsonElement = parser.parse(responseBuffer.toString());
							// The cast throws ClassCastException when the body is a JSON object or
							// primitive. The catch below turns that into a null result.
							localizationArray = (JsonArray) jsonElement;
						}

					} else { // ERROR --------------------------------------------------
						if (in != null) {
							DarioUtils.log("ERROR CONTENT: " + readResponseToBuffer(connection));
						}
					}
					
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					if (responseBuffer != null) {
						DarioUtils.log("ERROR CONTENT: " + responseBuffer);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (ClassCastException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					finalizeStreams(connection, in, br);
				}
				// Runs after finally has closed the streams, so the handler never sees an open
				// connection.
				callback.process(localizationArray);
			}
		}).start();
	}
	
	/**
	 * Same flow as getLocalizationFile, but only the "mobile" origin is requested and the "u" flag
	 * carries shouldUpdateBeforehand as "1" or "0". The broad catch also covers a null
	 * shouldUpdateBeforehand, whose unboxing throws. In that case the handler gets null.
	 */
	public void getChanges(final Integer revision, final Boolean shouldUpdateBeforehand, final IGetChangesHandler callback) {
		(new Thread("getChanges"){
			@Override
			public void run(){
				
				if (revision == null) {
					callback.process(null);
					return;
				}
				
				HttpURLConnection connection = null;
				InputStream in = null;
				BufferedReader br = null;
				StringBuilder responseBuffer = null;
				JsonArray localizationArray = null;
				
				try {
					URL url = getLocalizationResourceUrl(URL_CHANGES, 
							new String[] {REQ_PARAM_REVISION_NUM, REQ_SHOULD_UPDATE_BEFOREHAND, REQ_PARAM_ORIGIN}, 
							new String[] {revision.toString(), shouldUpdateBeforehand ? "1" : "0", ORIGIN_MOBILE});
					connection = getConnection(url);
					in = connection.getInputStream();
					br = new BufferedReader(new InputStreamReader(in));
					
					int status = connection.getResponseCode();
					if (status == 200) { // OK ----------------
						responseBuffer = readResponseToBuffer(connection);
						if (responseBuffer != null) {
							JsonParser parser = new JsonParser();
							JsonElement jsonElement = parser.parse(responseBuffer.toString());
							localizationArray = (JsonArray) jsonElement;
						}

					} else { // ERROR --------------------------------------------------
						if (in != null) {
							// Inner catch keeps a failure while logging the error body from
							// reaching the outer handlers. Those would log it as a general fetch
							// failure.
							try {
								DarioUtils.log("ERROR CONTENT: " + readResponseToBuffer(connection));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
				} catch (JsonSyntaxException e) {
					DarioUtils.logException("", e);
					if (responseBuffer != null) {
						DarioUtils.logE("ERROR CONTENT: " + responseBuffer);
					}
				} catch (IOException e) {
					DarioUtils.logException("", e);
				} catch (Exception e){
					DarioUtils.logException("", e);
				} finally {
					finalizeStreams(connection, in, br);
				}
				callback.process(localizationArray);
			}
		}).start();
	}
	
	/**
	 * Reports SUCCESS, FILE_NOT_CHANGED or FAILURE to an optional callback. fileToSave is resolved
	 * inside placeToSave, and fileToDownload names the remote file under "/file". A null callback
	 * is allowed, and the download still runs.
	 */
	public void getSpecificFile(final String fileToDownload, final String fileToSave, 
								final File placeToSave, final Integer revision, final Integer currentRevision,
								final IGetSpecificFileHandler callback) {
		(new Thread("getSpecificFile"){
			@Override
			public void run(){
				// Any missing argument fails at once without touching the network or the disk.
				if (fileToDownload == null || fileToSave == null || placeToSave == null || revision == null || currentRevision == null) {
					if(callback!=null){
						callback.process(IGetSpecificFileHandlerResult.FAILURE);
					}
					return;
				}
				
				InputStream in = null;
				OutputStream out = null;
				HttpURLConnection connection = null;
				IGetSpecificFileHandlerResult returnValue = IGetSpecificFileHandlerResult.FAILURE;
				File createdFile = null;
				
				try {
					File saveTo = new File(placeToSave, fileToSave);
					// Rejects names such as "../x" whose canonical path leaves placeToSave, before
					// any request is made.
					if (!isWithinFolder(placeToSave, saveTo)) {
						throw new IOException("File name points outside of the target folder: " + fileToSave);
					}
					
					// A file already on disk counts as done and is never re-downloaded or compared
					// with the server copy.
					if (saveTo.exists()) {
						returnValue = IGetSpecificFileHandlerResult.SUCCESS;
						DarioUtils.log("file: " + saveTo + " already exists - skipping");
					} else {
						URL url = getLocalizationResourceUrl(URL_SPECIFIC_FILE, fileToDownload,
															new String[] {REQ_PARAM_REVISION_NUM, REQ_PARAM_CURRENT_REVISION_NUM}, 
															new String[] {revision.toString(), currentRevision.toString()});
						connection = getConnection(url);
						connection.connect();
						int status = connection.getResponseCode();
						
						// 304 means the server reports no change between currentRevision and
						// revision, so nothing is written.
						if (status == 304) { // file not changed
							returnValue = IGetSpecificFileHandlerResult.FILE_NOT_CHANGED;
						} else if (status != 200) { // something else went wrong
							throw new ClientProtocolException("Status code different than 200 or 304 recieved");
						} else {
							//everything is fine - download files
							in = connection.getInputStream();
							saveTo.getParentFile().mkdirs();
							out = new FileOutputStream(saveTo);
							// Recorded as soon as the output stream exists, so a cancel or an I/O
							// error during the copy lets the finally block remove the partial
							// file.
							createdFile = saveTo;

							returnValue = IGetSpecificFileHandlerResult.SUCCESS;
							byte[] buffer = new byte[1024];
							int count;
							// read returns -1 at end of stream. The buffer is non-empty, so a
							// chunk of 0 bytes does not occur.
							while ((count = in.read(buffer)) >= 0) {
								synchronized (this) {
									if(isCanceled){
										returnValue = IGetSpecificFileHandlerResult.FAILURE;
										break;
									}
								}
								out.write(buffer, 0, count);
							}
						}
					}
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					returnValue = IGetSpecificFileHandlerResult.FAILURE;
				} catch (IOException e) {
					e.printStackTrace();
					returnValue = IGetSpecificFileHandlerResult.FAILURE;
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Any result other than SUCCESS removes the file created by this call. The out
					// stream is closed first so the delete acts on a closed file.
					if (createdFile != null && returnValue != IGetSpecificFileHandlerResult.SUCCESS) {
						createdFile.delete();
					}
					finalizeStreams(connection, in, null);
				}
				if (callback != null) {
					// For names ending in ".pdf" or ".html" the handler is told SUCCESS whatever
					// result the steps above reached.
					if ((fileToSave != null && fileToSave.endsWith(".pdf"))
						|| (fileToSave.endsWith(".html"))){
						returnValue = IGetSpecificFileHandlerResult.SUCCESS;
					}
					callback.process(returnValue);
				}
			}
		}).start();
	}
	
	@SuppressWarnings("deprecation")
	private URL getLocalizationResourceUrl(String aPath, String aEndpoint, String[] aParamNames, String[] aParamValues) throws MalformedURLException, UnsupportedEncodingException {
		StringBuilder endpoint = new StringBuilder();
		endpoint.append(aPath);
		String fileName = aEndpoint;
		
		endpoint.append(fileName != null && fileName.startsWith("/") ? "" : "/");
		endpoint.append(fileName == null ? "" : fileName);
		
		if (aParamNames != null) {
			endpoint.append("?");
			endpoint.append(aParamNames[0]);
			endpoint.append("=");
			endpoint.append(aParamValues[0]);
			
			for (int i = 1; i < aParamNames.length; i++) {
				endpoint.append("&");
				endpoint.append(aParamNames[i]);
				endpoint.append("=");
				endpoint.append(aParamValues[i]);
			}
			
			// The app version and the client fields below are added only when parameters were
			// given; a null aParamNames gives a bare path.
			endpoint.append("&");
			endpoint.append("v");
			endpoint.append("=");
			endpoint.append(URLEncoder.encode(ClientAppInfoHelper.getAppReleaseVersion(Dario.getInstance()), CHARSET));
			File file;
			try{
				file = new File(Dario.getAppContext().getFilesDir(), "localres/"+Dario.getInstance().getDarioResources().getCurrentLocalizationRevision().toString());
				// Looked up before anything more is appended, so a NameNotFoundException leaves
				// the URL ending at the "v" parameter instead of half-written.
				PackageInfo packageInfo = Dario.getAppContext().getPackageManager().getPackageInfo(Dario.getAppContext().getPackageName(), 0);
				endpoint.append("&");
				endpoint.append(MODIFIED_TIME);
				endpoint.append("=");
				// lastModified returns 0 when the revision folder does not exist, so the server
				// then sees modified_time=0.
				endpoint.append(URLEncoder.encode(file.lastModified()+"", CHARSET));
				endpoint.append("&");
				endpoint.append(BUILD_NUMBER);
				endpoint.append("=");
				endpoint.append(URLEncoder.encode(packageInfo.versionName, CHARSET));
				endpoint.append("&");
				endpoint.append(VERSION_CODE);
				endpoint.append("=");
				endpoint.append(URLEncoder.encode(packageInfo.versionCode+"", CHARSET));
				endpoint.append("&");
				endpoint.append(CLIENT_TYPE);
				endpoint.append("=");
				endpoint.append(URLEncoder.encode(ANDROID, CHARSET));
			}catch(PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}
			
		}
		
		// The three-argument URL constructor uses the scheme's default port, 443 for https.
		return new URL(SCHEME, HOST, endpoint.toString());
	}
	
	/**
	 * Compares canonical paths, which resolves "..", "." and symbolic links. The separator is
	 * appended so that a folder "/a/res" does not accept "/a/res2/f" by plain prefix match. The
	 * folder itself is not accepted either.
	 */
	private static boolean isWithinFolder(File aFolder, File aFile) throws IOException {
		String folderPath = aFolder.getCanonicalPath();
		String filePath = aFile.getCanonicalPath();
		String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	private URL getLocalizationResourceUrl(String aPath, String[] aParamNames, String[] aParamValues) throws MalformedURLException, UnsupportedEncodingException {
		return getLocalizationResourceUrl(aPath, null, aParamNames, aParamValues);
	}
	
	/**
	 * Opens the connection object only. The request goes out on connect, getInputStream or
	 * getResponseCode.
	 */
	private HttpURLConnection getConnection(URL aUrl) throws IOException {
		String temp = LOGIN + ":" + PASSWORD;
		String base64 = new String(Base64.encodeBase64(temp.getBytes()), "UTF-8");
		
		HttpURLConnection connection = (HttpURLConnection) aUrl.openConnection();
		// 30 000 ms applies separately to connecting and to each blocking read.
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Authorization", "Basic " + base64);
		
		return connection;
	}
	
	/**
	 * Decodes as ISO-8859-1, which maps each byte to exactly one char, so no byte sequence fails
	 * to decode. Returns null when cancel was called before any chunk finished, and callers treat
	 * null as no response.
	 */
	public StringBuilder readResponseToBuffer(HttpURLConnection aConnection) throws IOException {
		StringBuilder result = new StringBuilder();
		BufferedReader br = null;
		
		try {
			// Wraps the connection's input stream in its own reader and closes it in finally, so
			// the stream is closed when this returns.
			br = new BufferedReader(new InputStreamReader(aConnection.getInputStream(), "ISO-8859-1"));
			char[] buffer = new char[1024];
			int len;

			while ( (len = br.read(buffer)) >= 0) {
				synchronized (this) {
					if(isCanceled){
						return null;
					}
				}

				result.append(buffer, 0, len);
			}
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Each close is attempted independently, so a failure closing the reader still lets the stream
	 * close and the connection disconnect. Every argument may be null.
	 */
	private void finalizeStreams(HttpURLConnection aConnection, InputStream aInputStream, BufferedReader aReader) {
		if (aReader != null) {
			try {
				aReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (aInputStream != null) {
			try {
				aInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (aConnection != null) {
			aConnection.disconnect();
		}
	}
	
}
