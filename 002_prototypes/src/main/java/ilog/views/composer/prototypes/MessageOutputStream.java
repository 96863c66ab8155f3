/*
 * Output stream that turns written bytes into text, decoded with the platform default charset, and
 * passes each piece to the extension's message method with the flag set to true.
 */
package ilog.views.composer.prototypes;

import java.io.OutputStream;

class MessageOutputStream
    extends OutputStream
{
    private final PrototypesExtension extension;

    MessageOutputStream(PrototypesExtension extension) {
        this.extension = extension;
    }

    public void write(int b)
    {
        byte[] array = new byte[1];
        array[0] = (byte)b;
        String s = new String(array);
        extension.message(s, true);
    }  

    public void write(byte[] b, int off, int len)
    {
        String s = new String(b, off, len);
        extension.message(s, true);
    }  
}
