package app.docimage;

import app.fileupload.DbConnection;

/**
 * Builds the applet's viewer panel on the event thread, once the licence check has answered OK.
 */
final class PanelBuildTask implements Runnable {
    private EIM_Applet applet;
    private DbConnection config;

    PanelBuildTask(EIM_Applet applet, DbConnection config) {
        this.applet = applet;
        this.config = config;
    }

    @Override
    public final void run() {
        applet.buildPanel(config);
    }
}
