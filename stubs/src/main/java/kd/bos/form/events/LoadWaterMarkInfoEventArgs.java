package kd.bos.form.events;

import java.util.EventObject;
import kd.bos.form.watermark.WaterMark;

/**
 * Host platform stand-in: asks a plug-in for the watermark of a form.
 */
public class LoadWaterMarkInfoEventArgs extends EventObject {

    private WaterMark waterMark;

    public LoadWaterMarkInfoEventArgs(Object showParameter) {
        super(showParameter);
    }

    public WaterMark getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(WaterMark waterMark) {
        this.waterMark = waterMark;
    }
}
