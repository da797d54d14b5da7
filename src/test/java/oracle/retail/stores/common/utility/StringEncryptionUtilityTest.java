/*
 * Checks the operations of StringEncryptionUtility. Most tests call main with an operation name
 * and its arguments and compare the exact printed text; others call its methods directly. Together
 * they cover encrypt and decrypt, password validation, Base64 encode and decode, hashing, wallet
 * save and retrieve, and ampersand escaping.
 */
package oracle.retail.stores.common.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import oracle.retail.stores.security.csf.CSFUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the command-line operations of StringEncryptionUtility through its main method. The default
 * wallet folder is set by the build (csf.wallet.location).
 */
public class StringEncryptionUtilityTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final StringEncryptionUtility utility = new StringEncryptionUtility();

    /**
     * Runs main with the arguments and returns what it printed.
     */
    static String run(String... args)
    {
        // Output is restored in finally, so a main that throws does not leave System.out captured
        // for later tests.
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            StringEncryptionUtility.main(args);
        }
        finally
        {
            System.setOut(original);
        }
        // Comparisons against exact strings rely on main printing each result with no trailing
        // line break.
        return out.toString();
    }

    @Test
    public void encryptThenDecryptRestoresTheValue() throws Exception
    {
        String encrypted = run("encrypt", "Secret99");
        assertFalse(encrypted.contains("Secret99"));
        assertEquals("Secret99", run("decrypt", encrypted));

        File file = folder.newFile();
        // With an empty third argument and a file path, encrypt prints nothing and writes the
        // ciphertext to the file; comparing it with the earlier output means encrypting the same
        // value twice must give the same text.
        assertEquals("", run("encrypt", "Secret99", "", file.getPath()));
        assertEquals(encrypted, Files.readString(file.toPath()));
    }

    @Test
    public void validateNeedsSevenCharactersADigitAndALetter()
    {
        assertEquals("SUCCESS", run("validate", "Secret99"));
        // Each failure breaks one rule: abc123 has six characters, abcdefgh has no digit, and
        // 12345678 has no letter.
        assertEquals("FAILED", utility.validatePassword("abc123"));
        assertEquals("FAILED", utility.validatePassword("abcdefgh"));
        assertEquals("FAILED", utility.validatePassword("12345678"));
    }

    @Test
    public void encodeThenDecodeIsBase64()
    {
        assertEquals("aGVsbG8=", run("encode", "hello"));
        assertEquals("hello", run("decode", "aGVsbG8="));
    }

    @Test
    public void hashGivesTheBase64DigestAndRefusesAnUnknownAlgorithm()
    {
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", run("hash", "abc", "SHA-256"));
        try
        {
            utility.getHashedPasswordString("abc", "NoSuchDigest");
            fail("clear text returned as a hash");
        }
        catch (IllegalArgumentException e)
        {
            // The message joins the algorithm name to the text with no space between them.
            assertEquals("NoSuchDigestdigest algorithm not available", e.getMessage());
        }
    }

    @Test
    public void savedPasswordIsRetrievedFromTheWallet() throws Exception
    {
        assertEquals("pos1", run("save", "pos1", "clerk1", "Pass123"));
        assertEquals("Pass123", run("retrieve", "pos1"));
        File wallet = new File(System.getProperty(CSFUtility.WALLET_LOCATION_PROPERTY), CSFUtility.WALLET_FILE_NAME);
        // ISO-8859-1 maps every byte to one character, so the raw key store file can be searched
        // for the clear password.
        assertFalse(new String(Files.readAllBytes(wallet.toPath()), "ISO-8859-1").contains("Pass123"));
    }

    @Test
    public void namedWalletHoldsOnlyWhatWasSavedThere()
    {
        String location = folder.getRoot().getPath() + File.separator + "named";
        CSFUtility.getInstance(location, null).savePassword("back1", "admin", "First1");
        // The second save under back1 replaces the first, so Second2 is read back.
        CSFUtility.getInstance(location, null).savePassword("back1", "admin", "Second2");

        assertArrayEquals("Second2".toCharArray(), utility.getCSFPassword("back1", location));
        assertTrue(utility.doesUserAliasExist("back1", location));
        // A null location means the default wallet, and this test never writes back1 there.
        assertFalse(utility.doesUserAliasExist("back1", null));
        assertFalse(utility.doesUserAliasExist("absent", location));
        assertNull(utility.getCSFPassword("absent", location));
    }

    @Test
    public void encodeUrlEscapesOnlyBareAmpersands()
    {
        // The bare ampersands are escaped, while the existing &amp; is left as it is.
        assertEquals("a&amp;b&amp;c", run("encodeurl", "a&b&amp;c"));
    }
}
