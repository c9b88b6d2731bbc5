package kd.bos.entity.list.column;

/**
 * Host platform stand-in: a column of a list, by the field it shows.
 */
public abstract class AbstractColumnDesc {

    private final String fieldKey;

    protected AbstractColumnDesc(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
