/*
 * Compresses one image with Luban and then posts the compressed file to a URL as a multipart HTTP
 * request. Every outcome goes to the caller's Handler as a message with the same `what` code: the
 * response body, or a localized error text. The request is built and sent inside a MyAsyncTask
 * that is started from Luban's success callback. Receivers therefore tell success from failure
 * only by the message text, not by the message code.
 */
package tv.buka.roomSdk.net;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import tv.buka.roomSdk.R;

public class UplodNet {
    /**
     * map may be null or empty, in which case only the file part is sent. Every reply, including
     * every failure, arrives as a String obj in a message with code `what` on the given handler.
     */
    public static void upload(final Context context, final LinkedHashMap<String, String> map, String filePath, final String url, final Handler handler, final int what) {
        // Nothing happens until launch() at the end of this chain starts compression.
        // ignoreBy(100) makes Luban skip compressing files of about 100 KB or less, and the output
        // file is written to the app cache directory.
        Luban.with(context)
                .load(filePath)
                .ignoreBy(100)
                .setTargetDir(context.getCacheDir().getAbsolutePath())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(final File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        new MyAsyncTask() {
                            @Override
                            public void doInBackground() {
                                // The POST target is the caller's url as given.
                                HttpPost httppost = new HttpPost(url);
                                try {
                                    MultipartEntity reqEntity = new MultipartEntity();
                                    FileBody cbFile = new FileBody(file);
                                    // The image part is always named "file" and is added before
                                    // any text fields.
                                    reqEntity.addPart("file", cbFile);
                                    if (map != null && map.size() > 0) {
                                        for (Map.Entry<String, String> en : map.entrySet()) {
                                            // Each map entry becomes a UTF-8 text part, added in
                                            // the LinkedHashMap's insertion order.
                                            reqEntity.addPart(en.getKey(), new StringBody(en.getValue(), Charset.forName("UTF-8")));
                                        }
                                    }

                                    httppost.setEntity(reqEntity);
                                    // A new client is created for every upload, with the REST
                                    // client's connect and read timeouts.
                                    DefaultHttpClient client = new DefaultHttpClient();
                                    client.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BEST_MATCH);
                                    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
                                    client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30 * 1000);
                                    // A ConnectTimeoutException or SocketTimeoutException raised
                                    // here goes to its own catch below, so the caller gets a
                                    // distinct message for each timeout.
                                    HttpResponse response = client.execute(httppost);
                                    int statusCode = response.getStatusLine().getStatusCode();
                                    // Only exactly 200 counts as success. For example, a 404 reply
                                    // sends the ServiceFanhui string followed by "404", and the
                                    // body is not read.
                                    if (statusCode == 200) {
                                        String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
                                        handler.sendMessage(handler.obtainMessage(what, strResult));
                                    } else {
                                        handler.sendMessage(handler.obtainMessage(what, context.getString(R.string.ServiceFanhui) + statusCode));
                                    }
                                    client.getConnectionManager().shutdown();
                                } catch (ConnectTimeoutException e) {
                                    e.printStackTrace();
                                    handler.sendMessage(handler.obtainMessage(what, context.getString(R.string.LianJieCaoShi)));
                                } catch (SocketTimeoutException e) {
                                    e.printStackTrace();
                                    handler.sendMessage(handler.obtainMessage(what, context.getString(R.string.DuQuChaoShi)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendMessage(handler.obtainMessage(what, context.getString(R.string.YiChang) + e.toString()));
                                }
                            }

                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public void onPostExecute() {

                            }
                        }.execute();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The upload never starts in this case, and the message carries the
                        // TuPianYanSuoShiBai string plus the Luban error text.
                        handler.sendMessage(handler.obtainMessage(what, context.getString(R.string.TuPianYanSuoShiBai) + e.getMessage()));
                    }
                }).launch();
    }
}
