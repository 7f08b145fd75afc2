/*
 * Resolves every external entity, whatever its public or system id, to the playlist.dtd file under
 * the ODS path. If that file is missing, it prints the error and returns null.
 */
package oms.ods.itune;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import oms.ods.OdsUtil;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

class MyDTDEntityResolver implements EntityResolver {
    public InputSource resolveEntity(String publicId, String systemId) {
        InputSource entity = null;
        try {
            entity = new InputSource(new FileInputStream(
                    new File(OdsUtil.getOdsPath() + "playlist.dtd")));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return entity;
    }
}
