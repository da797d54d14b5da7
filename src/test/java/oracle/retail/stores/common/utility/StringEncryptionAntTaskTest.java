/*
 * Drives StringEncryptionAntTask through Ant. One test loads the example build file and checks the
 * property each target sets; the other builds tasks by hand on the test's Project to check a blank
 * value and an absent alias.
 */
package oracle.retail.stores.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

/**
 * Runs StringEncryptionAntTask inside Ant from the example build file, and its error paths.
 */
public class StringEncryptionAntTaskTest
{
    private final Project project = new Project();

    {
        // init loads Ant's built-in task and type definitions; JUnit makes a new test object, and
        // so a new project, for each test.
        project.init();
    }

    /**
     * Creates a task of the operation in the test's project.
     */
    private StringEncryptionAntTask task(String operation)
    {
        StringEncryptionAntTask task = new StringEncryptionAntTask();
        task.setProject(project);
        task.setOperation(operation);
        // Every task writes to the property result, which the second test reads back.
        task.setOutputproperty("result");
        return task;
    }

    @Test
    public void exampleBuildFileRunsEachOperation()
    {
        // The build file path is relative, so the test must run from the folder that holds
        // examples.
        ProjectHelper.configureProject(project, new File("examples/string-encryption.xml"));
        project.executeTarget(project.getDefaultTarget());

        assertEquals("Secret99", project.getProperty("decrypted"));
        assertEquals("hello", project.getProperty("decoded"));
        assertEquals("SUCCESS", project.getProperty("validated"));
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", project.getProperty("hashed"));
        assertEquals("a&amp;b&amp;c", project.getProperty("url"));
        assertEquals("pos1", project.getProperty("saved"));
        assertEquals("Pass123", project.getProperty("retrieved"));
    }

    @Test
    public void blankValueFailsAndMissingAliasLeavesThePropertyUnset()
    {
        StringEncryptionAntTask encrypt = task("encrypt");
        encrypt.setValue(" ");
        try
        {
            encrypt.execute();
            fail("blank value accepted");
        }
        catch (BuildException e)
        {
            assertEquals("encrypt attributes {value, outputproperty} cannot be null or empty", e.getMessage());
        }

        StringEncryptionAntTask retrieve = task("retrieve");
        retrieve.setCsfUserNameAlias("absent");
        retrieve.execute();
        // An unknown alias is not an error: the task completes and sets no property.
        assertNull(project.getProperty("result"));
    }
}
