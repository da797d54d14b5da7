package oracle.retail.stores.commerceservices.importutility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Utility class to facilitate JarFile-related processes.
 */
public class BundleUtility 
{
    /**
     * The dash delimiter
     */
    public static final String FILENAME_DELIM = "-";
    
    /**
     * Key for store ID value
     */
    public static final String KEY_STORE_ID = "StoreID";
    /**
     * Key for batch ID value
     */
    public static final String KEY_BATCH_ID = "BatchID";
    /**
     * Key for bundle archive name
     */
    public static final String KEY_ARCHIVE_NAME = "archiveName";
    /**
     * Key for multi threaded mode
     */
    public static final String MULTI_THREADED = "MultiThreaded";
    
    /**
     * Extension of JAR files.
     */
    public static final String JAR_EXTENSION = ".jar";

    /**
     * This method is used to check if the given data exists in the jar file.
     */
    public static boolean checkFileInBundle(JarFile jarFile, String elementName)
    {
    	// The name must match the stored entry path exactly, including any directory part. A
    	// missing entry gives false rather than an exception.
    	ZipEntry entry = jarFile.getEntry(elementName);
    	return (entry != null);
    }
    
    /**
     * This method is used to append the archive name prefix to the source bundle name.
     * 
     * @param bundleName
     * @return archiveBundleName
     */
    private static String getArchiveFileName(String bundleName)
    {
    	return (getArchiveFileNamePrefix() + bundleName);
    }
    
    /**
     * This method is used to build the archive name prefix using Timestamp.
     * 
     * @return the archive name prefix
     */
    private static String getArchiveFileNamePrefix()
    {
    	Timestamp timeStamp = getCurrentTimestamp();
    	// Fields are appended with no padding or separators, so the prefix length varies. getMonth
    	// is zero-based and getYear counts from 1900, as in java.util.Date. The value changes only
    	// once per second, so the same bundle name archived twice within a second gets the same
    	// archive name.
    	StringBuilder strBuffer = new StringBuilder(String.valueOf(timeStamp.getDate()));
    	strBuffer.append(timeStamp.getMonth());
    	strBuffer.append(timeStamp.getYear());
    	strBuffer.append(timeStamp.getHours());
    	strBuffer.append(timeStamp.getMinutes());
    	strBuffer.append(timeStamp.getSeconds());    	
    	strBuffer.append("_");
    	return strBuffer.toString();
    }
    
    /**
     * List the files in the incoming folder, ordered by last modification time.
     * 
     * @return iterator over the file names
     */
    public static Iterator<String> getListOfFilesInDirectory(String inputPath)
    {
        File          currentFile  = obtainFile(inputPath);
        File[]        listOfFiles  = null;
        if (currentFile.isDirectory())
        {
            listOfFiles = currentFile.listFiles();            
            // Keyed by modification time so values come out oldest first. Files sharing a
            // modification time come out in name order.
            SortedMap <File, String> fileNames = new TreeMap<File, String>(
                Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
            for (int i=0; i<listOfFiles.length; i++) 
            {
                // Subdirectories are left out; only plain files are returned.
                if (listOfFiles[i].isFile()) 
                {
                    fileNames.put(listOfFiles[i], listOfFiles[i].getName());
                }
            }
            return fileNames.values().iterator();
        }
        else
        {
            // Also reached when the path does not exist, since isDirectory is false then.
            throw new IllegalArgumentException("Incoming location is not a directory");
        }
    }
    
    private static File obtainFile(String filePath)
    {
        return new File(filePath);
    }
    
    public static JarFile getBundleFile(String inputPath, String bundleName) throws IOException
    {
        inputPath += File.separator + bundleName;
        return new JarFile(obtainFile(inputPath));
    }
    
    /**
     * Get Jar input stream for the bundle.
     * 
     * @param inputPath
     * @param bundleName
     * @return the jar input stream
     * @throws IOException
     */
    public static InputStream getJarInputStream(String inputPath, String bundleName)
        throws IOException
    {
    	inputPath += File.separator + bundleName;
        FileInputStream fis = null;
       
        try 
        {
            // On success the caller owns the returned stream and must close it; closing it also
            // closes the file stream beneath it.
            fis = new FileInputStream(inputPath);
            // The JarInputStream constructor reads the manifest, so a corrupt archive fails here.
            return new JarInputStream(fis);
        } 
        catch (FileNotFoundException e) 
        {           
            if (fis != null) 
            {
                fis.close();
            }
            throw new IOException("Could not find the path: " + inputPath, e);
        } 
        catch (IOException ioe) 
        {            
            if(fis != null) 
            {
            	fis.close();
            }
            throw new IOException("Could not create DIMP archive: "
                    + ioe.getMessage(), ioe);
        }
        
    }
    
    /**
     * If the parent directory of the specified file does not exist then
     * call mkdirs to create the necessary parent directories.
     *
     * @param file     the file
     */
    private static void createParentPathIfNeeded(File file)
    {
        //
        // Does a parent directory exist?  If not, go ahead and create it if not.
        //
        File parentFile = file.getParentFile();
        if (parentFile != null)
        {
            if (!parentFile.exists())
            {
                parentFile.mkdirs();
            }
        }        
    }
    
//------------------------------------------------------------------
    /**     
     * The method will be used to move the file from source location to target location.
     * 
     * @param srcFilePath
     * @param destFilePath
     * @throws IOException if the file cannot be moved
     */
    public static void moveFile(String srcFilePath, String destFilePath) throws IOException 
    {
     	File fromFile = new File(srcFilePath);
    	File toFile = new File(destFilePath);
    	
        // Parent directories are made first so the rename has a directory to land in.
        createParentPathIfNeeded(toFile);
        
    	if (!fromFile.renameTo(toFile))
    	{
    	    throw new IOException("Could not move " + srcFilePath + " to " + destFilePath);
    	}
     	
     }
//------------------------------------------------------------------

    
    /**
     * This method will return the bundle zip entry as an InputStream.
     * 
     * @param bundleFile
     * @param elementName
     * @return
     * @throws IOException 
     */
    public static InputStream getBundleFileInputStream(JarFile bundleFile, String elementName) throws IOException
    {
        return bundleFile.getInputStream(new ZipEntry(elementName));
    }
    
    /**
     * Get Manifest from the bundle file.
     * 
     * @param bundleFile
     * @return manifest
     * @throws IOException
     */
    public static Manifest getManifest(JarFile bundleFile) throws IOException
    {
        return bundleFile.getManifest();
    }
    
    public static Attributes getMainAttributesFromManifest(JarFile jarFile) throws IOException
    {
        Attributes  attribs  = null;
        Manifest    manifest = null;
        String      storeId  = null;
        
        try
        {
            manifest = getManifest(jarFile);
        }
        catch (IOException ioe)
        {
            // The jar is closed before rethrowing, so callers must not use it after this method
            // throws.
            jarFile.close();
            throw new IOException("Bad Manifest File: " + ioe.getMessage(), ioe);
        }

        if (manifest == null)
        {
            jarFile.close();
            throw new IOException("Manifest File is not Provided");
        }
        
        attribs = manifest.getMainAttributes();
        if (attribs.containsKey(new Attributes.Name(KEY_STORE_ID)))
        {
            // The store ID is replaced with its padded form so it matches the padded ID taken from
            // a bundle file name.
            storeId = ImportUtils.getPaddedRetailStoreID(attribs.getValue(KEY_STORE_ID));
            attribs.putValue(KEY_STORE_ID, storeId);
        }
        
        return attribs;
    }
    
    /**
     * Get the bundle information
     * 
     * @param jarFile
     * @param bundleName
     * @return
     * @throws IOException
     */
    public static Map<String, String> getBundleInfo(JarFile jarFile, String bundleName) throws IOException
    {        
        int tokenCount = 0;
        // 1. Strip off the .jar and then split the bundle name.
        String baseName = bundleName.substring(0, bundleName.lastIndexOf('.'));
        StringTokenizer     tokenizer     = new StringTokenizer(baseName, FILENAME_DELIM);
        String              storeID       = null;
        String              bundleID      = null;
        String              multiThreaded = null;
        
        if((tokenizer != null) && (0 != (tokenCount = tokenizer.countTokens())))
        {
            // Three tokens read Type-StoreID-BundleID. With four, the third token is skipped, so
            // A-B-C-D gives store B and bundle D. Any other count leaves both IDs to the manifest.
            if(tokenCount == 3 || tokenCount == 4)
            {
                // <Type>-<StoreID>-<BundleSequence>
                tokenizer.nextToken();

                // <storeID>
                storeID = ImportUtils.getPaddedRetailStoreID(tokenizer.nextToken());
                
                if(tokenCount == 4)
                {
                    tokenizer.nextToken();
                }
                // <bundleID>
                bundleID =  tokenizer.nextToken();
            }
        }
        
        if(storeID == null)
        {
            storeID = getAttribute(jarFile,KEY_STORE_ID);
        }
  
        if(bundleID == null)
        {
        	bundleID = getAttribute(jarFile,KEY_BATCH_ID);
        }
        // Always read from the manifest, so a bundle without one fails here even when its name
        // supplied the store and batch IDs.
        multiThreaded = getAttribute(jarFile,MULTI_THREADED);
        
        Map<String, String> bundleInfo = new HashMap<String, String>(4);
        bundleInfo.put(KEY_STORE_ID, storeID);
        bundleInfo.put(KEY_BATCH_ID, bundleID);
        // Built at call time, so repeated calls for the same bundle can give different archive
        // names.
        bundleInfo.put(KEY_ARCHIVE_NAME, getArchiveFileName(bundleName));
        bundleInfo.put(MULTI_THREADED, multiThreaded);
        
        return bundleInfo;
    }
    
    private static String getAttribute(JarFile jarFile, String key) throws IOException
    {
        String  value  = null;
      	// Each call re-reads the manifest and re-pads the store ID.
      	Attributes  attribs  = getMainAttributesFromManifest(jarFile);
    	for (Iterator<Object> it = attribs.keySet().iterator(); it.hasNext(); )
    	{
    		 
    		Attributes.Name attrName = (Attributes.Name)it.next();
    		// Exact, case-sensitive match on the name, unlike Attributes.getValue(String), which
    		// ignores case. The result stays null when the key is absent.
    		if (attrName.toString().equals(key) )
    		{  
    			value = attribs.getValue(attrName);
    		}
    	}
    	
        return value;
    }
    
    /**
     * Get current Timestamp.
     * 
     * @return timestamp
     */
    public static Timestamp getCurrentTimestamp()
    {
        Calendar calendar   = Calendar.getInstance();
        return new Timestamp(calendar.getTime().getTime());
    }

    /**
     * Creates a Jar Output Stream at the specified file path.
     * 
     * @param filePath
     *            bundle file path
     * @param manifest 
     * @return JarOutputStream
     * @throws IOException
     */
    public static JarOutputStream createBundle(String filePath,
    		Manifest manifest) throws IOException {
    	FileOutputStream out = null;
    	try {
    		// An existing file at this path is truncated.
    		out = new FileOutputStream(filePath);
    		// The manifest is written as the first entry. The caller owns the returned stream and
    		// must close it to finish the archive.
    		return new JarOutputStream(out,manifest);
    	} catch (FileNotFoundException e) {
    		if (out != null) {
    			out.close();
    		}
    		throw new IOException("Could not find the path: " + filePath, e);
    	} catch (IOException ioe) {
    		if (out != null) {
    			out.close();
    		}
    		throw new IOException("Could not create DIMP archive: "
    				+ ioe.getMessage(), ioe);
    	}

    }

    public static void addBundleEntry(JarOutputStream jOut, byte[] bytes, String entryName) throws IOException
    {
        JarEntry entry = new JarEntry(entryName);
        // Entry names must be unique within one archive; JarOutputStream rejects a repeated name
        // with a ZipException.
        jOut.putNextEntry(entry);
        // The whole array becomes one entry; an empty array gives an empty entry.
        jOut.write(bytes);
        jOut.closeEntry();
    }

}
