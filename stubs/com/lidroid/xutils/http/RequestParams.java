// A small working replacement of xUtils 2 for this project: headers, query string, form or multipart body, or a given entity.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects headers, query pairs and body pairs, and builds them only when HttpUtils asks for them.
 * Unlike xUtils 2, which hands its HTTP client an entity, this class builds the whole body as one
 * byte array in memory, file parts included. The body is a URL-encoded form when no part is a
 * File, and multipart with a fixed boundary when any part is.
 */
public class RequestParams {

    private static final String BOUNDARY = "----xUtilsFormBoundary7d93b2a1c4e5";

    private final String charset;
    /** Each entry: name, value, and "add" or "set". */
    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String[]> queryParams = new ArrayList<String[]>();
    /** Each entry: name and a String or a File. */
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();
    private HttpEntity bodyEntity;

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value, "add"});
    }

    public void setHeader(String name, String value) {
        headers.add(new String[]{name, value, "set"});
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    /** The body is this entity's bytes, sent with its content type unless a Content-Type header is set. */
    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public String getCharset() {
        return charset;
    }

    /** Used by HttpUtils: the url with the query string parameters appended. */
    public String buildUrl(String url) throws IOException {
        if (queryParams.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char last = url.charAt(url.length() - 1);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (last != '?' && last != '&') {
            sb.append('&');
        }
        appendEncoded(sb, queryParams);
        return sb.toString();
    }

    /** Used by HttpUtils: puts the headers on the connection in the order they were given. */
    public void applyHeaders(HttpURLConnection conn) {
        for (String[] h : headers) {
            if ("set".equals(h[2])) {
                conn.setRequestProperty(h[0], h[1]);
            } else {
                conn.addRequestProperty(h[0], h[1]);
            }
        }
    }

    /** Used by HttpUtils: the content type of buildBody(), or null when the entity names none. */
    public String getBodyContentType() {
        if (bodyEntity != null) {
            return bodyEntity.getContentType() == null ? null : bodyEntity.getContentType().getValue();
        }
        return isMultipart() ? "multipart/form-data; boundary=" + BOUNDARY
                : "application/x-www-form-urlencoded; charset=" + charset;
    }

    /** Used by HttpUtils: the request body, or null when there is none. */
    public byte[] buildBody() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bodyEntity != null) {
            bodyEntity.writeTo(out);
            return out.toByteArray();
        }
        if (bodyParams.isEmpty()) {
            return null;
        }
        if (!isMultipart()) {
            List<String[]> form = new ArrayList<String[]>();
            for (Object[] p : bodyParams) {
                form.add(new String[]{(String) p[0], (String) p[1]});
            }
            StringBuilder sb = new StringBuilder();
            appendEncoded(sb, form);
            return sb.toString().getBytes(charset);
        }
        for (Object[] p : bodyParams) {
            StringBuilder head = new StringBuilder("--").append(BOUNDARY)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(p[0]).append('"');
            if (p[1] instanceof File) {
                File file = (File) p[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: ")
                        .append(type == null ? "application/octet-stream" : type);
            }
            head.append("\r\n\r\n");
            out.write(head.toString().getBytes(charset));
            if (p[1] instanceof File) {
                copy((File) p[1], out);
            } else if (p[1] != null) {
                out.write(((String) p[1]).getBytes(charset));
            }
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(charset));
        return out.toByteArray();
    }

    private boolean isMultipart() {
        for (Object[] p : bodyParams) {
            if (p[1] instanceof File) {
                return true;
            }
        }
        return false;
    }

    private void appendEncoded(StringBuilder sb, List<String[]> pairs) throws IOException {
        for (int i = 0; i < pairs.size(); i++) {
            String[] p = pairs.get(i);
            if (i > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], charset)).append('=')
                    .append(p[1] == null ? "" : URLEncoder.encode(p[1], charset));
        }
    }

    private static void copy(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
