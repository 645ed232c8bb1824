/*
 * Declares two logging calls, w and i, each taking an activity name and a message.
 */
package app.log;

public interface Logger {

    void w(String activityName, String msg);

    void i(String activityName, String msg);
}
