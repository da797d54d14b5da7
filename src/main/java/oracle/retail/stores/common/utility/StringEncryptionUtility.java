package oracle.retail.stores.common.utility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import oracle.retail.stores.security.csf.CSFUtility;

import org.apache.commons.codec.binary.Base64;

/**
 * String Obfuscation/Validation utility for storing passwords to file. Performs reversible byte obfuscation with
 * Base64 encoding, HASH generation, CSF password storage and validation of plain text passwords.
 * 
 * @see java.security.MessageDigest
 */
public class StringEncryptionUtility
{
    // Spring property constants
    protected final String SPRING_PROPERTY_FILE_NAME         = "/spring.properties";
    protected final String HASH_ALGORITHM_NAME               = "keyStoreEncryption.hashAlgorithmName";

    // Constant identifying the UTF 8 character set
    public static final String PASSWORD_CHARSET = "UTF-8";
    
    /**
     * Retrieves CSF protect value.
     * <P>
     * 
     * @param userNameAlias must not be null
     * @return
     */
    public char[] getCSFPassword(String userNameAlias)
    {
        // Get the single instance.
        CSFUtility util = CSFUtility.getInstance();
        
        // Get the password from CSF
        return util.getPassword(userNameAlias);
    }

    /**
     * Retrieves CSF protect value.
     * <P>
     * 
     * @param userNameAlias must not be null
     * @return
     */
    public char[] getCSFPassword(String userNameAlias, String walletLocation)
    {
        // Get the single instance.
        CSFUtility util = CSFUtility.getInstance(walletLocation, null);
        
        // Get the password from CSF
        return util.getPassword(userNameAlias);
    }

    /**
     * Checks whether the specified user alias exists in CSF.
     * <P>
     * 
     * @param userNameAlias must not be null
     * @return
     */
    public boolean doesUserAliasExist(String userNameAlias, String walletLocation)
    {
        CSFUtility util;
        if (walletLocation != null)
        {
            util = CSFUtility.getInstance(walletLocation, null);            
        }
        else
        {
            // Get the single instance.
            util = CSFUtility.getInstance();            
        }
        
        // Return if the user exists or not
        return util.doesUserAliasExist(userNameAlias);
    }

    /**
     * Saves the specified password to the CSF Wallet.
     * <P>
     * 
     * @param password must not be null
     */    
    public void saveCSFPassword(String userNameAlias, String userName, String password)
    {
        // Get the single instance.
        CSFUtility util = CSFUtility.getInstance();
        
        // Save the password to CSF
        util.savePassword(userNameAlias, userName, password);
    }
    
    /**
     * Obfuscates contents of specified byte array to protect storage to disk or network. The contents may be
     * recaptured by calling {@link #getDecodedString(String)} on the returned string.
     * <P>
     * 
     * @param clearText must not be null
     * @return encoded string.
     */
    public String getEncodedString(byte[] clearText)
    {
        byte encBytes[] = new byte[clearText.length];
        byte add;
        byte xor;
        for (int i = 0; i < clearText.length; i++)
        {
           add = (byte)(clearText[i] + 12);
           xor = (byte)(add ^ 0x18);
           encBytes[i] = xor;
        }
        return (new String(Base64.encodeBase64(encBytes)));
    }

    /**
     * Base64 encodes the specified byte array. The contents may be recaptured by calling
     * {@link #getBase64decode(String)} on the returned string.
     * <P>
     * 
     * @param clearText must not be null
     * @return
     */
    public String getBase64encode(byte clearText[])
    {
        return (new String(Base64.encodeBase64(clearText)));
    }

    /**
     * Returns a string representing previously stored secure text. Input material MUST have been encoded using
     * the getEncodedString method prior.
     * <P>
     * 
     * @param encryptedText must not be null
     * @return decrypted string
     */
    public String getDecodedString(String encryptedText) 
    {
        byte[] base64Bytes = Base64.decodeBase64(encryptedText.getBytes());
        byte decBytes[] = new byte[base64Bytes.length];
        byte xor, add;
        try 
        {
            for (int i = 0; i < base64Bytes.length; i++) 
            {
                xor = (byte)(base64Bytes[i] ^ 0x18);
                add = (byte)(xor - 12);
                decBytes[i] = add;
            }
            return (new String(decBytes));
        } 
        finally {
            // Make sure ALL the temporary arrays get killed.
            Util.flushByteArray(decBytes);
        }
    }

    /**
     * Returns a decoded string representing previously stored text. Input material MUST have been encoded
     * using the getBase64encode method prior.
     * <P>
     * 
     * @param encryptedText must not be null
     * @return decoded string
     */
    public String getBase64decode(String encryptedText)
    {
        byte[] base64Bytes = Base64.decodeBase64(encryptedText.getBytes());
        return (new String(base64Bytes));
    }

    /**
     * Validates the password with minimum requirement
     * The password must follow the following validation criteria
     * 1) Length of the password must be 7 or more characters
     * 2) Password must contain at least 1 number
     * 3) Password must contain at least 1 letter
     * <P>
     * 
     * @param password the password to validate
     * @return "SUCCESS" if the password is valid, otherwise "FAILED"
     */
    public String validatePassword(String password) 
    {
        if(password != null)
        {
            if (  
             ( password.length() >= 7 ) 
             && ( password.matches(".*[0-9]{1}.*") )
             && ( password.matches(".*[a-zA-Z]{1}.*")  ) 
            )
            {
                return("SUCCESS");
            }
        }
        return("FAILED");
    }

    /**
     * Retrieves hashed password using specified hash algorithm on input plain text. The returned byte stream is a
     * hash representation of the input stream. This password stream is one-way encoded (no decoder available) and can
     * be used to validate against at a later time.
     * <P>
     * 
     * @param plainText password to be encoded, must not be null
     * @return bytes representing the one-way-encoded output based on input string
     * @throws IllegalArgumentException if the algorithm is not available
     */
    protected byte[] getHashedPasswordBytes(String plainText, String algorithm)
    {
    	// Create an array.
        byte[] hash = getUTF8Bytes(plainText);
        
        try
        {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            hash = digest.digest(hash);
        }
        catch (NoSuchAlgorithmException e)
        {
           throw new IllegalArgumentException(algorithm + "digest algorithm not available", e);
        }

        return hash;
    }

    /**
     * Retrieves string's UTF-8 bytes from the supplied string, falling back to the platform default encoding.
     * <P>
     * 
     * @param text must not be null
     * @return
     */
    public byte[] getUTF8Bytes(String text)
    {
        byte[] textByteArray = null;
        try
        {
            textByteArray = text.getBytes(PASSWORD_CHARSET);
        }
        catch (UnsupportedEncodingException e)
        {
            textByteArray = text.getBytes();
        }
        return textByteArray;
    }

    /**
     * Retrieves string from UTF-8 byte array, falling back to the platform default character set.
     * <P>
     * 
     * @param textByteArray must not be null
     * @return
     */
    public String getUTF8Text(byte[] textByteArray)
    {
        String password = null;
        try
        {
            password = new String(textByteArray, PASSWORD_CHARSET);
        }
        catch (UnsupportedEncodingException e)
        {
            password = new String(textByteArray);
        }
        return password;
    }

    /**
     * Retrieves Base64 encoded hashed password string using specified hash algorithm on input plain text. This
     * password stream is one-way encoded (no decoder available) and can be used to validate against at a later time.
     * <P>
     * 
     * @param plainText password to be encoded, must not be null
     * @return string representing the one-way-encoded output based on input string
     */
    protected String getHashedPasswordString(String plainText, String algorithm)
    {
        byte[] hashPassword = getHashedPasswordBytes(plainText, algorithm);
    	return getBase64encode(hashPassword);
    }

    /**
     * Static method to wipe char[] across application.
     * 
     * @param data
     */
    public static void flushCharArray(char[] data)
    {
        if (data != null)
        {
            for (int i = 0; i < data.length; i++)
            {
                data[i] = ' ';
            }
        }
    }

    /* Command line application which performs the supported operations */
    public static void main(String[] args)
    {
        try 
        {
    		String csfUserNameAlias = null;
    		String csfUserName      = null;
    		String csfPassword      = null;
    		String algorithm  		= null;
    		String propertyFile     = null;
    		
    		String operation =args[0].trim();
    		String value     = args.length > 1 ? args[1].trim() : null;
            if (OperationsEnum.SAVE_ENUM.getOperation().equalsIgnoreCase(operation))
            {
                csfUserNameAlias        = args.length > 1 ? args[1].trim() : null;
                csfUserName             = args.length > 2 ? args[2].trim() : null;
                csfPassword             = args.length > 3 ? args[3].trim() : null;
                algorithm				= args.length > 4 ? args[4].trim() : " ";
                propertyFile			= args.length > 5 ? args[5].trim() : null;
            }
            else if (OperationsEnum.RETRIEVE_ENUM.getOperation().equalsIgnoreCase(operation))
            {
                csfUserNameAlias        = args.length > 1 ? args[1].trim() : null;
            }
            else
            {
                algorithm= args.length > 2 ? args[2].trim() : " ";
                propertyFile= args.length > 3 ? args[3].trim() : null;
            }

            StringEncryptionUtility stringEncryptionUtility = new StringEncryptionUtility();
        	switch(OperationsEnum.getOperationCode(operation))
        	{
	           case OperationsEnum.ENCRYPT:
                   if(value != null)
                   {
                       String encodedValue = stringEncryptionUtility.getEncodedString(value.getBytes());
                       try
                       {
	                       if(propertyFile != null)
                           {
                               try( FileOutputStream fos = new FileOutputStream(propertyFile);
                                       Writer writer = new OutputStreamWriter(fos))
                               {                                   
                                   writer.write(encodedValue);
                               }
                           }
                           else
                           {
                               System.out.print(encodedValue);
                           }
                       }
                       catch(IOException ioe)
                       {
                           ioe.printStackTrace();
                           System.exit(1);
                       }
                       Thread.sleep(1000);
                   }
                   break;
	           case OperationsEnum.DECRYPT:
                   if(value != null)
                   {
                       String decodedValue = stringEncryptionUtility.getDecodedString(value);
                       try
                       {
                           if(propertyFile != null)
                           {
                               try( FileOutputStream fos = new FileOutputStream(propertyFile);
                                    Writer writer = new OutputStreamWriter(fos) )
                               {                                   
                                   writer.write(decodedValue);
                               }
                           }
                           else
                           {
                               System.out.print(decodedValue);
                           }
                       }
                       catch(IOException ioe)
                       {
                           ioe.printStackTrace();
                           System.exit(1);
                       }

                       Thread.sleep(1000);
                   }
                   break;
	           case OperationsEnum.VALIDATE:
                   if(value != null)
                   {
                       String printMessage = stringEncryptionUtility.validatePassword(value);
                       System.out.print(printMessage);
                   }
                   break;
	           case OperationsEnum.ENCODE:
                   if(value != null)
                   {
                       String encodedValue = stringEncryptionUtility.getBase64encode(value.getBytes());
                       System.out.print(encodedValue);
                   }
                   break;
	           case OperationsEnum.DECODE:
                   if(value != null)
                   {
                       String decodedValue = stringEncryptionUtility.getBase64decode(value);
                       System.out.print(decodedValue);
                   }
                   break;
	           case OperationsEnum.HASH:
                   if(value != null)
                   {
                       String hashedValue=stringEncryptionUtility.getHashedPasswordString(value,algorithm);
                       System.out.print(hashedValue);
                   }
                   break;
	           case OperationsEnum.SAVE:
	               if(csfPassword != null)
	               {
	                   stringEncryptionUtility.saveCSFPassword(csfUserNameAlias, csfUserName, csfPassword);
	               }
	               
	               try
                   {
                       if(propertyFile != null)
                       {
                           try (FileOutputStream fos = new FileOutputStream(propertyFile);
                               Writer writer = new OutputStreamWriter(fos))
                           {                               
                               writer.write(csfUserNameAlias);
                           }
                       }
                       else
                       {
                           System.out.print(csfUserNameAlias);
                       }
                   }
                   catch(IOException ioe)
                   {
                       ioe.printStackTrace();
                       System.exit(1);
                   }
	               
               	   Thread.sleep(1000);
            	   break;
	           case OperationsEnum.RETRIEVE:
                   char[] csfValue = stringEncryptionUtility.getCSFPassword(csfUserNameAlias);

                   try
                   {
                       if(propertyFile != null)
                       {
                           try (FileOutputStream fos = new FileOutputStream(propertyFile);
                                   Writer writer = new OutputStreamWriter(fos))
                           {                               
                               writer.write(new String(csfValue));
                           }
                       }
                       else
                       {
                           System.out.print(new String(csfValue));
                       }
                   }
                   catch(IOException ioe)
                   {
                       ioe.printStackTrace();
                       System.exit(1);
                   }
                   finally
                   {
                       flushCharArray(csfValue);
                   }

                   Thread.sleep(1000);
                   break;
               case OperationsEnum.ENCODE_URL:
                   if(value != null)
                   {
                       String printMessage = value.replaceAll("&(?!amp;)", "&amp;");
                       System.out.print(printMessage);
                   }
                   break;
	           default:
                 break;
        	}
        }
        catch (Exception exception)
        {
            System.out.print(exception.getMessage());
            System.exit(1);
        }
    }

    /**
     * Inner Class represents the supported operations
     */
    static class OperationsEnum
    {
    	protected String operation;
    	protected int      code;

    	/** Internal map for holding the various operation enums. */
    	protected static HashMap<String, StringEncryptionUtility.OperationsEnum> operations = new HashMap<>(1);

    	/**
    	 * Private constructor.
    	 * 
    	 * @param operation String representing the operation to perform.
    	 * @param code      Integer representing the operation to perform.
    	 */
    	private OperationsEnum(String operation, int code)
    	{
       		this.operation = operation;
       		this.code = code;

        	// Add the operation's code to the internal map.
        	operations.put(operation, this);
    	}

        @Override
    	public String toString()
    	{
    		return (getOperation());
    	}

    	public String getOperation()
    	{
    		return (operation);
    	}

    	public int getCode()
    	{
    		return (code);
    	}

    	public static int getOperationCode(String operation)
    	{
    		return (operations.get(operation.toLowerCase(Locale.ROOT)).getCode());
    	}

    	// Following fields represent various enums
    	protected static final int ENCRYPT = 1;
    	public static final OperationsEnum ENCRYPT_ENUM = new OperationsEnum("encrypt", ENCRYPT);

    	protected static final int DECRYPT = 2;
    	public static final OperationsEnum DECRYPT_ENUM = new OperationsEnum("decrypt", DECRYPT);

    	protected static final int VALIDATE = 3;
    	public static final OperationsEnum VALIDATE_ENUM = new OperationsEnum("validate", VALIDATE);

    	protected static final int ENCODE = 4;
    	public static final OperationsEnum ENCODE_ENUM = new OperationsEnum("encode", ENCODE);
    	
    	protected static final int DECODE = 5;
    	public static final OperationsEnum DECODE_ENUM = new OperationsEnum("decode", DECODE);    	 

    	protected static final int HASH = 6;
    	public static final OperationsEnum HASH_ENUM = new OperationsEnum("hash", HASH);

        protected static final int SAVE = 7;
        public static final OperationsEnum SAVE_ENUM = new OperationsEnum("save", SAVE);

        protected static final int RETRIEVE = 8;
        public static final OperationsEnum RETRIEVE_ENUM = new OperationsEnum("retrieve", RETRIEVE);        

        protected static final int ENCODE_URL = 9;
        public static final OperationsEnum ENCODE_URL_ENUM = new OperationsEnum("encodeurl", ENCODE_URL);
    }
}
