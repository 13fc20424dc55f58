// Stand-in for the sibling module's mapping rules: which source bill builds which target bills, and how.
package kd.sihc.soebs.common.enums.maprel;

/**
 * Each rule names the source entity, the target entity and, optionally, the entry path whose rows
 * each give one target (header fields are carried too; a row field loses the rule's prefix, so
 * "aposition" becomes "position"). Without a row path the whole bill gives one target, same-named
 * entries included. The link field of the target receives the source's link value, the row-link
 * field the row id, and fixed values are set last. A row condition keeps only the rows holding
 * its value. Codes are plain distinct values.
 */
public enum MapNumEnum {
    REM_MAP("soebs_rem_map", "soecadm_appremreg", "soecadm_apprem", "rentryentity", "r",
            "appremregid", "id", "appremregentid", "appremtype", "2", "appremstatus", "B", "billstatus", "B"),
    APPT_MAP("soebs_appt_map", "soecadm_appremreg", "soecadm_apprem", "aentryentity", "a",
            "appremregid", "id", "appremregentid", "appremtype", "1", "appremstatus", "B", "billstatus", "B"),
    APP_MOT_DEM_MAP("soebs_app_mot_dem_map", "soecadm_motionpre", "soecadm_demrecpre", null, null,
            "motionid", "id", null),
    APP_MOT_APPREM_MAP("soebs_app_mot_apprem_map", "soecadm_motionpre", "soecadm_appremreg",
            "soecadm_motmeetpjcard.mmeetpsubentry", "m", "motionpre", "id", null, "appremtype", "1", "motionmanage", "1"),
    APP_DEM_APPREM_MAP("soebs_app_dem_apprem_map", "soecadm_demrecpre", "soecadm_appremreg",
            "soecadm_talkrecpjcard.trecsubentry", "t", "motionpre", "motionid", null, "appremtype", "1", "motionmanage", "1"),
    REM_MOT_APPREM_MAP("soebs_rem_mot_apprem_map", "soecadm_motionpre", "soecadm_appremreg",
            "mmotionrentry", "m", "motionpre", "id", null, "appremtype", "2", "motionmanage", "1");

    private final String code;
    private final String sourceEntity;
    private final String targetEntity;
    private final String rowPath;
    private final String prefix;
    private final String linkField;
    private final String linkFrom;
    private final String rowLinkField;
    private final String[] fixedValues;
    private String[] rowPaths = new String[0];
    private String[] rowCondition = new String[0];

    static {
        // Only a removal row marked to be removed gives a removal item; a kept post ("isremjob" "0") gives none.
        REM_MAP.rowCondition = new String[]{"isremjob", "1"};
        // A candidate names the appointee: the registration is of the appointee's employee (none for outsiders).
        APP_MOT_APPREM_MAP.rowPaths = new String[]{"employee", "mappremperson.employee"};
        APP_DEM_APPREM_MAP.rowPaths = new String[]{"employee", "tappremperson.employee"};
        // A removal row names the chosen assignment: the registration is of its employee and removes that post.
        REM_MOT_APPREM_MAP.rowPaths = new String[]{"employee", "mempposrel.employee",
            "rentryentity.isremjob", "misremjob", "rentryentity.rappointtype", "mrappointtype",
            "rentryentity.rapptreasongroup", "mrapptreasongroup", "rentryentity.rempposorgrelid", "mempposrel.id",
            "rentryentity.rposition", "mempposrel.position", "rentryentity.rorg", "mempposrel.adminorg",
            "rentryentity.rcompany", "mempposrel.company", "rentryentity.rpostype", "mempposrel.postype",
            "rentryentity.isrmainpost", "mempposrel.isprimary", "rentryentity.rpostpattern", "mempposrel.apositiontype",
            "rentryentity.rdepemp", "mempposrel.depemp"};
    }

    MapNumEnum(String code, String sourceEntity, String targetEntity, String rowPath, String prefix,
               String linkField, String linkFrom, String rowLinkField, String... fixedValues) {
        this.code = code;
        this.sourceEntity = sourceEntity;
        this.targetEntity = targetEntity;
        this.rowPath = rowPath;
        this.prefix = prefix;
        this.linkField = linkField;
        this.linkFrom = linkFrom;
        this.rowLinkField = rowLinkField;
        this.fixedValues = fixedValues;
    }

    public static MapNumEnum getByCode(String code) {
        for (MapNumEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getSourceEntity() {
        return sourceEntity;
    }

    public String getTargetEntity() {
        return targetEntity;
    }

    public String getRowPath() {
        return rowPath;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getLinkField() {
        return linkField;
    }

    public String getLinkFrom() {
        return linkFrom;
    }

    public String getRowLinkField() {
        return rowLinkField;
    }

    /**
     * Target field / row path pairs (name at even, path at odd positions): the value read through the row's
     * references; a target "entry.field" goes to the target's one row of that entry.
     */
    public String[] getRowPaths() {
        return rowPaths.clone();
    }

    /** The field and value a row must hold to give a target (empty: every row). */
    public String[] getRowCondition() {
        return rowCondition.clone();
    }

    /** Field/value pairs: name at even, value at odd positions. */
    public String[] getFixedValues() {
        return fixedValues.clone();
    }
}
