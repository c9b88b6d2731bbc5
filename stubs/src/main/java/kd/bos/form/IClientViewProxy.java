package kd.bos.form;

/**
 * Host platform stand-in: actions queued for the client.
 */
public interface IClientViewProxy {

    void addAction(String action, Object param);
}
