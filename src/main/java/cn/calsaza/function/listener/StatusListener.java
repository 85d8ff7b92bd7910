package cn.calsaza.function.listener;

/**
 * Told when a piece of work starts and ends.
 */
public interface StatusListener {

    /**
     * Called before a piece of work.
     */
    void start();

    /**
     * Called after that piece of work.
     */
    void end();
}
