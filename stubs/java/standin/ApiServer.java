/*
 * Stand-in for the REST API server (not the real service): users, courses, chapters, rooms, search, orders
 * (always unpaid), uploads and pushed logs, held in memory from a small seed. Every call is a POST under
 * /api/ (a form, or a multipart upload, or a JSON log array); business errors are HTTP 200 with
 * {"errorcode":n,"errormsg":"..."}, codes as in res/raw/error_message.xml. Uploaded files are served
 * back under /files/. Endpoints live in ApiUsers and ApiCourses; add more with endpoint(path, answer).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ApiServer {
    static final int BAD_TOKEN = 1001, WRONG_LOGIN = 1002, BAD_PARAMS = 1003, NO_COURSE = 1004, WRONG_ROOM_PWD = 1005,
            CLOSED = 1006, NOT_ALLOWED = 1007, BAD_PRICE = 1008, WX_UNBOUND = 1009, UPLOAD_FAILED = 1010, NO_USER = 1011,
            UNPAID = -100;

    /** Answers a request: a String is sent as plain text, anything else as JSON. */
    interface Endpoint {
        Object answer(Req req) throws ApiError;
    }

    /** A business error, answered as HTTP 200 {"errorcode":code,"errormsg":message}. */
    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Req {
        final Map<String, String> form = new HashMap<>();
        final byte[] body;
        final String contentType;
        final String base;

        Req(HttpExchange ex) throws IOException {
            body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type;
            base = "http://" + ex.getRequestHeaders().getFirst("Host");
            parseForm(ex.getRequestURI().getRawQuery());
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        String str(String name) {
            String v = form.get(name);
            return v == null ? "" : v;
        }

        long num(String name) throws ApiError {
            try {
                return (long) Double.parseDouble(str(name));
            } catch (NumberFormatException e) {
                throw new ApiError(BAD_PARAMS, "bad " + name + ": " + str(name));
            }
        }

        int integer(String name) throws ApiError {
            return (int) num(name);
        }

        /** The signed-in user named by the form's user_token. */
        ApiUsers.User user() throws ApiError {
            ApiUsers.User user = ApiUsers.byToken(str("user_token"));
            if (user == null) {
                throw new ApiError(BAD_TOKEN, "token invalid");
            }
            return user;
        }

        /** The multipart part named name: {file name, bytes}, or null. */
        Object[] part(String name) {
            int at = contentType.indexOf("boundary=");
            if (at < 0) {
                return null;
            }
            String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String p : all.split(Pattern.quote("--" + boundary))) {
                int headEnd = p.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = p.substring(0, headEnd);
                if (head.contains("name=\"" + name + "\"")) {
                    Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                    String fileName = m.find() ? m.group(1) : name;
                    String data = p.substring(headEnd + 4, p.endsWith("\r\n") ? p.length() - 2 : p.length());
                    return new Object[]{fileName, data.getBytes(StandardCharsets.ISO_8859_1)};
                }
            }
            return null;
        }
    }

    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
    private static final Map<String, byte[]> FILES = new HashMap<>();
    /** The log records pushed by the app, in arrival order. */
    static final List<Object> LOGS = new ArrayList<>();

    private ApiServer() {
    }

    static void endpoint(String path, Endpoint answer) {
        ENDPOINTS.put("/api/" + path, answer);
    }

    static void register(HttpServer http) {
        ApiUsers.register();
        ApiCourses.register();
        ApiMine.register();
        ApiAccounts.register();
        Endpoint upload = new Endpoint() {
            @Override
            public Object answer(Req req) throws ApiError {
                Object[] file = req.part("file");
                if (file == null || ((byte[]) file[1]).length == 0) {
                    throw new ApiError(UPLOAD_FAILED, "no file part");
                }
                return req.base + store((String) file[0], (byte[]) file[1]);
            }
        };
        endpoint("upload/image", upload);
        endpoint("upload/file", upload);
        endpoint("log/push", new Endpoint() {
            @Override
            public Object answer(Req req) {
                JSONObject answer = new JSONObject();
                try {
                    LOGS.addAll(JSON.parseArray(new String(req.body, StandardCharsets.UTF_8)));
                    answer.put("code", 0);
                } catch (RuntimeException e) {
                    answer.put("code", 1);
                    answer.put("msg", "not a JSON array of log records");
                }
                return answer;
            }
        });
        http.createContext("/api/", ApiServer::handle);
        http.createContext("/files/", ApiServer::file);
    }

    /** Keeps bytes as a file and gives its path, under /files/. */
    static synchronized String store(String name, byte[] bytes) {
        String path = "/files/" + (FILES.size() + 1) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        FILES.put(path, bytes);
        return path;
    }

    static JSONObject error(int code, String message) {
        JSONObject o = new JSONObject();
        o.put("errorcode", code);
        o.put("errormsg", message);
        return o;
    }

    /** The answer of a done action that the app reads as {"errorcode":0}. */
    static JSONObject ok() {
        return error(0, "");
    }

    private static void handle(HttpExchange ex) throws IOException {
        Endpoint endpoint = ENDPOINTS.get(ex.getRequestURI().getPath());
        if (endpoint == null) {
            send(ex, 404, "text/plain", "no such call");
            return;
        }
        Object answer;
        try {
            Req req = new Req(ex);
            synchronized (ApiServer.class) {
                answer = endpoint.answer(req);
            }
        } catch (ApiError e) {
            answer = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
            return;
        }
        if (answer instanceof String) {
            send(ex, 200, "text/plain; charset=utf-8", (String) answer);
        } else {
            send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(answer));
        }
    }

    private static void file(HttpExchange ex) throws IOException {
        byte[] bytes;
        synchronized (ApiServer.class) {
            bytes = FILES.get(ex.getRequestURI().getPath());
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "no such file");
        } else {
            send(ex, 200, "application/octet-stream", bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
