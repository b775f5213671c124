package com.welmerex.gaea.client.appmanager;

/**
 * The app management command SrvManager is carrying out (SrvManager.currentCommand); it picks the
 * message shown when an install ends.
 */
public enum AppCommand {
    CMD_SETUP,
    CMD_UPDATE,
    CMD_REMOVE,
    CMD_SETUPFAILED
}
