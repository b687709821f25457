/*
 * Builds a Volley POST whose body is multipart/form-data. Each non-null text parameter becomes a
 * plain-text part, then each file of each file field becomes a binary part, and a closing boundary
 * ends the body. The two shorter constructors wrap one field and its files into the one-element
 * lists the main constructor takes, so fileFields and files stay matched by index.
 * getBodyContentType and getBody share the one BOUNDARY constant. The response body is decoded as
 * a string and handed to the listener.
 */
package com.bralarel.ejianli.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Volley 的 multipart/form-data 上传：文本字段加若干文件字段；响应为字符串
 */
public class MultipartRequest extends Request<String> {

	/**
	 * Computed once when the class loads, so every request in the process uses this boundary, both
	 * in the header and as the part separator.
	 */
	private static final String BOUNDARY = "----ejianli" + System.currentTimeMillis();
	private final Response.Listener listener;
	private final List<String> fileFields;
	private final List<List<File>> files;
	private final Map<String, ?> params;

	/** 多个文件字段，每个字段若干文件 */
	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener listener,
			List<String> fileFields, List<List<File>> files, Map<String, ?> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.fileFields = fileFields;
		this.files = files;
		this.params = params;
	}

	/** 一个文件字段，若干文件 */
	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener listener,
			String fileField, List<File> files, Map<String, String> params) {
		// single wraps the field name and the file list, so index 0 of fileFields pairs with index
		// 0 of files.
		this(url, errorListener, listener, single(fileField), single(files), params);
	}

	/** 一个文件字段，一个文件 */
	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener listener,
			String fileField, File file, Map<String, String> params) {
		// A null file gives an empty list, so no file part is written, but the text parameters are
		// still sent.
		this(url, errorListener, listener, fileField, file == null ? new ArrayList<File>() : single(file), params);
	}

	private static <T> List<T> single(T item) {
		List<T> list = new ArrayList<T>();
		list.add(item);
		return list;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (params != null) {
				for (Map.Entry<String, ?> e : params.entrySet()) {
					if (e.getValue() == null) {
						continue;
					}
					write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n");
				}
			}
			// Fields and file lists pair by index, and the loop stops at the shorter of the two
			// lists; a null fileFields sends no file parts.
			for (int i = 0; fileFields != null && i < fileFields.size() && i < files.size(); i++) {
				if (files.get(i) == null) {
					continue;
				}
				for (File file : files.get(i)) {
					// Null entries and paths that are not regular files, such as directories, are
					// skipped without writing a part.
					if (file == null || !file.isFile()) {
						continue;
					}
					write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileFields.get(i)
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					InputStream in = new FileInputStream(file);
					byte[] buf = new byte[8192];
					int n;
					// read returns -1 at end of file; until then the file is copied into the
					// in-memory body 8 KB at a time.
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					in.close();
					// This CRLF ends the file part before the next boundary line.
					write(out, "\r\n");
				}
			}
			// The trailing -- marks the closing boundary of the whole body.
			write(out, "--" + BOUNDARY + "--\r\n");
		} catch (IOException e) {
			// On an I/O error the exception is logged, and the bytes written so far are returned
			// as the body.
			UtilLog.e("MultipartRequest", e.toString());
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes("UTF-8");
		out.write(bytes, 0, bytes.length);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			// parseCharset falls back to UTF-8 when the Content-Type header names no charset; a
			// charset name the platform does not know drops to the platform default.
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			text = new String(response.data);
		}
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(String response) {
		// The raw listener type is why unchecked warnings are suppressed; with a null listener the
		// result is dropped.
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
