/*
 * Unchecked exception that DBUpgrader.createUpgrader throws when a schema version has no upgrade
 * policy; each constructor only passes its message and cause to RuntimeException.
 */
package com.galdaro.visor.database.upgrade;

public class DataBaseVersionNotImplemented extends RuntimeException {

    
    private static final long serialVersionUID = -4714540892695193016L;

    public DataBaseVersionNotImplemented() {
    }

    public DataBaseVersionNotImplemented(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DataBaseVersionNotImplemented(String detailMessage) {
        super(detailMessage);
    }

    public DataBaseVersionNotImplemented(Throwable throwable) {
        super(throwable);
    }

}
