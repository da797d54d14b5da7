package oracle.retail.stores.common.utility;

/**
 * General utility methods shared across the utilities.
 */
public class Util
{
    /**
     * Static method to wipe byte[] across application.
     * 
     * @param data
     */
    public static void flushByteArray(byte[] data)
    {
        if (data != null)
        {
            for (int i = 0; i < data.length; i++)
            {
                data[i] = 0;
            }
        }
    }
}
