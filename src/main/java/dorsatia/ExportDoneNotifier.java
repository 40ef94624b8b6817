/*
 * Reports the final line count in the status field, but only when the export reached its
 * successful end.
 */
package dorsatia;

final class ExportDoneNotifier implements Runnable {

    // constructor

    ExportDoneNotifier(QueryRunner queryRunner) {
    }

    @Override
    public void run() {
        if (DorsaTia.resultsPane.finished) {
            DorsaTia.resultsPane.setStatus("written out " + DorsaTia.resultsPane.lineCount + " lines, export finished");
        }
    }

}
