/*
 * Exercises BundleUtility end to end on jar bundles written into a JUnit temporary folder. Bundles
 * are made with createBundle, opened as JarFile or JarInputStream, checked for entries and bundle
 * info, listed, and moved to an archive path. The tests pin the expected ID rules, the listing
 * order, and the exception types and messages for a missing bundle, a missing move source and a
 * bundle without a manifest.
 */
package oracle.retail.stores.commerceservices.importutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests BundleUtility on bundles made in a temporary folder.
 */
public class BundleUtilityTest
{
    /**
     * Gives each test a fresh, empty root folder, removed after the test, so a listing sees only
     * the files that test creates.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates a bundle in the temporary folder with one entry, data.txt, and the given main attributes.
     */
    private String createBundle(String name, String... attributes) throws IOException
    {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The varargs are read as key, value pairs; an odd count would make attributes[i + 1] run
        // past the end.
        for (int i = 0; i < attributes.length; i += 2)
        {
            manifest.getMainAttributes().putValue(attributes[i], attributes[i + 1]);
        }
        try (JarOutputStream out = BundleUtility.createBundle(folder.getRoot() + File.separator + name, manifest))
        {
            BundleUtility.addBundleEntry(out, "rows".getBytes(), "data.txt");
        }
        return name;
    }

    /**
     * Returns the bundle info of a bundle in the temporary folder.
     */
    private Map<String, String> info(String name) throws IOException
    {
        // The JarFile is closed on return, so callers use the returned map only after its bundle
        // is closed.
        try (JarFile bundle = BundleUtility.getBundleFile(folder.getRoot().getPath(), name))
        {
            return BundleUtility.getBundleInfo(bundle, name);
        }
    }

    @Test
    public void bundleIsCreatedReadAndMovedToItsArchiveName() throws Exception
    {
        String root = folder.getRoot().getPath();
        String name = createBundle("Employee-42-7.jar", BundleUtility.MULTI_THREADED, "true");

        Map<String, String> info;
        try (JarFile bundle = BundleUtility.getBundleFile(root, name))
        {
            assertTrue(BundleUtility.checkFileInBundle(bundle, "data.txt"));
            assertFalse(BundleUtility.checkFileInBundle(bundle, "other.txt"));
            try (InputStream in = BundleUtility.getBundleFileInputStream(bundle, "data.txt"))
            {
                assertEquals("rows", new String(in.readAllBytes()));
            }
            info = BundleUtility.getBundleInfo(bundle, name);
        }
        // The cast expects getJarInputStream to return a JarInputStream; that stream reads the
        // manifest itself, so the first entry it hands back is data.txt.
        try (JarInputStream in = (JarInputStream)BundleUtility.getJarInputStream(root, name))
        {
            assertEquals("data.txt", in.getNextJarEntry().getName());
        }
        // Employee-42-7.jar has no ID attributes in its manifest, so these come from the name:
        // store part 42 padded with zeros to 00042, and batch part 7.
        assertEquals("00042", info.get(BundleUtility.KEY_STORE_ID));
        assertEquals("7", info.get(BundleUtility.KEY_BATCH_ID));
        assertEquals("true", info.get(BundleUtility.MULTI_THREADED));
        // Only the suffix is fixed: the archive name is some prefix, an underscore, then the
        // bundle name.
        assertTrue(info.get(BundleUtility.KEY_ARCHIVE_NAME).endsWith("_" + name));

        // The archive folder does not exist yet, so the move is expected to create it.
        String archived = root + "/archive/" + info.get(BundleUtility.KEY_ARCHIVE_NAME);
        BundleUtility.moveFile(root + File.separator + name, archived);
        assertTrue(new File(archived).isFile());
        assertFalse(new File(root, name).exists());
    }

    @Test
    public void idsComeFromFourPartNamesOrElseThePaddedManifest() throws Exception
    {
        // A-B-C-D gives store 0000B from the second part padded to five characters, and batch D.
        Map<String, String> fourParts = info(createBundle("A-B-C-D.jar"));
        assertEquals("0000B", fourParts.get(BundleUtility.KEY_STORE_ID));
        assertEquals("D", fourParts.get(BundleUtility.KEY_BATCH_ID));

        // bundle.jar has no dashed parts, so the IDs come from the StoreID and BatchID attributes,
        // with 42 padded to 00042.
        Map<String, String> manifestIds = info(createBundle("bundle.jar", "StoreID", "42", "BatchID", "9"));
        assertEquals("00042", manifestIds.get(BundleUtility.KEY_STORE_ID));
        assertEquals("9", manifestIds.get(BundleUtility.KEY_BATCH_ID));
    }

    @Test
    public void filesAreListedOldestFirstAndOnlyFromAFolder() throws Exception
    {
        // Times are set after creation to fix the order: old.jar at 1000000 ms comes first, then
        // the two files at 2000000 ms in name order, also-new.jar before new.jar, although new.jar
        // was made first.
        new File(folder.getRoot(), createBundle("new.jar")).setLastModified(2000000L);
        new File(folder.getRoot(), createBundle("old.jar")).setLastModified(1000000L);
        new File(folder.getRoot(), createBundle("also-new.jar")).setLastModified(2000000L);
        // The subfolder must be skipped, since the listing ends after the three files.
        folder.newFolder("sub");
        Iterator<String> names = BundleUtility.getListOfFilesInDirectory(folder.getRoot().getPath());
        assertEquals("old.jar", names.next());
        assertEquals("also-new.jar", names.next());
        assertEquals("new.jar", names.next());
        assertFalse(names.hasNext());

        try
        {
            BundleUtility.getListOfFilesInDirectory(folder.getRoot() + File.separator + "new.jar");
            fail("file accepted as a folder");
        }
        catch (IllegalArgumentException e)
        {
            assertEquals("Incoming location is not a directory", e.getMessage());
        }
    }

    @Test
    public void missingBundleOrManifestFails() throws Exception
    {
        try
        {
            // A bundle path that does not exist is expected to fail with an IOException rather
            // than return a stream.
            BundleUtility.getJarInputStream(folder.getRoot().getPath(), "missing.jar");
            fail("missing bundle opened");
        }
        catch (IOException e)
        {
            assertTrue(e.getMessage().startsWith("Could not find the path"));
        }

        try
        {
            BundleUtility.moveFile(folder.getRoot() + File.separator + "missing.jar", folder.getRoot() + "/archive/missing.jar");
            fail("missing bundle moved");
        }
        catch (IOException e)
        {
            assertTrue(e.getMessage().startsWith("Could not move"));
        }

        // A plain zip stream writes no manifest entry, and the name fits the dashed pattern, so
        // reading its info can fail only for the missing manifest.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(folder.newFile("Type-1-2.jar"))))
        {
            out.putNextEntry(new ZipEntry("data.txt"));
        }
        try
        {
            info("Type-1-2.jar");
            fail("bundle without a manifest read");
        }
        catch (IOException e)
        {
            assertEquals("Manifest File is not Provided", e.getMessage());
        }
    }
}
