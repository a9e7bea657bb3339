// Stand-in for the com.franzgames.http library's HttpPost (not served by any registry): a form-encoded POST.
package com.franzgames.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpPost {
    public static void post(String url, Map values) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Object entry : values.entrySet()) {
            Map.Entry field = (Map.Entry) entry;
            if (body.length() > 0) {
                body.append('&');
            }
            Object value = field.getValue() == null ? "" : field.getValue();
            body.append(URLEncoder.encode(field.getKey().toString(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(value.toString(), StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            in.readAllBytes();
        }
    }
}
