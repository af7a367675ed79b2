package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * Stand-in for the com.gl.education backend that HomeAPI calls, which can't be had: the four account
 * endpoints at the root of gl.api.base, answering {result, message} (1000 = success). Codes "sent" to a phone
 * are kept per phone and printed on the console, since no SMS can be sent; accounts are kept in memory,
 * starting with one seeded account (13900000000, password 123456).
 */
public class GlEndpoints implements HttpHandler {

    /** The phone number each last code went to, and the code. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Registered accounts: phone number to password (and WeChat openId). */
    final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    {
        accounts.put("13900000000", new String[]{"123456", null});
    }
    private final SecureRandom random = new SecureRandom();

    /** Adds the endpoints through a (path, handler) registrar, e.g. LocalServer::handle or HttpServer::createContext. */
    public void install(BiConsumer<String, HttpHandler> registrar) {
        for (String path : new String[]{"/sendIdentifyCode", "/register", "/registWechat", "/login"}) {
            registrar.accept(path, this);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange.getRequestBody());
        JsonObject reply = new JsonObject();
        String path = exchange.getRequestURI().getPath();
        String message = answer(path, form);
        reply.addProperty("result", message == null ? 1000 : 1001);
        reply.addProperty("message", message == null ? (path.endsWith("Code") ? "验证码已发送" : path.endsWith("login") ? "登录成功" : "注册成功") : message);
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Does what the request asks; null when done, else why not. */
    private synchronized String answer(String path, Map<String, String> form) {
        String phone = form.containsKey("phone") ? form.get("phone") : form.get("username");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return "手机号格式不正确";
        }
        boolean known = accounts.containsKey(phone);
        if (path.endsWith("/sendIdentifyCode")) {
            if ("register".equals(form.get("type")) && known) {
                return "该手机号已注册";
            }
            if ("forget".equals(form.get("type")) && !known) {
                return "该手机号未注册";
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("gl: identify code for " + phone + ": " + code);
            return null;
        }
        if (path.endsWith("/login")) {
            if (!known) {
                return "该手机号未注册";
            }
            return accounts.get(phone)[0].equals(form.get("password")) ? null : "密码错误";
        }
        String code = codes.get(phone);
        if (code == null || !code.equals(form.get("identifyCode"))) {
            return "验证码错误";
        }
        if (known) {
            return "该手机号已注册";
        }
        String password = form.get("password");
        if (password == null || password.length() < 6) {
            return "密码至少6位";
        }
        codes.remove(phone);
        accounts.put(phone, new String[]{password, form.get("openId")});
        return null;
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
