/*
 * An IOException subtype whose only constructor passes its message to IOException.
 */
package com.jalvovo.ifindyou.base64;

import java.io.IOException;

public class CEFormatException
    extends IOException
{
    public CEFormatException(String s)
    {
        super(s);
    }
}
