package com.welmerex.gaea.client.html.view;

/**
 * Runnable that forwards one call, with its id and seven string arguments, to
 * owner.owner.callJsOnUiThread, so the call can run on whatever thread executes this task.
 */
class MethodCallTask implements Runnable {
    final ReturnValueBridge2 owner;
    final long callId;
    final String method;
    final String string;
    final String string2;
    final String string3;
    final String string4;
    final String string5;
    final String string6;
    final String string7;

    MethodCallTask(ReturnValueBridge2 outer, long callId, String method,
            String string, String string2, String string3, String string4,
            String string5, String string6, String string7) {
        this.owner = outer;
        this.callId = callId;
        this.method = method;
        this.string = string;
        this.string2 = string2;
        this.string3 = string3;
        this.string4 = string4;
        this.string5 = string5;
        this.string6 = string6;
        this.string7 = string7;
    }

    @Override
    public void run() {
        owner.owner.callJsOnUiThread(callId, method, string, string2, string3, string4 , string5, string6, string7);
    }
}
