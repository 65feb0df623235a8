/*
 * Runs one NetTask on the calling worker thread over HttpURLConnection and reports the outcome as
 * a Message to the receive handler. The Message's what is a WorkManager.MSG_WHAT_* code, and its
 * obj is a NetTaskInfo holding the task and, for non-200 replies, the HTTP status. Only GET and
 * POST are run. POST bodies are raw bytes for type 104, a url-encoded form for type 105, or
 * multipart when a type 105 task also has files. A 200 reply is read fully into the task through
 * setReturnedData before the message is sent, so the receiver reads the data from the task.
 * setSendLicence(false) suppresses the final message.
 */
package com.zalritra.appframework.core;

import android.os.Handler;

import com.zalritra.appframework.utils.Logger;
import com.zalritra.appframework.utils.StreamUtils;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 执行GET/POST网络任务,结果以Message(what=WorkManager.MSG_WHAT_*, obj=NetTaskInfo)发送给接收Handler
 */
public class CommonExecutor implements WorkRunnable<NetTask>, IMessageManager {

    private static final String TAG = "CommonExecutor";
    private static final String CHARSET = "utf-8";
    /**
     * Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final String BOUNDARY = "----AppFrameworkFormBoundary7MA4YWxk";

    private final NetTask mTask;
    private final Handler mReceiveHandler;
    /** 超时后被置为false,此后不再发送结果 **/
    private volatile boolean mSendLicence = true;

    public CommonExecutor(NetTask task, Handler receiveHandler) {
        this.mTask = task;
        this.mReceiveHandler = receiveHandler;
    }

    @Override
    public void run() {
        // what is assigned on every path below, each catch included, so the final send always has
        // a code.
        int what;
        int errorCode = 0;
        String method = mTask.getMethod();
        HttpURLConnection conn = null;
        try {
            // Any other method, null included, is rejected without opening a connection.
            if (!"GET".equals(method) && !"POST".equals(method)) {
                what = WorkManager.MSG_WHAT_NETTASK_METHOD_ERROR;
            } else {
                conn = (HttpURLConnection) new URL(mTask.getUrl()).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setRequestMethod(method);
                if ("POST".equals(method)) {
                    conn.setDoOutput(true);
                    // The body must be written before getResponseCode, which sends the request and
                    // waits for the reply.
                    writeBody(conn);
                }
                int code = conn.getResponseCode();
                // Only exactly 200 counts as success. Any other status, such as 201 or 304, is
                // reported as a response-code error, with errorCode holding the status.
                if (code == HttpURLConnection.HTTP_OK) {
                    mTask.setReturnedData(StreamUtils.readAll(conn.getInputStream()));
                    what = WorkManager.MSG_WHAT_NETTASK_RETURNED_DONE;
                } else {
                    errorCode = code;
                    what = WorkManager.MSG_WHAT_SERVER_RESPONSE_CODE_ERROR;
                }
            }
        } catch (MalformedURLException e) {
            Logger.w(TAG, e);
            what = WorkManager.MSG_WHAT_NETTASK_URL_ERROR;
        } catch (IOException e) {
            Logger.w(TAG, e);
            what = WorkManager.MSG_WHAT_NETTASK_IOEXCEPTION;
        } catch (RuntimeException e) {
            Logger.w(TAG, e);
            what = WorkManager.MSG_WHAT_UNKNOWN;
        } finally {
            // The connection is released on every path; on the method-error path conn stays null.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The flag is read only after the work is done, so a licence withdrawn while the request
        // was in flight stops the message.
        if (mSendLicence) {
            mReceiveHandler.obtainMessage(what, new NetTaskInfo(mTask, errorCode)).sendToTarget();
        }
    }

    /**
     * 104: 原始字节; 105: 键值对(有上传文件时用multipart/form-data)
     */
    private void writeBody(HttpURLConnection conn) throws IOException {
        UploadFile[] files = mTask.getFiles();
        // Multipart is used only for type 105 with at least one file; an empty files array falls
        // through to the plain form encoding.
        if (mTask.getType() == 105 && files != null && files.length > 0) {
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            writeMultipart(conn.getOutputStream(), mTask.getRequestMapData(), files);
            return;
        }
        byte[] body;
        if (mTask.getType() == 105) {
            body = encodeForm(mTask.getRequestMapData()).getBytes(CHARSET);
        } else {
            // Any type other than 105 sends the raw datas bytes, or an empty body when none were
            // set.
            body = mTask.getDatas() == null ? new byte[0] : mTask.getDatas();
        }
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
        // Fixed-length streaming sends a Content-Length instead of buffering the body. body.length
        // matches what is written, because the whole array goes out in one write.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    /**
     * Builds key=value pairs joined by &, with each side URL-encoded as UTF-8; {a: "x y", b: null}
     * gives a=x+y&b=. Pairs follow the map's iteration order, and a null map gives an empty
     * string.
     */
    private static String encodeForm(Map<String, String> datas) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (datas != null) {
            for (Map.Entry<String, String> entry : datas.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(value, CHARSET));
            }
        }
        return sb.toString();
    }

    /**
     * Each field and each file is written as its own part, opened by --BOUNDARY and ended with
     * CRLF, and the body ends with --BOUNDARY--. Closing out also closes the connection's output
     * stream.
     */
    private static void writeMultipart(OutputStream os, Map<String, String> datas, UploadFile[] files)
            throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        try {
            if (datas != null) {
                for (Map.Entry<String, String> entry : datas.entrySet()) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"\r\n\r\n").getBytes(CHARSET));
                    out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes(CHARSET));
                    out.write("\r\n".getBytes(CHARSET));
                }
            }
            for (UploadFile file : files) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.formName
                        + "\"; filename=\"" + file.file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
                // Each file is streamed in 8 KB chunks and closed even if a read fails; an
                // IOException aborts the whole upload.
                InputStream in = new FileInputStream(file.file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(CHARSET));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes(CHARSET));
        } finally {
            out.close();
        }
    }

    @Override
    public void setSendLicence(boolean licence) {
        mSendLicence = licence;
    }

    @Override
    public NetTask getMainWork() {
        return mTask;
    }

    @Override
    public Handler getReceiverHandler() {
        return mReceiveHandler;
    }
}
