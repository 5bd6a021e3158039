/*
 * An IOException subtype with only a no-argument constructor, so it carries no message.
 */
package com.jalvovo.ifindyou.base64;

import java.io.IOException;

public class CEStreamExhausted
    extends IOException
{
    public CEStreamExhausted()
    {
    }
}
