/*
 * Static helpers for HTTP transfers, file and folder handling, zip extraction and small string
 * conversions. fetchBytes, downloadToFile and their progress variants all funnel into
 * downloadToStream, which streams a GET response into a caller's OutputStream. The POST, PUT and
 * DELETE helpers buffer the whole response in memory. Copy, download and unzip loops share one
 * ProgressListener protocol: getBufferSize picks the buffer size, onProgress receives running
 * totals, and a true result from onProgress stops the transfer wherever that result is read. The
 * copy and download methods close the streams passed to them, so callers hand over ownership.
 */
package lorrevel.privcore;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.Provider;
import java.security.Provider.Service;
import java.security.Security;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

import lorrevel.core.NumberParser;

public final class NetUtils {
	
	
	/**
	 * Connect and read timeouts in milliseconds, set on the GET, POST and PUT connections.
	 */
	@Deprecated
	private static final int CONNECT_TIMEOUT = 5000;
	@Deprecated
	private static final int READ_TIMEOUT = 8000;

	/**
	 * Added to a negative byte to map it into 0..255, e.g. -1 becomes 255.
	 */
	private static final int BYTE_VALUE_COUNT = 256;
	private static final int BYTE_MASK = 255;
	/**
	 * Fallback buffer size (64 KiB) used when no listener supplies a positive one.
	 */
	@Deprecated
	private static final int BUFFER_SIZE = 64*1024;
	
	private static final int HEX_RADIX = 16;
	private static final int SECONDS_PER_HOUR = 60*60;
	private static final int SECONDS_PER_MINUTE = 60;
	private static final int MINUTES_PER_HOUR = 60;
	/**
	 * Its presence in the request headers marks a resumed download.
	 */
	private static final String RANGE_HEADER = "Range";
	
	private static final long GIGABYTE = 1024l*1024*1024;
	private static final long MEGABYTE = 1024l*1024;
	private static final long KILOBYTE = 1024l;
	
	private static final String TAG = NetUtils.class.getSimpleName();
	
	private NetUtils() { }
	
	/**
	 * Returns the first index whose element equals item, or -1. Elements must not be null, since
	 * equals is called on them.
	 */
	public static int indexOf(String[] array,String item){
		int result=-1;
		for (int i = 0; i<array.length; i++) {
			if (array[i].equals(item)) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Builds one "provider:" line per installed security provider, each followed by an indented
	 * line for the algorithm of each of its services.
	 */
	public static String describeProviders() {
		StringBuffer sb = new StringBuffer();
		for (Provider p: Security.getProviders()) {
			sb.append("provider: ").append(p.getName()).append("\n");
			for (Service s: p.getServices()) {
				sb.append("  algorithm: ").append(s.getAlgorithm()).append("\n");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Takes seconds. Under an hour the result is mm:ss (125 gives "02:05"). From an hour up it is
	 * hours plus "h" and two-digit minutes with no seconds (3725 gives "1h02").
	 */
	public static String formatDuration(int duration) {
		int hours = duration/SECONDS_PER_HOUR;
		int minutes = (duration - (hours*SECONDS_PER_HOUR))/SECONDS_PER_MINUTE;
		int seconds = duration%SECONDS_PER_MINUTE;
		String hoursS = (hours==0)?"":hours+"h";
		String minutesS = padLeft(minutes+"", 2);
		String secondsS = (hours==0)?padLeft(seconds+"", 2):"";
		return hoursS + minutesS + ((hours==0)?":":"")+ secondsS;
	}
	
	/**
	 * Returns a given exception stack trace as a string (short for reporting etc). 
	 * 
	 * @param ex exception
	 * @return stack trace as a string
	 */
	public static String stackTraceToString(Exception ex) {
		StringWriter errors = new StringWriter();
		ex.printStackTrace(new PrintWriter(errors));
		return errors.toString();
	}

	
	/**
	 * Keeps the last requiredLen characters after prefixing eight zeros: ("5", 2) gives "05", and
	 * a longer input is cut from the left. requiredLen above the input length plus eight throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String padLeft(String original, int requiredLen) {
		String padded = "00000000" + original; //at least eight zeros
		return padded.substring(padded.length()-requiredLen);
	}
	
	
	/**
	 * Replaces the {0}, {1}, ... placeholders in format with the given parameters
	 */
	public static String fillPlaceholders(String format, String... params) {
		String result = format;
		if (params != null) {
			// Replacements run in index order, so "{0} of {1}" with "3","5" gives "3 of 5". A
			// parameter that itself contains "{1}" would be replaced again in a later pass.
			for (int i=0;i<params.length;i++) {
				result = result.replace("{"+i+"}", params[i]); 
			}
		}
		return result;
	}
	

	/**
	 * Returns key for a given value
	 */
	public static String findKeyByValue(Map<String,String> map, String value) {
		String result = null;
		// The first match in the map's iteration order wins, and null is returned when none
		// matches. A null value in the map throws, because equals is called on it.
		for (Entry<String,String> entry : map.entrySet()) {
			if (entry.getValue().equals(value)) {
				result = entry.getKey();
				break;
			}
		}
		return result;
	}

	public static String propertiesToString(Properties properties) {
		StringBuffer sb = new StringBuffer();
		// Writes one key=value line per entry, in the key set's iteration order, with no escaping.
		for (Object key : properties.keySet()) {
			sb.append(key).append("=");
			sb.append(properties.get(key)).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Converts array of bytes to a hexadecimal string 
	 * 
	 * @param data array of bytes to convert
	 * @return hexadecimal string representation of array
	 */
	public static String bytesToHex(byte[] data) {
		StringBuffer hex = new StringBuffer();

	    for(byte b :  data) {
	    	int n = b;
	    	// Negative bytes are shifted into 0..255 so toHexString never sees sign-extended
	    	// values.
	    	if(n < 0) 
	    		n = BYTE_VALUE_COUNT + b;
	    	String h = Integer.toHexString(n);
	    	// A leading zero is added and the last two characters kept, so 10 gives "0a" and 255
	    	// gives "ff".
	    	h = "0"+h;
			hex.append(h.substring(h.length()-2));
	    }
		
		return hex.toString();
	}

	public static String toJsonArray(String[] arr) {
 		JSONArray json = new JSONArray();
 		for (String el : arr) {
 			json.put(el);
 		}
 		return json.toString();
 	}
 	
	
	/**
	 * Only an existing directory is removed. A plain-file target is left in place.
	 */
	public static void deleteRecursively(File target) {
		if (target.exists() && target.isDirectory()) {
			// listFiles returns null when the directory cannot be read; then only the final delete
			// of the directory itself is tried.
			if (target.listFiles() != null)
				for (File f : target.listFiles()) {
					if (f.isDirectory()) deleteRecursively(f);
					else f.delete();
				}
			// The directory is deleted after its children, since File.delete fails on a non-empty
			// directory.
			target.delete();
		}
	}
	
	public static void copyFile(File src, File dest) throws IOException {
		copyFileWithProgress(src,dest,null);
	}
	
	public static void copyFileWithProgress(File src, File dest, ProgressListener progressListener) throws IOException {
		copyStreamWithProgress(new FileInputStream(src),new FileOutputStream(dest),progressListener,src.length());
	}
	
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		copyStreamWithProgress(in,out,null,0);
	}

	/**
	 * Copies until read returns zero or less, then closes both streams even on error. size is cast
	 * to int for the listener, and copyStream passes 0 for it.
	 */
	public static void copyStreamWithProgress(InputStream in, OutputStream out, ProgressListener progressListener, long size) throws IOException {
		int bufferSize = 0;
		int total = 0;
		
		// A listener's getBufferSize gets the first say; a result of zero or less falls back to
		// BUFFER_SIZE.
		if (progressListener!=null) 
			bufferSize = progressListener.getBufferSize((int)size);
		
		if (bufferSize <= 0) 
			bufferSize = BUFFER_SIZE;
			
		byte[] buff = new byte[bufferSize];
		// Reports zero before the first read so a progress display can start from empty.
		if (progressListener!=null) progressListener.onProgress(0, (int)size);
		
		try {
			while (true) {
				int read = in.read(buff);
				if (read <= 0) {
					break;
				} else {
					out.write(buff, 0, read);
					total += read;
					// The return value of onProgress is not read here, so a listener cannot stop
					// this copy.
					if (progressListener != null)
						progressListener.onProgress(total, (int)size);
				}
			}
		} finally {
			in.close();
			out.close();
		}
	}
	
	public static void downloadToFile(String url, Map<String,String> headers, File dest) throws IOException  {
		downloadToFileWithProgress(url,headers,dest,null);
	}
	
	@Deprecated
	public static void applyRequestHeaders(HttpURLConnection conn, Map<String, String> headers) {
		if (headers != null) {
			for (Entry<String,String> entry: headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
	}

	
	/**
	 * Depth-first walk that adds each directory before its contents; moveTree relies on this order
	 * so target folders exist before files are renamed into them. listFiles returning null here
	 * would throw.
	 */
	private static void collectFiles(List<File> files, File folder, File source) {
		for (File f: folder.listFiles()) {
			if (f.isDirectory()) {
				files.add(f);
				collectFiles(files,f,source);
			} else 
				files.add(f);
		}
	}
	
	
	
	public static boolean downloadToFileWithProgress(String url, Map<String, String> headers, File dest, ProgressListener progressListener) throws IOException  {
		// A Range header means a resume, so the file is appended to instead of truncated, unless the
		// server answers with the whole file. headers must not be null here.
		boolean append = headers.containsKey(RANGE_HEADER);
		FileOutputStream os = new FileOutputStream(dest, append);
		return downloadToStream(url, headers, os, progressListener);
	}
	
	/**
	 * Performs a GET into os. It returns false without writing on 304 Not Modified or 410 Gone,
	 * and true after the body is copied. The url must be HTTP or HTTPS because the connection is
	 * cast to HttpURLConnection. os is closed in every case.
	 */
	public static boolean downloadToStream(String url, Map<String, String> headers, OutputStream os, ProgressListener progressListener) throws IOException {
		InputStream is = null;
		try {
			boolean stopped = false;
			long ts = System.currentTimeMillis();
			Log.d(TAG,"Download start "+url);
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (headers != null)
				for (Entry<String,String> entry: headers.entrySet())
					conn.addRequestProperty(entry.getKey(), entry.getValue());
			
			// getResponseCode sends the request, so all headers have to be added before this line.
			int code = ((HttpURLConnection)conn).getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_MODIFIED)
				return false;
			
			if (code == HttpURLConnection.HTTP_GONE)
				return false;
			
			int bufferSize = 0;
			int total = 0;
			int contentLength = 0;

			// A server that ignores the range answers 200 with the whole file, which then replaces
			// the part an appended file holds.
			if (code == HttpURLConnection.HTTP_OK && headers != null && headers.containsKey(RANGE_HEADER) && os instanceof FileOutputStream)
				((FileOutputStream)os).getChannel().truncate(0);

			// On 206 the progress total starts at the range start: "bytes=100-" yields 100, and
			// with a Content-Length of 900 the listener sees 100 of 1000.
			if (code == HttpURLConnection.HTTP_PARTIAL && headers != null && headers.containsKey(RANGE_HEADER)) {
				String range = headers.get(RANGE_HEADER);
				range = range.replace("bytes=", "");
				String from = range.split("-")[0];
				total = NumberParser.parseInt(from);
			}

			// Content-Length counts only the bytes still to send, so the range start is added to
			// get the full size.
			contentLength = total + NumberParser.parseInt(conn.getHeaderField("Content-Length"));
			
			if (progressListener!=null) {
				progressListener.onStart();
				progressListener.onProgress(total, contentLength);
				bufferSize = progressListener.getBufferSize(contentLength);
			}
				
			is = conn.getInputStream();
			byte[] buff = new byte[bufferSize>0?bufferSize:BUFFER_SIZE];
			// A listener returning true from onProgress ends the read loop early; onEnd is still
			// called.
			while (!stopped) {
				int read = is.read(buff);
				if (read <= 0) {
					break;
				} else {
					os.write(buff, 0, read);
					total += read;
					if (progressListener != null)
						stopped = progressListener.onProgress(total, contentLength);
				}
			}
			if (progressListener!=null) {
				progressListener.onEnd();
			}
			ts = System.currentTimeMillis() - ts;
			Log.d(TAG,"Download end "+ts+"[ms] "+url);
			return true;
		} finally {
			// The response stream is closed only if it was opened, while os is closed even on the
			// early 304 and 410 returns.
			if (is != null) is.close();
			os.close(); 
		}		
	}
	
	public static byte[] fetchBytes(String url, Map<String, String> headers) throws IOException {
		return fetchBytesWithProgress(url,headers,null);
	}
	
	
	/**
	 * Sends the stream as a POST body and returns the whole response body. The input stream is not
	 * closed here; the caller keeps it. length is only passed through to the listener.
	 */
	public static byte[] postStream(String url, Map<String, String> headers, InputStream is, long length, ProgressListener progressListener) throws IOException {
		OutputStream out = null;
		ByteArrayOutputStream os = null;
		InputStream responseStream = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);

			applyRequestHeaders(connection, headers);
			
		    connection.setRequestMethod("POST");
		    connection.setDoOutput(true);
		    connection.connect();
			
			byte[] buff = new byte[BUFFER_SIZE];
			int totalRead = 0;
			// The body is flushed after each chunk, with progress reported from the bytes sent
			// before that chunk.
			out = connection.getOutputStream();
			while (true) {
				int r = is.read(buff);
				if (r <= 0) { 
					break;
				}
				out.write(buff, 0, r);
				if (progressListener != null) {
					progressListener.onProgress(totalRead, (int)length);
				}
				totalRead += r;
				out.flush();
			}
			
			// The response is read through the same buffer, since the upload is finished by this
			// point.
			os = new ByteArrayOutputStream();
			responseStream = connection.getInputStream();
			while (true) {
				int r = responseStream.read(buff);
				if (r <= 0) {
					break;
				} else {
					os.write(buff, 0, r);
				}
			}
			
			return os.toByteArray();
		} finally {
			// The connection's response, buffer and request streams are closed; the caller's input
			// stream is not.
			if (responseStream != null) responseStream.close();
			if (os != null) os.close();
			if (out != null) out.close();
		}
	}

	/**
	 * Writes body as a POST with the platform default charset and returns the response bytes. On
	 * an IOException the status code, message and any response bytes read so far are logged, and
	 * the exception is rethrown.
	 */
	@Deprecated
	public static byte[] postForBytes(String url, Map<String, String> headers, String body) throws IOException {
		OutputStreamWriter wr = null;
		ByteArrayOutputStream os = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);

			applyRequestHeaders(connection, headers);
			
		    connection.setRequestMethod("POST");
		    connection.setDoOutput(true);
		    connection.connect();
			
			wr = new OutputStreamWriter(connection.getOutputStream());
			wr.write(body);
			wr.flush();
			
			os = new ByteArrayOutputStream();
			InputStream responseStream = connection.getInputStream();
			byte[] buff = new byte[BUFFER_SIZE];
			while (true) {
				int r = responseStream.read(buff);
				if (r <= 0) {
					break;
				} else {
					os.write(buff, 0, r);
				}
			}
			
			return os.toByteArray();
		} catch (IOException ex) {
			if (connection != null) {
				Log.d(TAG, "Error response code " + connection.getResponseCode());
				Log.d(TAG, "Error response message " + connection.getResponseMessage());
			}
			if (os != null) {
				Log.d(TAG, "Error response body " + os.toString());
			}
			throw ex;
		} finally {
			if (os!=null) os.close();
			if (wr!=null) wr.close(); 
		}
	}

	/**
	 * Posts data form-encoded: each key and value URL-encoded as UTF-8, joined as k=v&k=v.
	 */
	public static byte[] post(String url, Map<String, String> headers, Map<String, String> data) throws IOException {
		// Parameters are joined in the map's iteration order; an empty map sends an empty body.
		StringBuffer body = new StringBuffer();
		for (Entry<String,String> entry : data.entrySet()) {
			if (body.length() > 0)
				body.append("&");
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=");
			body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return postForBytes(url, headers, body.toString());
	}

	/**
	 * On a 304 or 410 nothing is written, so the result is an empty array rather than null.
	 */
	public static byte[] fetchBytesWithProgress(String url, Map<String,String> headers, ProgressListener progressListener) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		downloadToStream(url, headers, os, progressListener);
		return os.toByteArray();
	}


	
	public static byte[] fetchBytesWithProgress(String url, ProgressListener progressListener) throws IOException {
		return fetchBytesWithProgress(url, null, progressListener);
	}
	
	/**
	 * Returns null for any failure, including input that is not a JSON array.
	 */
	public static String[] parseJsonArray(String json) {
		try {
			JSONArray ja = new JSONArray(json);
			String[] res=new String[ja.length()];
			for (int i = 0; i < ja.length(); i++) { 
				res[i] = ja.getString(i);
			}
			return res;
		} catch (Exception ex) {
		}
		return null;
	}
	
	/**
	 * Parses only the first two characters as one hexadecimal byte, e.g. "ff00" gives 255.
	 */
	public static int hexByteValue(String hex) {
		return Integer.parseInt(hex.substring(0,2),HEX_RADIX);
	}

	/**
	 * Sums file lengths through all subdirectories. A directory that cannot be listed counts as
	 * zero.
	 */
	public static long totalSize(File folder){
		long total=0;
		File[] files=folder.listFiles();
		if (files != null) {
			for(File file:files){
				if (file.isDirectory()) total+=totalSize(file);
				else total+=file.length();
			}
		}
		return total;
	}
	
	/**
	 * Moves every file under from into the same relative place under to, creating directories as
	 * needed. Returns the list of source paths that were collected.
	 */
	public static List moveTree(File from, File to) throws IOException {
		List<File> files = new ArrayList<File>();
		collectFiles(files,from,to);
		to.mkdirs();
		String sourceRoot = from.getCanonicalPath();
		for (File f: files) {
			// The root path plus its separator is cut off, e.g. from /a/b with /a/b/c/d.txt gives
			// "c/d.txt".
			String relativePath = f.getCanonicalPath().substring(sourceRoot.length()+1);
			File target = new File(to,relativePath);

			if (f.isDirectory()) {
				target.mkdirs();
			} else {
				f.renameTo(target);
			}
		}
		return files;
	}
	
	/**
	 * Extracts the archive into dest in two passes when a listener is given: the first sizes the
	 * work, the second writes the files. Returns false if the listener stops it and true
	 * otherwise.
	 */
	public static boolean unzipWithProgress(File zipfile, File dest, ProgressListener progressListener) throws IOException {
	    ZipFile zf = null;
	    boolean sizesKnown = true;
	    long total = 0;
	    long current = 0;
	    if (progressListener != null) {
	    	try { 
	    		zf = new ZipFile(zipfile);
	    		Enumeration entries = zf.entries();
	    		while (entries.hasMoreElements()) {
	    			ZipEntry entry = (ZipEntry)entries.nextElement();
	    			long size = entry.getSize();
	    			// Entries of unknown size (-1) count as zero toward the byte total.
	    			if (size <= 0) { 
	    				size = 0;
	    			} 
	    			total += size; 
	    		}
	    		// no sizes at all: count progress by entries instead
	    		if (total == 0) {
	    			// For example, three entries with no known sizes give a total of 3, and
	    			// progress rises by one per extracted file.
	    			total = zf.size();
	    			sizesKnown = false;
	    		}
	    	} finally {
	    		if (zf != null)
	    			zf.close();
	    	}
	    	// Sizes above Integer.MAX_VALUE do not fit the int the listener receives.
	    	progressListener.onProgress(0, (int)total);
	    }
	    
		try {
			zf = new ZipFile(zipfile);
	        int bufferSize = 0;
	        if (progressListener != null) {
	        	bufferSize = progressListener.getBufferSize((int)total);
	        }
			
	        byte[] buffer = new byte[bufferSize>0?bufferSize:BUFFER_SIZE];
			boolean stopped = false;
		    Enumeration entries = zf.entries();
		    while (entries.hasMoreElements()) {
		        ZipEntry entry = (ZipEntry)entries.nextElement();
		        // Entries whose names start with an underscore are skipped and never written.
		        if (entry.getName().startsWith("_"))
		        	continue;
		        File targetFile = new File(dest, entry.getName());
		        // Rejects names such as "../x" that resolve outside dest, before any parent folder
		        // is created.
		        if (!isInsideFolder(dest, targetFile)) {
		        	throw new IOException("Zip entry outside of destination folder: " + entry.getName());
		        }
		        File parent = targetFile.getParentFile();
		        parent.mkdirs();
		        if (!entry.isDirectory()) {
			        InputStream in = new BufferedInputStream(zf.getInputStream(entry));
			        BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(targetFile),buffer.length);
			        int count=-1;
			        try {
			        	out.flush();
			        	while((count=in.read(buffer,0,buffer.length))!=-1) {
			        		out.write(buffer, 0, count);
			        		if (sizesKnown && progressListener != null) {
			        			current += count;
			        			stopped = progressListener.onProgress((int)current,(int)total);
			        		}
			        		if (stopped) 
			        			break;
			        	}
			        } finally {
			        	out.close();
			        	in.close();
			        }
			        // In entry-count mode, progress rises once per file after it has been fully
			        // written.
			        if (progressListener != null && !sizesKnown) {
			        	current += 1;
			        	stopped = progressListener.onProgress((int)current,(int)total);
			        }
			        // A stop leaves the files written so far, including a partly written current
			        // file.
			        if (stopped) {
			        	return false;
			        }
		        } else
		        	targetFile.mkdirs();
		    }
		    
		    return true;
		} finally {
			if (zf != null)
				zf.close();
		}
	}
	
	/**
	 * DELETE request to given url, request headers allowed
	 * 
	 * @param headers requested headers
	 * @return body of http response
	 * @throws IOException if there was error
	 */
	public static byte[] httpDelete(String url, Map<String, String> headers) throws IOException {
		// Sends a DELETE with no timeouts set and returns the response body. An error status makes
		// getInputStream throw an IOException.
		ByteArrayOutputStream os = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

			applyRequestHeaders(connection, headers);
			
            connection.setRequestMethod("DELETE");
		    connection.setDoOutput(false);
		    connection.connect();
			
			os = new ByteArrayOutputStream();
			InputStream responseStream = connection.getInputStream();
			byte[] buff = new byte[BUFFER_SIZE];
			while (true) {
				int r = responseStream.read(buff);
				if (r <= 0) {
					break;
				} else {
					os.write(buff, 0, r);
				}
			}
			
			return os.toByteArray();
			
		} finally {
			if (os!=null) os.close();
		}
	}
	
	/**
	 * PUT request to given url, request headers allowed
	 * 
	 * @param headers requested headers
	 * @return body of http response
	 * @throws IOException if there was error
	 */
	public static byte[] httpPut(String url, Map<String, String> headers, String body) throws IOException {
		// Writes body as a PUT with the platform default charset and returns the response body
		// fully read into memory.
		ByteArrayOutputStream os = null;
		OutputStreamWriter wr = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			applyRequestHeaders(connection, headers);
			
            connection.setRequestMethod("PUT");
		    connection.setDoOutput(true);
		    connection.connect();
			
			wr = new OutputStreamWriter(connection.getOutputStream());
			wr.write(body);
			wr.flush();
			
			os = new ByteArrayOutputStream();
			InputStream responseStream = connection.getInputStream();
			byte[] buff = new byte[BUFFER_SIZE];
			while (true) {
				int r = responseStream.read(buff);
				if (r <= 0)
					break;
				else
					os.write(buff, 0, r);
			}
			
			return os.toByteArray();

		} finally {
			if (os!=null) os.close();
			if (wr!=null) wr.close();
		}
	}
	
	/**
	 * Counts plain files through all subdirectories; directories themselves are not counted.
	 */
	public static int countFiles(File folder){
		int total=0;
		File[] files=folder.listFiles();
		if (files != null) {
			for(File file:files){
				if (file.isDirectory()) total+=countFiles(file);
				else total++;
			}
		}
		return total;
	}
	
	public static boolean unzip(File zipfile, File dest) throws IOException {
		return unzipWithProgress(zipfile,dest,null);
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved before the check.
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String folderPath = folder.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator keeps a sibling such as /data/app2 from passing as inside
		// /data/app.
		String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
		return targetPath.equals(folderPath) || targetPath.startsWith(prefix);
	}
	
	/**
	 * Converts String to array of bytes using hex values
	 * 
	 * @param hex String
	 * @return input string converted to array of bytes using hexadecimal values
	 */
	public static byte[] hexToBytes(String hex) {
		Log.d("DECODE","hex2bytes len: "+hex.length());
		
		// Two characters make one byte, so "0aff" gives {10, -1}; an odd trailing character is
		// ignored.
		byte[] result = new byte[hex.length() / 2];
		
		for (int i = 0; i + 2 <= hex.length(); i = i + 2) 
			result[i / 2] = (byte) hexByteValue(hex.substring(i));

		return result;
	}
	
	/**
	 * replaces {nocache} pattern in url with timestamp
	 *  
	 * @return url with the timestamp in place of {nocache}
	 */
	public static String withNoCacheTimestamp(String url) {
		// Replaces every {nocache} with the current time in milliseconds.
		String nocacheTs = ""+System.currentTimeMillis();
		return url.replace("{nocache}", nocacheTs);
	}
	
	/**
	 * Returns an empty Properties object when the file is missing or reading fails.
	 */
	public static Properties loadProperties(File propertyFile) {
		Properties p = new Properties();
		try {
			if (propertyFile.exists()) {
				FileInputStream in = new FileInputStream(propertyFile);
				try {
					p.load(in);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p;
	}
	
	/**
	 * Copies recursively and returns false at the first file that fails, leaving earlier copies in
	 * place.
	 */
	public static boolean copyDirectory(File src, File dest) {
		dest.mkdirs();
		File[] files = src.listFiles();
		if (files != null)
		for (File f: files) {
			File destFile = new File(dest, f.getName());
			if (f.isDirectory()) {
				//subfolder
				if (!copyDirectory(f, destFile))
					return false;
			} else {
				try {
					copyFile(f,destFile);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Probes by creating and deleting a subdirectory. If a leftover probe exists, the result is
	 * whether it could be deleted.
	 */
	public static boolean isWritableDirectory(File folder) {
		if (!folder.isDirectory())
			return false;
		
		File test = new File(folder,".lorrevel_test");
		if (test.exists()) {
			return test.delete();
		} else {
			boolean result = test.mkdir();
            test.delete();
			return result;
		}
	}
	
	public static byte[] fetchBytesSimple(String url) throws IOException {
		return fetchBytesWithProgress(url, null, null);
	}
	
	/**
	 * The string is turned into bytes with the platform default charset, and a read error leaves
	 * the properties empty.
	 */
	public static Properties parseProperties(String propertyData) {
		Properties p = new Properties();
		try {
			p.load(new ByteArrayInputStream(propertyData.getBytes()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p;
	}
}
