/*
 * Runnable whose run method has an empty body, so running it does nothing.
 */
package app.ui.tree;

class LoadTask implements Runnable {
    @Override
    public void run() {
    }
}
