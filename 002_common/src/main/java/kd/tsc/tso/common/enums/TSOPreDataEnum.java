package kd.tsc.tso.common.enums;

/**
 * Ids of preset base-data records the offer and onboarding pages refer to.
 */
public enum TSOPreDataEnum {

    /** Labour relation class: labour contract. */
    LABORRELRELTYPECLS_LABOR(1010L),
    /** Labour relation class: employment. */
    LABORRELRELTYPECLS_EMPLOY(1020L),
    /** Labour relation class: outsourced. */
    LABORRELRELTYPECLS_OUT(1030L),
    /** Labour relation class: trial period (internship). */
    LABORRELRELTYPECLS_PROBATION(1040L),
    /** Labour relation class: re-employment. */
    LABORRELRELTYPECLS_REHIRE(1050L),
    /** Employment relation type: intern. */
    LABORREL_TYPE_INTERN(1060L),
    /** Default reason of ending onboarding. */
    ENDIDCREASONID(1070L),
    /** Default reason type of ending onboarding. */
    ENDIDCREASONTYPEID(1080L);

    private final long id;

    TSOPreDataEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
