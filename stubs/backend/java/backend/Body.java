// Stand-in for the app's backend: reads a request body the way the app sends it (JSON from Volley's
// JsonObjectRequest, form-urlencoded from StringRequest, multipart from loopj and MultipartUtility)
// into text fields and uploaded files.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Body {

    /** An uploaded file part. */
    static class Upload {
        final String filename;
        final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    final Map<String, String> fields = new HashMap<>();
    final Map<String, Upload> files = new HashMap<>();

    /** A text field, or "" when it was not sent (or sent as JSON null). */
    String get(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    static Body read(HttpExchange exchange) throws IOException {
        Body body = new Body();
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("application/json")) {
            Iterator<Map.Entry<String, JsonNode>> entries = Store.JSON.readTree(bytes).fields();
            while (entries.hasNext()) {
                Map.Entry<String, JsonNode> entry = entries.next();
                if (!entry.getValue().isNull()) {
                    body.fields.put(entry.getKey(), entry.getValue().asText());
                }
            }
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            body.multipart(bytes, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
        } else if (bytes.length > 0) {
            for (String pair : new String(bytes, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    body.fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return body;
    }

    /** Splits a multipart body on its delimiter (CRLF, "--", boundary); each part is headers, a blank line, content. */
    private void multipart(byte[] bytes, byte[] delimiter) {
        byte[] data = new byte[bytes.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(bytes, 0, data, 2, bytes.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2; // skip the CRLF after the boundary
            int end = indexOf(data, delimiter, partStart);
            if (end < 0) {
                break;
            }
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(data, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headersEnd + 4, end);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                files.put(name, new Upload(filename, content));
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = end;
        }
    }

    private static String attribute(String headers, String key) {
        for (String item : headers.split("[;\r\n]")) {
            item = item.trim();
            if (item.startsWith(key + "=\"")) {
                return item.substring(key.length() + 2, item.lastIndexOf('"'));
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
