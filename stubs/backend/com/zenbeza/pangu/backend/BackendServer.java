// Stand-in for the app's backend server, for local runs and tests: an in-memory HTTP server answering
// the app's API in its envelope {"code":200,"msg":"ok","data":...} (always HTTP 200).
package com.zenbeza.pangu.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    private final Store store = new Store();
    private final Router router = new Router();
    private HttpServer server;
    private ExecutorService executor;

    private BackendServer() {
        router.get("/files/{name}", q -> {
            byte[] bytes = store.file(q.pathParam("name"));
            return bytes == null
                    ? new Router.Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                    : new Router.Raw(200, Store.contentType(q.pathParam("name")), bytes);
        });
        AccountRoutes.register(router, store);
        ProductRoutes.register(router, store);
        OrderRoutes.register(router, store);
        ProblemRoutes.register(router, store);
        DeviceRoutes.register(router, store);
        FamilyRoutes.register(router, store);
        TrusteeshipRoutes.register(router, store);
        HospitalRoutes.register(router, store);
        RecordRoutes.register(router, store);
        InfoRoutes.register(router, store);
        DevRoutes.register(router, store);
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.executor = Executors.newCachedThreadPool();
        b.server.setExecutor(b.executor);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        Object data = null;
        int code = 200;
        String msg = "ok";
        try {
            Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), readAll(ex.getRequestBody()), store, url());
            Router.Match m = router.find(req.method, req.path);
            if (m == null) throw new ApiError(404, "接口不存在");
            req.setPathParams(m.pathParams);
            synchronized (store) { // one request at a time touches the data
                data = m.handler.handle(req);
            }
        } catch (ApiError e) {
            code = e.code;
            msg = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            msg = "服务器内部错误";
        }
        if (data instanceof Router.Raw) {
            Router.Raw raw = (Router.Raw) data;
            send(ex, raw.status, raw.contentType, raw.bytes);
            return;
        }
        JSONObject env = new JSONObject(true);
        env.put("code", code);
        env.put("msg", msg);
        env.put("data", data);
        byte[] body = JSON.toJSONString(env, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json; charset=UTF-8", body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + b.url());
    }
}
