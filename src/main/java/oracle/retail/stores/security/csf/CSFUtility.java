package oracle.retail.stores.security.csf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PKCS12Attribute;
import java.util.Collections;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Credential store utility. Keeps each alias's password, with its user name, in a wallet: a PKCS12 key
 * store file in the wallet folder, read at each call. The default wallet folder is named by the system
 * property {@value #WALLET_LOCATION_PROPERTY}, else it is the folder {@value #DEFAULT_WALLET_LOCATION} in
 * the working directory.
 */
public class CSFUtility
{
    /** System property naming the default wallet folder. */
    public static final String WALLET_LOCATION_PROPERTY = "csf.wallet.location";

    /** Wallet folder used when the system property is not set. */
    public static final String DEFAULT_WALLET_LOCATION = "wallet";

    /** Name of the key store file in the wallet folder. */
    public static final String WALLET_FILE_NAME = "wallet.p12";

    /** Object identifier of the user ID attribute that holds the user name beside each password. */
    protected static final String USER_NAME_ATTRIBUTE = "0.9.2342.19200300.100.1.1";

    /** Algorithm under which passwords are kept as secret keys. */
    protected static final String PASSWORD_KEY_ALGORITHM = "PBE";

    /** The single instance on the default wallet folder. */
    protected static CSFUtility instance;

    /** The wallet's key store file. */
    protected File walletFile;

    /** The wallet's password, empty for the default one. */
    protected char[] walletPassword;

    /**
     * Creates the utility on the wallet in the given folder.
     * 
     * @param walletLocation the wallet folder
     * @param walletPassword the wallet's password
     */
    protected CSFUtility(String walletLocation, char[] walletPassword)
    {
        this.walletFile = new File(walletLocation, WALLET_FILE_NAME);
        this.walletPassword = walletPassword;
    }

    /**
     * Returns the single instance on the default wallet folder.
     * 
     * @return the credential store utility
     */
    public static synchronized CSFUtility getInstance()
    {
        if (instance == null)
        {
            instance = getInstance(System.getProperty(WALLET_LOCATION_PROPERTY, DEFAULT_WALLET_LOCATION), null);
        }
        return instance;
    }

    /**
     * Returns a utility on the wallet in the given folder.
     * 
     * @param walletLocation the wallet folder, must not be null
     * @param walletPassword the wallet's password, null for the default one
     * @return the credential store utility
     */
    public static CSFUtility getInstance(String walletLocation, String walletPassword)
    {
        return new CSFUtility(walletLocation, walletPassword == null ? new char[0] : walletPassword.toCharArray());
    }

    /**
     * Retrieves the password saved under the alias.
     * 
     * @param alias must not be null
     * @return the password, or null when the alias is not in the wallet
     */
    public char[] getPassword(String alias)
    {
        try
        {
            KeyStore.Entry entry = loadWallet().getEntry(alias, new KeyStore.PasswordProtection(walletPassword));
            if (entry == null)
            {
                return null;
            }
            SecretKey key = ((KeyStore.SecretKeyEntry)entry).getSecretKey();
            SecretKeyFactory factory = SecretKeyFactory.getInstance(PASSWORD_KEY_ALGORITHM);
            return ((PBEKeySpec)factory.getKeySpec(key, PBEKeySpec.class)).getPassword();
        }
        catch (GeneralSecurityException | IOException e)
        {
            throw new IllegalStateException("Could not read the wallet " + walletFile + ": " + e.getMessage(), e);
        }
    }

    /**
     * Checks whether the alias is in the wallet.
     * 
     * @param alias must not be null
     * @return true when the wallet holds the alias
     */
    public boolean doesUserAliasExist(String alias)
    {
        try
        {
            return loadWallet().containsAlias(alias);
        }
        catch (GeneralSecurityException | IOException e)
        {
            throw new IllegalStateException("Could not read the wallet " + walletFile + ": " + e.getMessage(), e);
        }
    }

    /**
     * Saves the password and user name under the alias, replacing an earlier entry, and writes the wallet,
     * making its folder when missing.
     * 
     * @param alias must not be null
     * @param userName must not be null
     * @param password must not be null
     */
    public void savePassword(String alias, String userName, String password)
    {
        try
        {
            KeyStore wallet = loadWallet();
            SecretKey key = SecretKeyFactory.getInstance(PASSWORD_KEY_ALGORITHM)
                    .generateSecret(new PBEKeySpec(password.toCharArray()));
            KeyStore.Entry entry = new KeyStore.SecretKeyEntry(key,
                    Collections.singleton(new PKCS12Attribute(USER_NAME_ATTRIBUTE, userName)));
            wallet.setEntry(alias, entry, new KeyStore.PasswordProtection(walletPassword));
            walletFile.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(walletFile))
            {
                wallet.store(out, walletPassword);
            }
        }
        catch (GeneralSecurityException | IOException e)
        {
            throw new IllegalStateException("Could not write the wallet " + walletFile + ": " + e.getMessage(), e);
        }
    }

    /**
     * Loads the wallet from its file, or an empty one when there is no file yet.
     * 
     * @return the wallet's key store
     * @throws GeneralSecurityException
     * @throws IOException
     */
    protected KeyStore loadWallet() throws GeneralSecurityException, IOException
    {
        KeyStore wallet = KeyStore.getInstance("PKCS12");
        if (walletFile.exists())
        {
            try (InputStream in = new FileInputStream(walletFile))
            {
                wallet.load(in, walletPassword);
            }
        }
        else
        {
            wallet.load(null, walletPassword);
        }
        return wallet;
    }
}
