/*
 * Holds one pending ajax-style request: slots for an ajax, download or form-submit value, its
 * AjaxValueInfo and a mode, with ajaxId to match it to its reply.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.JSDirectAjaxValue;
import com.welmerex.gaea.client.html.js.JSDirectDownloadValue;
import com.welmerex.gaea.client.html.js.JSDirectFormSubmitValue;

class AjaxRequestHolder {
   final ConnectManager2 owner;
   public JSDirectAjaxValue ajaxValue;
   public JSDirectDownloadValue downloadValue;
   public JSDirectFormSubmitValue formSubmitValue;
   public AjaxValueInfo info;
   public int mode;
   // the id of its request (CommandMessage.id), by which the reply finds it
   public int ajaxId;

   public AjaxRequestHolder(ConnectManager2 owner) {
      this.owner = owner;
      // The constructor starts with mode 0 and every value slot null; ajaxId keeps its default 0
      // until set.
      this.mode = 0;
      this.ajaxValue = null;
      this.downloadValue = null;
      this.formSubmitValue = null;
      this.info = null;
   }
}
