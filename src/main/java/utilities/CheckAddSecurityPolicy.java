/*
 * Checks the policy file named by the first argument for each permission in a fixed table, and
 * appends a grant block holding only the missing ones. It first confirms the file exists and is
 * readable and writable. It then scans every line, marking a permission as found when one line
 * contains both its class name and its action. Only after that reader is closed does it reopen the
 * file in append mode, so the existing content is kept.
 */
package utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 *  Helper class to check if to be-added new permissions already exist
 *  in the given security policy file, and add them if not.
 */

public class CheckAddSecurityPolicy
{
    /**
     * Each row is a class name and an action; an appended entry uses "*" as the target, e.g.
     * permission javax.management.MBeanPermission "*", "queryNames";
     */
    private static String perm[][] = {
        { "javax.management.MBeanPermission", "queryNames" },
    };

    /**
     * Kept in step with perm by index and allocated in main, so each entry stays false until a
     * matching line sets it.
     */
    private static boolean permExisted[] = null;


    public static void main(String[] args) {
        boolean addNewPerm = false;

        //
        //  Check the usage
        //
        if (args.length == 0) {
            System.out.println("ERROR -> Please provide the" +
                    " securityPolicyFileName that you want to check/add");
            return;
        }

        //
        //  Check the file existence and permission to read/write
        //
        File secPolicyFile = new File(args[0]);
        if (!secPolicyFile.exists()) {
            System.out.println("ERROR -> File " + args[0] + " does not exist");
            return;
        }

        if (!secPolicyFile.canRead()) {
            System.out.println("ERROR -> File " + args[0] + " can't be read");
            return;
        }

        if (!secPolicyFile.canWrite()) {
            System.out.println("ERROR -> File " + args[0] + " can't be " +
                "written to");
            return;
        }

        //
        //  Check the permission existence
        //
        try {
            String s;
            BufferedReader in = new BufferedReader(new FileReader(secPolicyFile));
            permExisted = new boolean[perm.length];

            while ((s = in.readLine()) != null)
            {
                for (int i = 0; i < perm.length; i++)
                {
                    // Both substrings must appear on the same line; a line that is commented out
                    // but contains both still counts as present.
                    if ((s.indexOf(perm[i][0]) > -1) &&
                        (s.indexOf(perm[i][1]) > -1)) {
                        permExisted[i] = true;
                    }
                }
            }
            in.close();

            //
            //  Add new permissions
            //
            for(int i=0; i < perm.length; i++)
                addNewPerm |= !permExisted[i];
            // When nothing is missing the file is not touched, so a second run after a successful
            // append prints "Permission existed".
            if (addNewPerm) {
                PrintWriter out = new PrintWriter(new
                    FileWriter(secPolicyFile, true));
                out.println("");
                out.println("// Permission for SQE " +
                            "product_test_servlet2_4_webapp1");
                out.println("grant {");
                for (int i = 0; i < permExisted.length; i++) {
                    if (!permExisted[i]) {
                        out.println("    permission " + perm[i][0] +
                                    " " + "\"*\"," + " " +
                                    "\"" + perm[i][1] + "\";");
                    }
                }
                out.println("};");
                out.close();
                System.out.println("Permission added OK");
            } else
                System.out.println("Permission existed");
        }
        catch (Exception e) {
            // Read and append failures are only printed; main still returns normally.
            System.out.println("EXCEPTION -> " + e);
        }
    }
}
