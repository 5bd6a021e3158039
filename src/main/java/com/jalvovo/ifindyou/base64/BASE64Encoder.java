/*
 * Produces Base64 text of the bytes, broken into 76-character lines with a bare newline between
 * lines and none after the last.
 */
package com.jalvovo.ifindyou.base64;

import java.util.Base64;

/**
 * Base64 text of a byte array, in lines of 76 characters joined by "\n".
 */
public class BASE64Encoder
{
    public String encode(byte[] bytes)
    {
        return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(bytes);
    }
}
