// Stand-in for the com.franzgames.utils library's Base64 (not served by any registry): hands on to java.util.Base64.
package com.franzgames.utils;

import java.nio.charset.StandardCharsets;

public class Base64 {
    public static String encode(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
