/*
 * Lets scripts start a payment. pay reads subject, body and totalFee from a JSON order object,
 * builds a quoted key=value order string, signs it with the configured RSA private key and runs
 * the SDK pay call on a background thread. That thread posts the result string to mHandler, which
 * parses it with PayResult. The handler calls the script's success callback when the status is
 * "9000" and otherwise calls the error callback with the status, passing the original order JSON
 * either way. The callbacks and order JSON sit in fields between pay and the handler, so a second
 * pay before the first result arrives replaces them.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.android.app.sdk.AliPay;
import com.welmerex.pay.Keys;
import com.welmerex.pay.PayResult;
import com.welmerex.pay.SignUtils;
import com.welmerex.gaea.client.base.AppContext;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class JSAlipayUtil extends ScriptableObject {
	 /**
	  * Message codes for mHandler; both are handled the same way.
	  */
	 private static final int RQF_PAY = 1;
	 private static final int RQF_LOGIN = 2;
    private static final long serialVersionUID = 112312321313L;
    Function successCallFun;
    Function errorCallFun;
    String payJson;
    // the window of the scripts that pay
    JSWindowValue glob_;

    public JSAlipayUtil() {
    }

    public JSAlipayUtil(JSWindowValue glob, Object[] oo) {
        this.glob_ = glob;

    }

    public JSAlipayUtil(JSWindowValue glob_2) {
        this.glob_ = glob_2;
	}

    @Override
    public String getClassName() {
        return "JSAlipayUtil";

    }
    
    // 支付宝部分 start
    public void jsFunction_pay(Object[] paraobj) {
       
        final Context context = AppContext.getContext();
        // Argument 0 is the order object, 1 the success callback and 2 the error callback.
        payJson = RhinoHelper.jsonToString(paraobj[0]);
        successCallFun = JSUtil.getParamFunction(paraobj, 1);
        errorCallFun = JSUtil.getParamFunction(paraobj, 2);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(payJson);
        } catch (JSONException e) {
            e.printStackTrace();
        } 
        String subject = "";
        String body = "";
        String totalFee = "";
        try {
            jsonObject.getString("orderId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            subject = jsonObject.getString("subject");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
        	body = jsonObject.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            totalFee = jsonObject.getString("totalFee");
        } catch (JSONException e) {
            e.printStackTrace();
        }
           try {
            // After signing, the URL-encoded signature and the sign type are appended, so the
            // order ends with &sign="<signature>"&sign_type="RSA".
            String info = getNewOrderInfo(subject, body, totalFee);
            String sign = SignUtils.sign(info, Keys.PRIVATE_KEY);
            sign = URLEncoder.encode(sign);
            info += "&sign=\"" + sign + "\"&" + getSignType();
            Log.i("ExternalPartner", "start pay");
            Log.i("info = ", info);
            // start the pay.
            final String orderInfo = info;
            Thread payThread = new Thread() {
                public void run() {
                    // The application context must be an Activity, because the SDK object is built
                    // from it by cast.
                    AliPay alipay = new AliPay((Activity)context, mHandler);

                    // Blocks this worker thread until the SDK returns its result string.
                    String result = alipay.pay(orderInfo);
                    Log.i("result = ", result);

                    Message msg = new Message();
                    msg.what = RQF_PAY;
                    msg.obj = result;
                    // The result goes through mHandler, so the script callbacks run on the
                    // handler's thread rather than on this worker.
                    mHandler.sendMessage(msg);
                }
            };
            payThread.start();

        } catch (Exception ex) {
            // A failure while building, signing or starting the thread calls the error callback
            // with status "4000" and the order JSON.
            if(errorCallFun != null){
	            NativeJson json  =  new NativeJson(payJson);
	            RhinoHelper.call(errorCallFun, new Object[]{"4000", json});
            }
            ex.printStackTrace();
        }
    }
    
    /**
     * create the order info. 创建订单信息
     * 
     */
    private String getNewOrderInfo(String subject,String body,String totalFee) {
        // Each value is wrapped in double quotes and the pairs are joined by &; subject, body and
        // total fee go in as given, and only the URLs are URL-encoded.
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"");
        sb.append(Keys.PARTNER);
        sb.append("\"&out_trade_no=\"");
        sb.append(getOutTradeNo());
        sb.append("\"&subject=\"");
        sb.append(subject);
        sb.append("\"&body=\"");
        sb.append(body);
        sb.append("\"&total_fee=\"");
        sb.append(totalFee);
        sb.append("\"&notify_url=\"");

        // 网址需要做URL编码
        sb.append(URLEncoder.encode(Keys.NOTIFY_URL));
        sb.append("\"&service=\"mobile.securitypay.pay");
        sb.append("\"&_input_charset=\"UTF-8");
        sb.append("\"&return_url=\"");
        sb.append(URLEncoder.encode("http://m.alipay.com"));
        sb.append("\"&payment_type=\"1");
        sb.append("\"&seller_id=\"");
        sb.append(Keys.SELLER);

        sb.append("\"&it_b_pay=\"1m");
        sb.append("\"");

        return new String(sb);
    }

    /**
     * get the out_trade_no for an order. 获取外部订单号
     * 
     */
    private String getOutTradeNo() {
        // Builds a 15-character order number from the month-to-second stamp plus a random int,
        // e.g. "0315142530" + "1234567890" is cut to "031514253012345".
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        Log.d("outTradeNo: ", key);
        return key;
    }

    /**
     * get the sign type we use. 获取签名方式
     * 
     */
    private String getSignType() {
        return "sign_type=\"" + "RSA" + "\"";
    }
    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs this
     * object, so handleMessage runs on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
           
            String result = (String) msg.obj;
            PayResult resultInfo = new PayResult(result);

            switch (msg.what) {
            case RQF_PAY:
            case RQF_LOGIN: {
                // Only status "9000" counts as success; any other status goes to the error
                // callback along with the order JSON.
                if (resultInfo.getResultStatus().equals("9000")) {
                    if(successCallFun != null){
	                    NativeJson json  =  new NativeJson(payJson);
	                    RhinoHelper.call(successCallFun, new Object[]{json});
                    }
                } else {
                    if(errorCallFun != null){
	                    NativeJson json  =  new NativeJson(payJson);
	                    String resultStatus = resultInfo.getResultStatus();
	                    RhinoHelper.call(errorCallFun, new Object[]{resultStatus, json});
                    }

                }
                break;
            }
            default:
                break;
            }
        };
    };
    // 支付宝部分 end
    
}
