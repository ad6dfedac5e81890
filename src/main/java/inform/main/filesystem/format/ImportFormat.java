/*
 * Lists the file types that can be read, shaped like ExportFormat. Levels run 0 to 22 and follow
 * their own numbering, so the same format can have different levels in the two enums: MIF is 3
 * here and 4 for export.
 */
package inform.main.filesystem.format;

import java.io.Serializable;

public enum ImportFormat implements Serializable {
    AVES("aves", 0),
    DXF("dxf", 1),
    SVG("svg", 2),
    MIF("mif", 3),
    VSDX("vsdx", 4),

    PNG("png", 5),
    VSD("vsd", 6),
    JPG("jpg", 7),
    GIF("gif", 8),
    DWG("dwg", 9),
    ICO("ico", 10),
    ODG("odg", 11),
    OTG("otg", 12),
    FODG("fodg", 13),
    AVELIB("avelib", 14),

    VSSX("vssx", 15),
    WMF("wmf", 16),
    BMP("bmp", 17),
    VSTX("vstx", 18),
    VSS("vss", 19),
    CGM("cgm", 20),
    HPGL("hpgl", 21),
    TIF("tif", 22);

    private final String ext;
    private final int level;

    ImportFormat(String _ext, int _level) {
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
     * Scans every value with an exact, case-sensitive comparison. "tif" matches, but "tiff" and
     * "TIF" do not, and null yields false.
     */
    public static Boolean checkImportFormatExt(String _ext) {
        for (ImportFormat item : ImportFormat.values()) {
            if (item.ext.equals(_ext))
                return true;
        }
        return false;
    }
}
