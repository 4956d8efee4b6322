/*
 * Writes string content to a file path, replacing any existing file, and holds file-name
 * constants.
 */
package com.telletor.tydom.app.migration;

import java.io.FileOutputStream;
import java.io.IOException;

public class JsonFilesUtils {
    /**
     * Returns true only after the write and the close both succeed; on IOException the stack trace
     * is printed, the stream is closed if it was opened, and false is returned. The bytes use the
     * platform default charset.
     */
    public static boolean writeFile(String pathName, String content) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(pathName, false);
            outputStream.write(content.getBytes());
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    public static String FILE_GATEWAY_SCENARIOS = "scenario.json", FILE_GATEWAY_GROUPS = "groups.json", FILE_GATEWAY_MOMENTS = "moms_scn.json";
    public static String FILE_APPLI_SITE = "site.json";
    public static String FILE_BDD_MIG = "bdd_mig.json";
}
