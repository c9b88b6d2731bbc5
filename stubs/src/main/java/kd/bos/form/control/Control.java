package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.ClickListener;

/**
 * Host platform stand-in: a control of a form. What the plug-ins set on it is kept as its state,
 * which the stand-in's start prints; click listeners hear its clicks.
 */
public class Control {

    private String key;
    private final Map<String, Object> state = new LinkedHashMap<>();
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isInvisible() {
        return Boolean.FALSE.equals(state.get("visible"));
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    /** What was set on the control, by property. */
    public Map<String, Object> getState() {
        return state;
    }
}
