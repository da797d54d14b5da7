package oracle.retail.stores.commerceservices.importutility;

/**
 * Utility methods shared by the import processes.
 */
public class ImportUtils
{
    /**
     * Length of a padded retail store ID.
     */
    public static final int RETAIL_STORE_ID_LENGTH = 5;

    /**
     * Left-pads the retail store ID with zeros to five characters. An ID of five or more characters
     * is returned as it is.
     * 
     * @param storeID must not be null
     * @return the padded store ID
     */
    public static String getPaddedRetailStoreID(String storeID)
    {
        StringBuilder paddedID = new StringBuilder(storeID);
        while (paddedID.length() < RETAIL_STORE_ID_LENGTH)
        {
            paddedID.insert(0, '0');
        }
        return paddedID.toString();
    }
}
