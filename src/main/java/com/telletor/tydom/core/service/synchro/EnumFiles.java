/*
 * Lists the four synchronized configuration files with their file names, and looks a constant up
 * by its enum name, returning null instead of throwing.
 */
package com.telletor.tydom.core.service.synchro;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum EnumFiles {

    groups_json("groups.json"), mom_json("moms.json"), scenario_json("scenario.json"), site_json("site.json");

    private static Logger log = LoggerFactory.getLogger(EnumFiles.class);

    /** Nom du fichier spécifié par Tydom. */
    private String _fileName;

    EnumFiles(String filename) {
        _fileName = filename;
    }

    public String getFileName() {
        return _fileName;
    }

    public static EnumFiles getEnumFiles(String name) {
        EnumFiles file = null;
        if (name == null) {
            return null;
        }
        try {
            // Matches the constant name such as mom_json, not the file name moms.json.
            file = EnumFiles.valueOf(name);
        } catch (Exception e) {
            log.error("{} is not an EnumFile", name);
        }
        return file;
    }
}
