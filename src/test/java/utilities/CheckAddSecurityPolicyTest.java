/*
 * Tests a command-line tool that adds an MBean queryNames permission line to a policy file, by
 * calling its main method on temporary files and comparing what it prints. The run helper captures
 * the printed message, and each test then checks the message and the file content.
 */
package utilities;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckAddSecurityPolicyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String run(String... args) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The finally block puts the real console back even if main throws, and trim drops any
        // line ending before comparing.
        System.setOut(new PrintStream(printed, true));
        try {
            CheckAddSecurityPolicy.main(args);
        } finally {
            System.setOut(console);
        }
        return printed.toString().trim();
    }

    @Test
    public void grantIsAppendedOnceThenFound() throws Exception {
        File policy = folder.newFile("server.policy");
        Files.write(policy.toPath(), "grant {\n};\n".getBytes());
        assertEquals("Permission added OK", run(policy.getPath()));
        String text = new String(Files.readAllBytes(policy.toPath()));
        assertEquals(true, text.contains(
                "    permission javax.management.MBeanPermission \"*\", \"queryNames\";"));
        // A second run must report the grant as present and leave the file unchanged.
        assertEquals("Permission existed", run(policy.getPath()));
        assertEquals(text, new String(Files.readAllBytes(policy.toPath())));
    }

    @Test
    public void missingArgumentOrFileIsAnError() throws Exception {
        assertEquals("ERROR -> Please provide the securityPolicyFileName that you want to check/add", run());
        // This file is never created, so the tool sees a missing path.
        File missing = new File(folder.getRoot(), "none.policy");
        assertEquals("ERROR -> File " + missing.getPath() + " does not exist", run(missing.getPath()));
    }
}
