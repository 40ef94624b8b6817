/*
 * Shows the panel's current lineCount in the status field; it runs on the FX thread during export.
 */
package dorsatia;

final class LineCountNotifier implements Runnable {

    // fields

    private ResultPanel panel;

    // constructor

    LineCountNotifier(ResultPanel resultPanel) {
        panel = resultPanel;
    }

    @Override
    public void run() {
        panel.setStatus("written out " + panel.lineCount + " lines");
    }

}
