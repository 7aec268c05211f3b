/*
 * Sends Volley HTTP requests (GET, POST, DELETE) from an Activity and passes the JSON results to
 * subclass hooks, keyed by an integer request code. Each onAddTask method first checks
 * connectivity. It then shows the loading indicator, gets the one shared RequestQueue (created
 * lazily), builds a request tagged with the given context, and queues it. Both listeners hide the
 * indicator and then call parseData or parseError with the caller's requestCode. Every success
 * listener except the one in the cookie DELETE variant treats a "status" of "fail" as an error and
 * toasts its "message" instead. Tagged requests can be cancelled through stopRequestQueue, and
 * onDestroy stops the queue.
 */
package com.elreno.android.activity.base;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elreno.android.R;
import com.elreno.android.application.MyApplication;
import com.elreno.android.network.CookieRequest;
import com.elreno.android.network.JsonObjectPostRequest;
import com.elreno.android.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 有网络请求的Activity，可以使用Name Value Pair，也可以使用POST Body
public abstract class TaskActivity extends BaseActivity {
    /**
     * Shared by every request this Activity sends; it stays null until the first request reaches
     * getRequestQueue, which is why stopRequestQueue and onDestroy check for null first.
     */
    private RequestQueue mRequestQueue;
    public String result = null;
    public HashMap<String, Object> paramMap;

    /**
     * Creates the queue on the first call only; later calls return the same instance and ignore
     * the context passed in, so the first caller's context is the one the queue is built with.
     */
    private RequestQueue getRequestQueue(Context mContext) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }

        return mRequestQueue;
    }

    // 应用退出前调用取消api请求
    public void stopRequestQueue(Context mContext) {
        // cancelAll(tag) cancels only queued or in-flight requests whose tag equals the given
        // object; every request here is tagged with the context passed to its onAddTask method, so
        // the same context must be passed to cancel them.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(mContext);
        }
    }

    // 退出时停止队列的分发线程
    @Override
    protected void onDestroy() {
        // The null check is needed because an Activity that never sent a request has no queue;
        // stop() halts the queue's dispatcher threads so they do not outlive the Activity.
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    /**
     * POST请求
     * @param requestCode
     * @param mMap(请求参数不封装到url，封装到了body部分)
     * @param URL
     * @param context
     */
    public void onAddTaskPost(final int requestCode,
                              Map<String, String> mMap, final String URL, final Context context) {
        // When offline nothing is queued and neither parseData nor parseError runs; the caller
        // only sees the network error toast from the else branch.
        boolean isConnected = Utils.isNetworkConnected(context);
        if (isConnected) {
            // The indicator is shown before queuing, and both the success and the error listener
            // hide it, so each request that is queued pairs one show with one hide.
            showProgressBar();
            mRequestQueue = getRequestQueue(context);

            // mMap is handed to JsonObjectPostRequest as its last argument, so the parameters
            // travel in the request body and the URL is used unchanged.
            JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
                    URL, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("***************jsonobject",response.toString());
                    hideProgressBar();
                    // optString returns an empty string when "status" is missing, so a response
                    // without that key still reaches parseData; only the exact value "fail" toasts
                    // the server message and skips parseData.
                    if (response.optString("status").equals("fail")) {
                        Toast.makeText(getApplicationContext(),
                                response.optString("message"),
                                Toast.LENGTH_LONG).show();
                    } else {
                        parseData(requestCode, response);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressBar();
                    parseError(requestCode, error);
                }
            },mMap);

            // Tagging with the caller's context is what lets stopRequestQueue(context) find and
            // cancel this request later.
            jsonObjectPostRequest.setTag(context);
            mRequestQueue.add(jsonObjectPostRequest);
        } else {
            showToastOnUiThread(R.string.network_error_try_again);
        }
    }

    /**
     * get请求
     * @param requestCode
     * @param URL
     * @param context
     */
    public void onAddTaskGet(final int requestCode, final String URL, final Context context) {
        boolean isConnected = Utils.isNetworkConnected(context);
        if (isConnected) {
            showProgressBar();
            mRequestQueue = getRequestQueue(context);
            // There is no body and no parameter map, so any query parameters must already be part
            // of URL.
            CookieRequest jsonObjectRequest = new CookieRequest(
                    Request.Method.GET, URL, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("***************jsonobject",response.toString());
                            hideProgressBar();
                            if (response.optString("status").equals("fail")) {
                                Toast.makeText(getApplicationContext(),
                                        response.optString("message"),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                parseData(requestCode, response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressBar();
                    parseError(requestCode, error);
                }
            });

            jsonObjectRequest.setTag(context);
            mRequestQueue.add(jsonObjectRequest);
        } else {
            showToastOnUiThread(R.string.network_error_try_again);
        }
    }



    /**
     * get请求，addCookie SessionId
     * @param requestCode
     * @param URL
     * @param context
     * @param appSN
     * @param cookie
     */
    public void onAddTaskGet(final int requestCode, final String URL, final Context context,String appSN,String cookie) {
        boolean isConnected = Utils.isNetworkConnected(context);
        if (isConnected) {
            showProgressBar();
            mRequestQueue = getRequestQueue(context);
            // The same GET as the plain variant, but appSN goes into the CookieRequest constructor
            // as an extra argument.
            CookieRequest jsonObjectRequest =  new CookieRequest(
                    Request.Method.GET, URL, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("***************jsonobject",response.toString());
                            hideProgressBar();
                            if (response.optString("status").equals("fail")) {
                                Toast.makeText(getApplicationContext(),
                                        response.optString("message"),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                parseData(requestCode, response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressBar();
                    parseError(requestCode, error);
                }
            },appSN);
            // The cookie is set before add, because the request can be dispatched as soon as it is
            // queued.
            jsonObjectRequest.setCookie(cookie);
            jsonObjectRequest.setTag(context);
            mRequestQueue.add(jsonObjectRequest);
        } else {
            showToastOnUiThread(R.string.network_error_try_again);
        }
    }

    /**
     * get请求
     * @param requestCode
     * @param URL
     * @param context
     * @param appSN
     */
    public void onAddTaskGet(final int requestCode, final String URL, final Context context,String appSN) {
        boolean isConnected = Utils.isNetworkConnected(context);
        if (isConnected) {
            showProgressBar();
            mRequestQueue = getRequestQueue(context);
            // The same as the cookie variant above, but setCookie is not called, so only appSN is
            // passed to the request.
            CookieRequest jsonObjectRequest =  new CookieRequest(
                    Request.Method.GET, URL, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("***************jsonobject",response.toString());
                            hideProgressBar();
                            if (response.optString("status").equals("fail")) {
                                Toast.makeText(getApplicationContext(),
                                        response.optString("message"),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                parseData(requestCode, response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressBar();
                    parseError(requestCode, error);
                }
            },appSN);
            jsonObjectRequest.setTag(context);
            mRequestQueue.add(jsonObjectRequest);
        } else {
            showToastOnUiThread(R.string.network_error_try_again);
        }
    }
    /**
     * DELETE请求，addCookie SessionId
     * @param requestCode
     * @param mMap
     * @param URL
     * @param context
     * @param appsn
     * @param cookie
     */
    public void onAddTaskDelete(final int requestCode,
                                Map<String, String> mMap, final String URL, final Context context,String appsn,String cookie) {
        boolean isConnected = Utils.isNetworkConnected(context);
        if (isConnected) {
            showProgressBar();
            // The query string is built from mMap in the map's keySet iteration order, for example
            // {id=5, type=a} gives "id=5&type=a&".
            String para="";
            for (Object key : mMap.keySet()) {
                System.out.println("key= " + key + " and value= "+ mMap.get(key));
                para+=key+"="+mMap.get(key)+"&";
            }
            // Strips the trailing "&" and joins with "?", so the example becomes URL?id=5&type=a;
            // an empty map leaves URL unchanged, which avoids substring on an empty string.
            final String finalStr = para.isEmpty() ? URL : URL+"?"+para.substring(0,para.length()-1);
            //根部 url 请求 传入参数

            mRequestQueue = getRequestQueue(context);
            //自定义CookieRequest，添加Header
            CookieRequest jsonObjectRequest = new CookieRequest(Request.Method.DELETE,
                    finalStr, null, new Response.Listener<JSONObject>() {
                // Unlike the other success listeners, this one has no "fail" status check, so
                // every parsed response, including a failure status, goes straight to parseData.
                @Override
                public void onResponse(JSONObject response) {
                    hideProgressBar();
                    parseData(requestCode, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressBar();
                    parseError(requestCode, error);
                }
            },appsn);
            // The cookie is set before add so it is in place before the request can be dispatched.
            jsonObjectRequest.setCookie(cookie);
            jsonObjectRequest.setTag(context);
            mRequestQueue.add(jsonObjectRequest);
        } else {
            showToastOnUiThread(R.string.network_error_try_again);
        }
    }


    /**
     * DELETE请求
     * @param requestCode
     * @param mMap
     * @param URL
     * @param context
     */
    public void onAddTaskDelete(final int requestCode,
                                Map<String, String> mMap, final String URL, final Context context) {
        boolean isConnected = Utils.isNetworkConnected(context);
        if (isConnected) {
            showProgressBar();
            // These puts write into the caller's map, overwriting any entries under the same keys,
            // and the added keys stay in that map after the call returns.
            mMap.put("appVersion", Utils.getVersion());
            mMap.put("osType", "android");
            mMap.put("osVersion", "android");
            String para = "";
            for (Object key : mMap.keySet()) {
                System.out.println("key= " + key + " and value= "
                        + mMap.get(key));
                para += key + "=" + mMap.get(key) + "&";
            }
            // Because three keys were just added, para is never empty and always ends with "&", so
            // the substring cannot fail. For example, with only the added keys the URL becomes
            // URL?appVersion=...&osType=android&osVersion=android, in map order.
            final String finalStr = URL + "?"
                    + para.substring(0, para.length() - 1);

            mRequestQueue = getRequestQueue(context);
            // A plain JsonObjectRequest is used here, so unlike the DELETE variant with appsn and
            // cookie, no appSN or cookie is passed.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.DELETE, finalStr, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            hideProgressBar();
                            if (response.optString("status").equals("fail")) {
                                Toast.makeText(getApplicationContext(),
                                        response.optString("message"),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                parseData(requestCode, response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressBar();
                    parseError(requestCode, error);
                }
            });
            jsonObjectRequest.setTag(context);
            mRequestQueue.add(jsonObjectRequest);
        } else {
            showToastOnUiThread(R.string.network_error_try_again);
        }
    }
    /**
     * POST请求（无网络时不提示）
     * @param requestCode
     * @param mMap
     * @param URL
     * @param context
     * @param showFlag
     */
    public void onAddTaskPost(final int requestCode,
                              Map<String, String> mMap, final String URL, final Context context,
                              final int showFlag) {
        // Unlike the four-argument POST, this has no else branch, so when offline the call does
        // nothing visible and no callback runs.
        boolean isConnected = Utils.isNetworkConnected(context);
        if (isConnected) {
            showProgressBar();
            // These keys are added to the caller's map before it becomes the POST body; this
            // variant sends osVersion "android4.0", while the GET and DELETE variants send
            // "android".
            mMap.put("appVersion", Utils.getVersion());
            mMap.put("osType", "android");
            mMap.put("osVersion", "android4.0");
            mRequestQueue = getRequestQueue(context);

            JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
                    URL, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("***************jsonobject",response.toString());
                    hideProgressBar();
                    if (response.optString("status").equals("fail")) {
                        Toast.makeText(getApplicationContext(),
                                response.optString("message"),
                                Toast.LENGTH_LONG).show();
                    } else {
                        parseData(requestCode, response);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressBar();
                    parseError(requestCode, error);
                }
            }, mMap);
            jsonObjectPostRequest.setTag(context);
            mRequestQueue.add(jsonObjectPostRequest);
        }
    }

    /**
     * GET请求（无网络时不提示）
     * @param requestCode
     * @param mMap
     * @param URL
     * @param context
     * @param showFlag
     */
    public void onAddTaskGet(final int requestCode,
                             Map<String, String> mMap, final String URL, final Context context,
                             final int showFlag) {
        boolean isConnected = Utils.isNetworkConnected(context);
        if (isConnected) {
            showProgressBar();
            // These keys are added to the caller's map, so it is never empty when the query string
            // is built below.
            mMap.put("appVersion", Utils.getVersion());
            mMap.put("osType", "android");
            mMap.put("osVersion", "android");
            String para="";
            for (Object key : mMap.keySet()) {
                System.out.println("key= " + key + " and value= "+ mMap.get(key));
                para+=key+"="+mMap.get(key)+"&";
            }
            // The trailing "&" is removed; the keys added above guarantee para is non-empty, so
            // the substring is within range.
            String finalStr = URL+"?"+para.substring(0,para.length()-1);
            mRequestQueue = getRequestQueue(context);
            // The query built from mMap is placed in the URL, and no appSN or cookie is passed to
            // this CookieRequest.
            CookieRequest jsonObjectRequest = new CookieRequest(Request.Method.GET, finalStr,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("***************jsonobject", response.toString());
                    hideProgressBar();
                    if (response.optString("status").equals("fail")) {
                        Toast.makeText(getApplicationContext(),
                                response.optString("message"),
                                Toast.LENGTH_LONG).show();
                    } else {
                        parseData(requestCode, response);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressBar();
                    parseError(requestCode, error);
                }
            });
            jsonObjectRequest.setTag(context);
            mRequestQueue.add(jsonObjectRequest);
        }
    }


    /**
     * DELETE（无网络时不提示）
     * @param requestCode
     * @param mMap
     * @param URL
     * @param context
     * @param showFlag
     */
    public void onAddTaskDelete(final int requestCode,
                                Map<String, String> mMap, final String URL, final Context context,
                                final int showFlag) {
        // As with the other showFlag variants, being offline produces no toast and no callback.
        boolean isConnected = Utils.isNetworkConnected(context);
        if (isConnected) {
            showProgressBar();
            // Writes into the caller's map; it also guarantees the map is non-empty before the
            // query string is cut.
            mMap.put("appVersion", Utils.getVersion());
            mMap.put("osType", "android");
            mMap.put("osVersion", "android");
            String para = "";
            for (Object key : mMap.keySet()) {
                System.out.println("key= " + key + " and value= " + mMap.get(key));
                para += key + "=" + mMap.get(key) + "&";
            }
            // The trailing "&" is removed and the result is joined to URL with "?"; the added keys
            // keep this substring in range.
            String finalStr = URL + "?" + para.substring(0, para.length() - 1);
            mRequestQueue = getRequestQueue(context);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.DELETE, finalStr, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            hideProgressBar();
                            if (response.optString("status").equals("fail")) {
                                Toast.makeText(getApplicationContext(),
                                        response.optString("message"),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                parseData(requestCode, response);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressBar();
                    parseError(requestCode, error);
                }
            });
            jsonObjectRequest.setTag(context);
            mRequestQueue.add(jsonObjectRequest);
        }
    }





    /**
     * 解析返回包体json数据
     * @param requestCode
     * @param responsePost
     */
    public void parseData(int requestCode, JSONObject responsePost) {
    }

    /**
     * This default runs for every Volley error from the methods above, including timeouts and HTTP
     * error codes, and shows a short fixed toast; a subclass that overrides it replaces this
     * toast.
     */
    public void parseError(int requestCode, VolleyError error) {
        Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgressBar() {
        // The indicator is owned by MyApplication and keyed by this Activity, and each request
        // listener calls hideProgressBar in both paths to pair with this call.
        MyApplication.showLoding(this);
    }

    @Override
    public void hideProgressBar() {
        MyApplication.hideLoding(this);
    }

    @Override
    public void showToastOnUiThread(final int resId) {
        // Posting to the UI thread lets this be called from any thread; the toast uses the
        // inherited context field, not the context passed to the request methods.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showToast(context, resId);
            }
        });
    }

}
