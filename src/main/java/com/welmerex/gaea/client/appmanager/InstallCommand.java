package com.welmerex.gaea.client.appmanager;

public enum InstallCommand {
    CMD_SETUP,
    CMD_UPDATE,
    CMD_REMOVE,
    CMD_SETUPFAILED
}
