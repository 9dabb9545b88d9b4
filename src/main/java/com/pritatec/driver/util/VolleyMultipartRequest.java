/*
 * Builds a multipart/form-data body by hand and hands the raw NetworkResponse to the listener.
 * getBody writes one text part for each entry of getParams, then one file part for each entry of
 * getByteData, and ends with the closing boundary. getBodyContentType announces that same
 * boundary, so the server can split the parts. Subclasses supply the fields by overriding
 * getParams and getByteData.
 */
package com.pritatec.driver.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST: the text parts from getParams and the file parts from getByteData.
 * The raw response is handed to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * The boundary is fixed when the request is built, so the header and the body always carry the
     * same value.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * File parts by field name; none unless a subclass gives them.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // A null map means the body gets no file parts; getBody checks for null before looping.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A text part is the boundary line, the Content-Disposition header, a blank
                    // line, then the value and CRLF. For example, key flag with value RC gives
                    // "--apiclient-…\r\nContent-Disposition: form-data;
                    // name=\"flag\"\r\n\r\nRC\r\n".
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                            + entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + entry.getValue().fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // File bytes go out unchanged rather than through write, so binary content is
                    // not passed through a UTF-8 conversion.
                    out.write(entry.getValue().content);
                    write(out, "\r\n");
                }
            }
            // The boundary followed by two hyphens ends the body; without it the last part is not
            // terminated.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If a write failed, the bytes written up to that point are still returned.
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response passes through unparsed; only its cache headers are read, for Volley's
        // cache entry.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part: its name and bytes.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
