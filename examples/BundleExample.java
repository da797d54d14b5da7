import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import oracle.retail.stores.commerceservices.importutility.BundleUtility;

/**
 * Example of the bundle library: creates two bundles in FOLDER/incoming, lists them oldest first,
 * reads each one and moves it to FOLDER/archive under its archive name.
 */
public class BundleExample
{
    /**
     * Runs the example on the folder named by the first argument.
     * 
     * @param args the folder
     */
    public static void main(String[] args) throws Exception
    {
        String incoming = args[0] + File.separator + "incoming";
        new File(incoming).mkdirs();
        createBundle(incoming + File.separator + "Employee-42-7.jar", new Manifest());
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.putValue(BundleUtility.KEY_STORE_ID, "123");
        attributes.putValue(BundleUtility.KEY_BATCH_ID, "9");
        attributes.putValue(BundleUtility.MULTI_THREADED, "true");
        createBundle(incoming + File.separator + "bundle.jar", manifest);
        // The first bundle is made older, so it is listed first.
        new File(incoming, "Employee-42-7.jar").setLastModified(System.currentTimeMillis() - 60000);

        for (Iterator<String> names = BundleUtility.getListOfFilesInDirectory(incoming); names.hasNext(); )
        {
            String bundleName = names.next();
            Map<String, String> info;
            try (JarFile bundle = BundleUtility.getBundleFile(incoming, bundleName))
            {
                System.out.print(bundleName + ": data.txt " + BundleUtility.checkFileInBundle(bundle, "data.txt"));
                try (InputStream in = BundleUtility.getBundleFileInputStream(bundle, "data.txt"))
                {
                    System.out.println(" \"" + new String(in.readAllBytes()) + "\"");
                }
                info = BundleUtility.getBundleInfo(bundle, bundleName);
            }
            System.out.println("  " + info);
            String archived = args[0] + File.separator + "archive" + File.separator
                    + info.get(BundleUtility.KEY_ARCHIVE_NAME);
            BundleUtility.moveFile(incoming + File.separator + bundleName, archived);
            System.out.println("  moved to " + archived);
        }
    }

    /**
     * Creates a bundle with the manifest and one entry, data.txt.
     */
    private static void createBundle(String path, Manifest manifest) throws Exception
    {
        try (JarOutputStream out = BundleUtility.createBundle(path, manifest))
        {
            BundleUtility.addBundleEntry(out, "rows for the store".getBytes(), "data.txt");
        }
    }
}
