/*
 * Runs one string operation per Ant task invocation. Ant fills the attributes through the setters,
 * then execute maps the operation name to a code, confirms that the attributes that operation
 * needs are non-blank, calls StringEncryptionUtility and writes the result into the project
 * property named by outputproperty. The CSF attributes are read only by the save and retrieve
 * cases, algorithm only by hash, and value by every other case. A blank required attribute raises
 * BuildException, which stops the task before any property is set.
 */
package oracle.retail.stores.common.utility;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class StringEncryptionAntTask extends Task {
	
	/**
	 * Operation name read from the build file; execute turns it into a code with getOperationCode.
	 */
	private String operation = null;
	private String csfUserNameAlias = null;
	private String csfUserName = null ;
	private String csfPassword = null;
	private String algorithm = null;
	private String value = null;
	/**
	 * Name of the project property that receives the result; every handled operation requires it
	 * to be non-blank.
	 */
	private String outputproperty;

	/**
	 * Ant compulsorily needs a no arg constructor.
	 */
	public StringEncryptionAntTask() {
	   
	}

	@Override
	public void execute() throws BuildException {
	   StringEncryptionUtility stringEncryptionUtility = new StringEncryptionUtility();
       // The name goes through getOperationCode, so the accepted spellings of each operation are
       // decided there, not in this task.
       switch (StringEncryptionUtility.OperationsEnum.getOperationCode(this.getOperation())) {
         case StringEncryptionUtility.OperationsEnum.ENCRYPT: {
             if(!isEmpty(getValue()) && !isEmpty(getOutputproperty())){
             // getBytes() converts the value with the platform default charset before it is
             // encoded.
             String encodedValue = stringEncryptionUtility.getEncodedString(this.getValue().getBytes());
             getProject().setProperty(getOutputproperty(),encodedValue);
             } else {
                 throw new BuildException("encrypt attributes {value, outputproperty} cannot be null or empty");
             }
         }
         
         // Without this break, control would fall through into the decrypt case and overwrite the
         // property with a decrypted value.
         break;
         case StringEncryptionUtility.OperationsEnum.DECRYPT: {
             if(!isEmpty(getValue()) && !isEmpty(getOutputproperty())){
             String decodedValue = stringEncryptionUtility.getDecodedString(this.getValue());
             getProject().setProperty(getOutputproperty(),decodedValue);
             } else {
                 throw new BuildException("decrypt attributes {value, outputproperty} cannot be null or empty");
             }
         }
         
         break;
         case StringEncryptionUtility.OperationsEnum.VALIDATE: {
             if(!isEmpty(getValue()) && !isEmpty(getOutputproperty())){
             // The status string from validatePassword is stored as returned; this task does not
             // inspect it.
             String passwordStatus = stringEncryptionUtility.validatePassword(this.getValue());
             getProject().setProperty(getOutputproperty(),passwordStatus);
             } else {
                 throw new BuildException("validate attributes {value, outputproperty} cannot be null or empty");
             }
         }
        
         break;
         
         case StringEncryptionUtility.OperationsEnum.ENCODE: { // base64 encode
             if(!isEmpty(getValue()) && !isEmpty(getOutputproperty())){
             String base64Encode = stringEncryptionUtility.getBase64encode(this.getValue().getBytes());
             getProject().setProperty(getOutputproperty(),base64Encode);
             } else {
                 throw new BuildException("encode attributes {value, outputproperty} cannot be null or empty");
             }
         }
         break;
         
         case StringEncryptionUtility.OperationsEnum.DECODE: { // base64 decode
             if(!isEmpty(getValue()) && !isEmpty(getOutputproperty())){
             String base64Decode = stringEncryptionUtility.getBase64decode(this.getValue());
             getProject().setProperty(getOutputproperty(),base64Decode);
             } else {
                 throw new BuildException("decode attributes {value, outputproperty} cannot be null or empty");
             }
         }
         
         break;
         
         case StringEncryptionUtility.OperationsEnum.HASH: {
             // Hash is the only case that also requires algorithm, which is passed after value to
             // getHashedPasswordString.
             if(!isEmpty(getValue()) && !isEmpty(getAlgorithm()) && !isEmpty(getOutputproperty())){
             String hashValue = stringEncryptionUtility.getHashedPasswordString(this.getValue(),this.getAlgorithm());
             getProject().setProperty(getOutputproperty(),hashValue);
             } else {
                 throw new BuildException("hash attributes {value, algorithm, outputproperty} cannot be null or empty");
             }
         }
         
         break;
         
         case StringEncryptionUtility.OperationsEnum.SAVE: { // save CSF value
             // Save ignores value and algorithm; it needs alias, user name, password and
             // outputproperty, all non-blank.
             if(!isEmpty(getCsfUserNameAlias()) && !isEmpty(getCsfUserName()) && !isEmpty(getCsfPassword()) && !isEmpty(getOutputproperty())){
                 stringEncryptionUtility.saveCSFPassword(this.getCsfUserNameAlias(), this.getCsfUserName(), this.getCsfPassword());
                 // The output property receives the alias, never the password itself.
                 getProject().setProperty(getOutputproperty(), getCsfUserNameAlias());
             }
             else {
                 throw new BuildException("save attributes {csfUserNameAlias, csfUserName, csfPassword, outputproperty} cannot be null or empty");
             }
         }
         break;
         // Retrieve needs only alias and outputproperty; csfUserName and csfPassword are not read
         // here.
         case StringEncryptionUtility.OperationsEnum.RETRIEVE: { // retrieve CSF value
             
             if(!isEmpty(getCsfUserNameAlias()) && !isEmpty(getOutputproperty())){
                 // When no entry exists for the alias, nothing is set and no exception is thrown,
                 // so the output property keeps whatever value it had; null is passed as the
                 // second argument.
                 if(stringEncryptionUtility.doesUserAliasExist(getCsfUserNameAlias(), null)){
                     char[] csfValue = stringEncryptionUtility.getCSFPassword(getCsfUserNameAlias());
                     getProject().setProperty(getOutputproperty(), new String(csfValue));
                     // new String(char[]) copies the characters, so flushing the array afterwards
                     // leaves the property value unchanged.
                     StringEncryptionUtility.flushCharArray(csfValue);
                 }
             }
             else {
                 throw new BuildException("retrieve attributes {csfUserNameAlias, outputproperty} cannot be null or empty");
             }
         }
         break;
         
         case StringEncryptionUtility.OperationsEnum.ENCODE_URL: { // URL encode
                if(!isEmpty(getValue()) && !isEmpty(getOutputproperty())){
                    // Only ampersands not already followed by "amp;" are escaped, so a second run
                    // changes nothing: "a&b&amp;c" becomes "a&amp;b&amp;c".
                    String encodeURL= getValue().replaceAll("&(?!amp;)", "&amp;");
                    getProject().setProperty(getOutputproperty(),encodeURL);
                    } else {
                        throw new BuildException("Attributes {value, outputproperty} cannot be null or empty");
                    }
            }
         break;
         
         // An operation code matching no case ends here without setting a property or raising an
         // error.
         default : {
             break;
         }
       }
	}	
	/**
	 * @param operation the operation to set
	 */
	public void setOperation(String operation) {
		this.operation = operation;
	}

	/**
	 * @param csfUserNameAlias the csfUserNameAlias to set
	 */
	public void setCsfUserNameAlias(String csfUserNameAlias) {
		this.csfUserNameAlias = csfUserNameAlias;
	}

	/**
	 * @param csfUserName the csfUserName to set
	 */
	public void setCsfUserName(String csfUserName) {
		this.csfUserName = csfUserName;
	}

	/**
	 * @param csfPassword the csfPassword to set
	 */
	public void setCsfPassword(String csfPassword) {
		this.csfPassword = csfPassword;
	}

	/**
	 * @param algorithm the algorithm to set
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * @return the operation
	 */
	public String getOperation() {
		return operation;
	}

	/**
	 * @return the csfUserNameAlias
	 */
	public String getCsfUserNameAlias() {
		return csfUserNameAlias;
	}

	/**
	 * @return the csfUserName
	 */
	public String getCsfUserName() {
		return csfUserName;
	}

	/**
	 * @return the csfPassword
	 */
	public String getCsfPassword() {
		return csfPassword;
	}

	/**
	 * @return the algorithm
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

    /**
     * Ant finds this setter from the outputproperty attribute name in the build file.
     */
    public void setOutputproperty(String outPutProperty) {
        outputproperty = outPutProperty;
    }

    public String getOutputproperty() {
        return outputproperty;
    }
    
    /**
     * Null and whitespace-only strings count as empty: "  " trims to "" and returns true, while "
     * a " trims to "a" and returns false.
     */
    private boolean isEmpty(String property) {
        if(property != null && !property.trim().equals("")) {
            return false;
        }
        return true;
    }

}
