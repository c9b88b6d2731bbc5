/*
 * Holds one DynamicObject as a form's data. setValue tells the plug-ins through propertyChanged
 * and sets the changed flag only when the stored value really differs and no beginInit is still
 * open, because init counts nested begin and end calls.
 */
package standin;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Stand-in only: the data model of an open form. A value set outside init tells the plug-ins
 * through propertyChanged and marks the data changed.
 */
public final class FormModel implements IDataModel {

    private final EntityMeta entity;
    private final List<IFormPlugin> plugins;
    private DynamicObject data;
    private boolean changed;
    private int init;

    FormModel(EntityMeta entity, List<IFormPlugin> plugins) {
        this.entity = entity;
        this.plugins = plugins;
    }

    EntityMeta entity() {
        return entity;
    }

    void setData(DynamicObject data) {
        this.data = data;
        this.changed = false;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        Object old = data.get(key);
        data.set(key, value);
        Object now = data.get(key);
        if (init > 0 || Objects.equals(old, now)) {
            return;
        }
        changed = true;
        PropertyChangedArgs args = new PropertyChangedArgs(getProperty(key), new ChangeData[]{new ChangeData(old, now)});
        plugins.forEach(p -> p.propertyChanged(args));
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeAll) {
        return data;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return entity.field(key);
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public void updateCache() {
        // the model is the data itself; nothing is cached apart
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init--;
    }

    @Override
    public void createNewData() {
        setData(Orm.newObject(entity));
    }
}
