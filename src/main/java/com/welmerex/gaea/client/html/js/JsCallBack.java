package com.welmerex.gaea.client.html.js;

/**
 * The script callback an alert carries to its dialog (AlertMessage.callback,
 * ConfirmDialog.callback). Every alert the code raises passes none, so it has no members yet.
 */
public class JsCallBack {
}
