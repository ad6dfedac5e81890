/*
 * Lists the file types that can be written, each pairing a lowercase extension with an integer
 * level numbered 0 to 15 in declaration order; checkExportFormatExt tells whether a string matches
 * any listed extension.
 */
package inform.main.filesystem.format;

import java.io.Serializable;

public enum ExportFormat implements Serializable {
    AVES("aves", 0),
    DXF("dxf", 1),
    SVG("svg", 2),
    PDF("pdf", 3),
    MIF("mif", 4),
    VSDX("vsdx", 5),
    PNG("png", 6),
    VSD("vsd", 7),
    SVGZ("svgz", 8),
    JPG("jpg", 9),
    GIF("gif", 10),
    DWG("dwg", 11),
    AVTML("avtml", 12),
    ODG("odg", 13),
    OTG("otg", 14),
    FODG("fodg", 15);

    private final String ext;
    private final int level;

    ExportFormat(String _ext, int _level) {
        ext = _ext;
        level = _level;
    }

    public String getExt() {
        return ext;
    }
    public int getLevel() {
        return level;
    }

    /**
     * The match is exact and case-sensitive, so "PDF" and ".pdf" return false. A null argument
     * also returns false, because equals is called on the stored extension.
     */
    public static Boolean checkExportFormatExt(String _ext) {
        for (ExportFormat item : ExportFormat.values()) {
            if (item.ext.equals(_ext))
                return true;
        }
        return false;
    }
}
