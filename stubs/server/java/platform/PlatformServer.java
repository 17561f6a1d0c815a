// Stand-in for the filing platform's server (the product's own server, which can't be had here).
// A small HTTP server on 127.0.0.1 speaking the protocol the app's callers use: requests are POST
// with a form field (or multipart part) "params" holding JSON, and carry the headers time and
// sid = md5(time + md5(time)). Users, phone codes, images, materials and bindings live in memory;
// what the platform knows beforehand (menus, notices, issued acquisition codes, filed records and
// their progress, the update info, one account) comes from platform/data.json.
// Run alone: java -cp <test classes and gson> platform.PlatformServer [port]
package platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class PlatformServer {
    private static final String ROOT = "/mobilityserviceplatform/";
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern PASSWORD = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");

    private final HttpServer http;
    private final JsonObject data;
    private final Random random = new Random();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Map<Integer, byte[]> heads = new HashMap<>();
    private final Map<Integer, byte[]> photos = new HashMap<>();
    private final Map<String, JsonObject> materials = new LinkedHashMap<>();
    private final Map<Integer, List<String>> bindings = new HashMap<>();
    private int nextUserId;
    private int nextPhotoId = 1;

    /** One request: its JSON params, multipart files and query string. */
    private static class Request {
        JsonObject params = new JsonObject();
        Map<String, byte[]> files = new LinkedHashMap<>();
        Map<String, String> query = new HashMap<>();
    }

    /** A reply: status, content type and body. */
    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static PlatformServer start(int port) throws IOException {
        return new PlatformServer(port);
    }

    private PlatformServer(int port) throws IOException {
        try (InputStream in = PlatformServer.class.getResourceAsStream("/platform/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject().deepCopy();
            user.addProperty("txbs", 0);
            users.put(user.get("userId").getAsInt(), user);
            nextUserId = Math.max(nextUserId, user.get("userId").getAsInt());
        }
        for (JsonElement m : data.getAsJsonArray("materials")) {
            JsonObject material = m.getAsJsonObject().deepCopy();
            material.add("images", new JsonArray());
            material.addProperty("wzType", wzTypeOf(str(material, "acquisitionCode")));
            materials.put(str(material, "acquisitionCode"), material);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
    }

    public String hostUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** What the platform knows beforehand, as read from the data file (a test may change it). */
    public JsonObject getData() {
        return data;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("platform server stand-in at " + server.hostUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            exchange.getResponseBody().write(reply.body);
        }
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        if (!path.startsWith(ROOT)) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        String api = path.substring(ROOT.length());
        Request request = read(exchange);
        // pages and images that a WebView, the image loader or the download service fetch carry
        // no headers: the pages take time and sid from the query, images and the package none
        switch (api) {
            case "image/getImage":
                return image(request);
            case "appUpdate/downLoadApp":
                return new Reply(200, "application/vnd.android.package-archive",
                        str(data.getAsJsonObject("update"), "package").getBytes(StandardCharsets.UTF_8));
            case "notice/mobileNoticeInfo":
            case "icpMemo/showPage":
            case "icpAccessIsp/showAccessIspPage":
                if (!validSid(request.query.get("time"), request.query.get("sid"))) {
                    return new Reply(403, "text/plain", new byte[0]);
                }
                return page(api, request);
            default:
                break;
        }
        if (!validSid(exchange.getRequestHeaders().getFirst("time"), exchange.getRequestHeaders().getFirst("sid"))) {
            return new Reply(403, "text/plain", new byte[0]);
        }
        JsonObject result;
        synchronized (this) {
            result = answer(api, request);
        }
        if (result == null) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        return new Reply(200, "application/json; charset=UTF-8", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String api, Request r) {
        JsonObject p = r.params;
        switch (api) {
            case "visit/sendPhoneCode": return sendPhoneCode(str(p, "phone"));
            case "visit/register": return register(p);
            case "visit/login": return login(p);
            case "visit/retrievePassword": return retrievePassword(p);
            case "visit/modifyUserInfo": return modifyUserInfo(p);
            case "visit/modifyPassWord": return modifyPassWord(p);
            case "visit/modifyHeadPic": return modifyHeadPic(r);
            case "userMenuManager/getMenu": return menus(p);
            case "notice/findNoticeList": return noticeList(p);
            case "appUpdate/queryUpdateInfo": return updateInfo();
            case "collectionCodeCheck/collectionCodeVer": return checkCodes(p);
            case "checkMaterial/saveHycl": return saveMaterial(r);
            case "checkMaterial/updateHycl": return updateMaterial(r);
            case "appCheckMaterialQuery/checkMaterialQuery": return queryMaterial(p);
            case "appCheckMaterialQuery/completeConfirm": return completeConfirm(p);
            case "completedRecordQuery/bindingRecord": return bindRecord(p);
            case "completedRecordQuery/scheduleQuery": return progress(p, false);
            case "completedRecordQuery/queryScheduleHistory": return progress(p, true);
            case "completedRecordQuery/compRecordQuery": return completedRecords(p);
            case "completedRecordQuery/compRecordDetailQuery": return recordDetail(p);
            // The public FaceID card-recognition endpoint needs an api_key and an api_secret; this
            // route checks no keys, only the time and sid headers that dispatch tests.
            case "faceid/v1/idcard": return ocr(r);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject sendPhoneCode(String phone) {
        if (phone == null || !PHONE.matcher(phone).matches()) {
            return state(0, "系统繁忙");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        phoneCodes.put(phone, code);
        return state(1, null);
    }

    /** The code last sent to this phone by SMS (the stand-in sends none): what its owner would read. */
    public String sms(String phone) {
        return phoneCodes.get(phone);
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && code.equals(phoneCodes.get(phone));
    }

    private JsonObject register(JsonObject p) {
        String phone = str(p, "phone");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            return state(5, "手机号码格式不正确");
        }
        if (!PASSWORD.matcher(String.valueOf(str(p, "pass"))).matches()) {
            return state(4, "密码格式不正确");
        }
        if (!codeMatches(phone, str(p, "dValidCode"))) {
            return state(1, "验证码错误");
        }
        if (userByPhone(phone) != null) {
            return state(3, "手机号码重复");
        }
        phoneCodes.remove(phone);
        JsonObject user = new JsonObject();
        user.addProperty("userId", ++nextUserId);
        user.addProperty("phone", phone);
        user.addProperty("pass", str(p, "pass"));
        user.addProperty("userType", p.has("userType") ? p.get("userType").getAsInt() : 5);
        user.addProperty("txbs", 0);
        users.put(nextUserId, user);
        return state(2, null);
    }

    private JsonObject login(JsonObject p) {
        JsonObject user = userByPhone(str(p, "phone"));
        if (user == null || !str(user, "pass").equals(str(p, "pass"))) {
            return state(1, "手机号或密码错误");
        }
        return withUser(state(3, null), user);
    }

    private JsonObject retrievePassword(JsonObject p) {
        String phone = str(p, "phone");
        JsonObject user = userByPhone(phone);
        if (user == null) {
            return state(3, "该手机号未注册");
        }
        if (!codeMatches(phone, str(p, "dValidCode"))) {
            return state(1, "验证码错误");
        }
        if (!PASSWORD.matcher(String.valueOf(str(p, "password"))).matches()) {
            return state(4, "密码格式不正确");
        }
        phoneCodes.remove(phone);
        user.addProperty("pass", str(p, "password"));
        return state(2, null);
    }

    private JsonObject modifyUserInfo(JsonObject p) {
        JsonObject user = userOf(p);
        if (user == null) {
            return state(0, "用户不存在");
        }
        if (p.has("type") && p.get("type").getAsInt() == 2) {
            String name = str(p, "name");
            if (name == null || name.trim().isEmpty() || name.length() > 20) {
                return state(5, "名称格式不正确");
            }
            for (JsonObject other : users.values()) {
                if (other != user && name.equals(str(other, "userName"))) {
                    return state(1, "名称重复");
                }
            }
            user.addProperty("userName", name);
            return withUser(state(4, null), user);
        }
        String phone = str(p, "phone");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            return state(5, "手机号码格式不正确");
        }
        if (!codeMatches(phone, str(p, "dValidCode"))) {
            return state(1, "验证码错误");
        }
        if (userByPhone(phone) != null) {
            return state(3, "手机号码已被使用");
        }
        phoneCodes.remove(phone);
        user.addProperty("phone", phone);
        return withUser(state(4, null), user);
    }

    private JsonObject modifyPassWord(JsonObject p) {
        JsonObject user = userOf(p);
        if (user == null) {
            return state(0, "用户不存在");
        }
        if (!codeMatches(str(user, "phone"), str(p, "dValidCode"))) {
            return state(1, "验证码错误");
        }
        if (!str(user, "pass").equals(str(p, "oldPass"))) {
            return state(3, "原密码错误");
        }
        if (!PASSWORD.matcher(String.valueOf(str(p, "pass"))).matches()) {
            return state(4, "密码格式不正确");
        }
        phoneCodes.remove(str(user, "phone"));
        user.addProperty("pass", str(p, "pass"));
        return state(2, null);
    }

    private JsonObject modifyHeadPic(Request r) {
        JsonObject user = userOf(r.params);
        byte[] image = r.files.get("img_head");
        if (user == null || image == null) {
            return state(0, "上传失败");
        }
        heads.put(user.get("userId").getAsInt(), image);
        user.addProperty("txbs", 1);
        return state(2, null);
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject user : users.values()) {
            if (str(user, "phone").equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject userOf(JsonObject p) {
        return p.has("userId") && !p.get("userId").isJsonNull() ? users.get(p.get("userId").getAsInt()) : null;
    }

    private static JsonObject withUser(JsonObject o, JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("pass");
        o.add("data", copy);
        return o;
    }

    // ---------------------------------------------------------------- home, notices, pages, images, update

    /** A known user gets every menu, a guest only those marked "guest". */
    private JsonObject menus(JsonObject p) {
        boolean known = userOf(p) != null;
        JsonArray shown = new JsonArray();
        for (JsonElement menu : data.getAsJsonArray("menus")) {
            if (known || menu.getAsJsonObject().has("guest")) {
                shown.add(menu);
            }
        }
        JsonObject o = state(1, null);
        o.add("menuInfo", shown);
        return o;
    }

    private JsonObject noticeList(JsonObject p) {
        Integer userType = p.has("userType") ? p.get("userType").getAsInt() : null;
        List<JsonElement> shown = new ArrayList<>();
        for (JsonElement n : data.getAsJsonArray("notices")) {
            JsonObject notice = n.getAsJsonObject();
            if (!notice.has("userType") || Integer.valueOf(notice.get("userType").getAsInt()).equals(userType)) {
                shown.add(notice);
            }
        }
        return paged(state(1, null), "data", shown, p);
    }

    private Reply page(String api, Request r) {
        String html;
        if (api.equals("notice/mobileNoticeInfo")) {
            JsonObject notice = null;
            for (JsonElement n : data.getAsJsonArray("notices")) {
                if (n.getAsJsonObject().get("id").getAsString().equals(r.query.get("id"))) {
                    notice = n.getAsJsonObject();
                }
            }
            if (notice == null) {
                return new Reply(404, "text/plain", new byte[0]);
            }
            html = "<h3>" + str(notice, "title") + "</h3><p>" + str(notice, "pubTime") + "</p><p>"
                    + str(notice, "content") + "</p>";
        } else {
            html = str(data.getAsJsonObject("pages"), api);
        }
        String doc = "<html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>";
        return new Reply(200, "text/html; charset=UTF-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    private Reply image(Request r) {
        int id = Integer.parseInt(r.query.getOrDefault("id", "0"));
        String type = r.query.getOrDefault("type", "");
        byte[] image;
        synchronized (this) {
            image = type.equals("0") ? heads.get(id) : type.equals("2") ? photos.get(id) : null;
        }
        if (type.equals("1")) {
            image = menuIcon(id);
        }
        return image == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, "image/*", image);
    }

    /** A menu's icon: a square in a colour of its own. */
    private static byte[] menuIcon(int menuId) {
        BufferedImage icon = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = icon.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.getHSBColor((menuId * 0.23f) % 1f, 0.7f, 0.85f));
        g.fillRoundRect(6, 6, 52, 52, 12, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(icon, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private JsonObject updateInfo() {
        JsonObject update = data.getAsJsonObject("update");
        JsonObject o = state(1, null);
        o.addProperty("name", str(update, "name"));
        o.addProperty("updateLog", str(update, "updateLog"));
        o.addProperty("versionCode", update.get("versionCode").getAsInt());
        return o;
    }

    // ---------------------------------------------------------------- materials

    private Integer wzTypeOf(String code) {
        for (JsonElement c : data.getAsJsonArray("codes")) {
            if (str(c.getAsJsonObject(), "code").equals(code)) {
                return c.getAsJsonObject().get("wzType").getAsInt();
            }
        }
        return null;
    }

    private List<String> codesOf(JsonObject p) {
        List<String> codes = new ArrayList<>();
        if (p.has("acquisitionCode") && p.get("acquisitionCode").isJsonArray()) {
            for (JsonElement c : p.getAsJsonArray("acquisitionCode")) {
                codes.add(c.getAsString());
            }
        }
        return codes;
    }

    private JsonObject checkCodes(JsonObject p) {
        List<String> codes = codesOf(p);
        Integer wzType = null;
        for (String code : codes) {
            Integer type = wzTypeOf(code);
            if (type == null) {
                return state(1, "二维码无效");
            }
            JsonObject material = materials.get(code);
            if (material != null && str(material, "status").equals("verified")) {
                return state(2, "该二维码已提交核验");
            }
            if (wzType != null && !wzType.equals(type)) {
                return state(3, "个人网站和单位网站的二维码不能一起申报");
            }
            wzType = type;
        }
        if (wzType == null) {
            return state(1, "二维码无效");
        }
        JsonObject o = state(4, null);
        o.addProperty("wzType", wzType);
        return o;
    }

    private JsonObject saveMaterial(Request r) {
        JsonObject user = userOf(r.params);
        if (user == null) {
            return state(0, "请先登录");
        }
        List<String> codes = codesOf(r.params);
        if (codes.isEmpty()) {
            return state(1, "二维码无效");
        }
        for (String code : codes) {
            if (wzTypeOf(code) == null) {
                return state(1, "二维码无效");
            }
        }
        JsonArray images = storePhotos(r, user);
        for (String code : codes) {
            JsonObject material = new JsonObject();
            material.addProperty("acquisitionCode", code);
            material.addProperty("userId", user.get("userId").getAsInt());
            material.addProperty("status", r.params.get("saveType").getAsInt() == 1 ? "verified" : "unconfirm");
            material.addProperty("time", now());
            material.addProperty("auditresult", 2);
            material.addProperty("isEdit", 0);
            material.addProperty("wzType", wzTypeOf(code));
            material.add("images", images);
            materials.put(code, material);
        }
        return state(2, null);
    }

    private JsonObject updateMaterial(Request r) {
        JsonObject user = userOf(r.params);
        List<String> codes = codesOf(r.params);
        for (String code : codes) {
            JsonObject material = materials.get(code);
            if (user == null || material == null || material.get("userId").getAsInt() != user.get("userId").getAsInt()) {
                return state(1, "材料不存在");
            }
        }
        JsonArray images = storePhotos(r, user);
        for (String code : codes) {
            JsonObject material = materials.get(code);
            JsonArray merged = new JsonArray();
            for (JsonElement old : material.getAsJsonArray("images")) {
                boolean replaced = false;
                for (JsonElement img : images) {
                    replaced |= img.getAsJsonObject().get("hyclyt").equals(old.getAsJsonObject().get("hyclyt"));
                }
                if (!replaced) {
                    merged.add(old);
                }
            }
            merged.addAll(images);
            material.add("images", merged);
            material.addProperty("time", now());
            material.addProperty("auditresult", 2);
        }
        return codes.isEmpty() ? state(1, "材料不存在") : state(2, null);
    }

    /** Keeps the uploaded img_1 .. img_5 parts; the part's number is the material's kind (hyclyt). */
    private JsonArray storePhotos(Request r, JsonObject user) {
        JsonArray images = new JsonArray();
        for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
            if (!file.getKey().matches("img_[1-5]")) {
                continue;
            }
            int id = nextPhotoId++;
            photos.put(id, file.getValue());
            JsonObject photo = new JsonObject();
            photo.addProperty("id", id);
            photo.addProperty("gxbs", id);
            photo.addProperty("hyclyt", Integer.parseInt(file.getKey().substring(4)));
            photo.addProperty("username", user.has("userName") ? str(user, "userName") : str(user, "phone"));
            photo.addProperty("submittime", now());
            images.add(photo);
        }
        return images;
    }

    private JsonObject queryMaterial(JsonObject p) {
        int queryType = p.get("queryType").getAsInt();
        JsonObject user = userOf(p);
        List<JsonElement> unconfirm = new ArrayList<>();
        List<JsonElement> verified = new ArrayList<>();
        for (JsonObject material : materials.values()) {
            boolean mine = user != null && material.get("userId").getAsInt() == user.get("userId").getAsInt();
            boolean wanted = queryType == 0 ? mine && str(material, "acquisitionCode").equals(str(p, "param")) : mine;
            if (wanted) {
                (str(material, "status").equals("verified") ? verified : unconfirm).add(qitem(material));
            }
        }
        JsonObject websites = new JsonObject();
        websites.add("confirm", new JsonArray());
        JsonObject o = state(1, null);
        if (queryType == 2) {
            paged(o, "unconfirm", unconfirm, p);
            websites.add("unconfirm", o.remove("unconfirm"));
            websites.add("verified", new JsonArray());
        } else if (queryType == 1) {
            paged(o, "verified", verified, p);
            websites.add("verified", o.remove("verified"));
            websites.add("unconfirm", new JsonArray());
        } else {
            websites.add("unconfirm", new Gson().toJsonTree(unconfirm));
            websites.add("verified", new Gson().toJsonTree(verified));
            o.addProperty("pageNo", 1);
            o.addProperty("totalPage", 1);
        }
        o.add("websites", websites);
        return o;
    }

    private static JsonObject qitem(JsonObject material) {
        JsonObject item = material.deepCopy();
        item.addProperty("name", str(material, "acquisitionCode").split("\\$")[2]);
        item.remove("status");
        item.remove("userId");
        return item;
    }

    private JsonObject completeConfirm(JsonObject p) {
        JsonObject material = materials.get(str(p, "acquisitionCode"));
        JsonObject user = userOf(p);
        if (material == null || user == null || material.get("userId").getAsInt() != user.get("userId").getAsInt()
                || !str(material, "status").equals("unconfirm")) {
            return state(0, "材料不存在或已提交");
        }
        material.addProperty("status", "verified");
        material.addProperty("time", now());
        return state(1, null);
    }

    // ---------------------------------------------------------------- filed records

    private JsonObject record(String key, String value) {
        for (JsonElement r : data.getAsJsonArray("records")) {
            if (str(r.getAsJsonObject(), key).equals(value)) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject bindRecord(JsonObject p) {
        JsonObject user = userOf(p);
        JsonObject record = record("siteMemoCode", str(p, "siteMemoCode"));
        if (user == null) {
            return state(0, "请先登录");
        }
        if (record == null) {
            return state(2, "备案号不存在");
        }
        if (!str(record, "siteMemoPass").equals(str(p, "siteMemoPass"))) {
            return state(3, "备案密码错误");
        }
        List<String> bound = bindings.computeIfAbsent(user.get("userId").getAsInt(), k -> new ArrayList<>());
        if (!bound.contains(str(record, "siteMemoCode"))) {
            bound.add(str(record, "siteMemoCode"));
        }
        return state(1, null);
    }

    private List<JsonObject> boundRecords(JsonObject p, String userKey) {
        List<JsonObject> records = new ArrayList<>();
        if (p.has(userKey) && !p.get(userKey).isJsonNull()) {
            for (String code : bindings.getOrDefault(p.get(userKey).getAsInt(), new ArrayList<>())) {
                records.add(record("siteMemoCode", code));
            }
        }
        return records;
    }

    private JsonObject progress(JsonObject p, boolean finished) {
        List<JsonElement> entries = new ArrayList<>();
        for (JsonObject record : boundRecords(p, "param")) {
            for (JsonElement e : record.getAsJsonArray("progress")) {
                if (e.getAsJsonObject().get("finished").getAsBoolean() == finished) {
                    entries.add(e);
                }
            }
        }
        return paged(state(1, null), "data", entries, p);
    }

    private JsonObject completedRecords(JsonObject p) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject record : boundRecords(p, "userId")) {
            JsonObject row = new JsonObject();
            for (String key : new String[] { "approveTime", "unitName", "siteMemoCode", "ztId" }) {
                row.add(key, record.get(key));
            }
            rows.add(row);
        }
        return paged(state(1, null), "data", rows, p);
    }

    private JsonObject recordDetail(JsonObject p) {
        JsonObject record = record("ztId", str(p, "ztId"));
        if (record == null) {
            return state(0, "备案不存在");
        }
        JsonObject detail = new JsonObject();
        detail.add("hostUnit", record.get("hostUnit"));
        detail.add("site", record.get("site"));
        JsonObject o = state(1, null);
        o.add("data", detail);
        return o;
    }

    // ---------------------------------------------------------------- ID-card recognition

    /**
     * Plain stand-in for ID-card OCR, which no served package does: the card pictures here carry
     * a QR code "number:front" or "number:back", and the card's fields come from the data file.
     */
    private JsonObject ocr(Request r) {
        JsonObject o = new JsonObject();
        String[] mark = readMark(r.files.get("image"));
        JsonObject card = null;
        for (JsonElement c : data.getAsJsonArray("idcards")) {
            if (mark != null && str(c.getAsJsonObject(), "id_card_number").equals(mark[0])) {
                card = c.getAsJsonObject();
            }
        }
        if (card == null) {
            o.addProperty("error_message", "NO_IDCARD_FOUND");
            return o;
        }
        if (mark[1].equals("back")) {
            o.addProperty("side", "back");
            o.add("issued_by", card.get("issued_by"));
            o.add("valid_date", card.get("valid_date"));
        } else {
            o.addProperty("side", "front");
            for (String key : new String[] { "name", "gender", "race", "birthday", "address", "id_card_number" }) {
                o.add(key, card.get(key));
            }
        }
        return o;
    }

    private static String[] readMark(byte[] image) {
        try {
            BufferedImage picture = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
            if (picture == null) {
                return null;
            }
            int w = picture.getWidth();
            int h = picture.getHeight();
            int[] pixels = picture.getRGB(0, 0, w, h, null, 0, w);
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                    .getText();
            String[] mark = text.split(":");
            return mark.length == 2 ? mark : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject state(int state, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    private JsonObject paged(JsonObject o, String key, List<JsonElement> all, JsonObject p) {
        int pageNo = p.has("pageNo") ? p.get("pageNo").getAsInt() : 1;
        int pageSize = p.has("pageSize") ? p.get("pageSize").getAsInt() : 10;
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
            page.add(all.get(i));
        }
        o.addProperty("pageNo", pageNo);
        o.addProperty("totalPage", (all.size() + pageSize - 1) / pageSize);
        o.add(key, page);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static boolean validSid(String time, String sid) {
        return time != null && sid != null && sid.equals(md5(time + md5(time)));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- request parsing

    private static Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            r.query.putAll(form(rawQuery));
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String params = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            for (Map.Entry<String, Object> part : multipart(body, boundary).entrySet()) {
                if (part.getValue() instanceof byte[]) {
                    r.files.put(part.getKey(), (byte[]) part.getValue());
                } else if (part.getKey().equals("params")) {
                    params = (String) part.getValue();
                }
            }
        } else if (body.length > 0) {
            params = form(new String(body, StandardCharsets.UTF_8)).get("params");
        }
        if (params != null && !params.isEmpty()) {
            r.params = JsonParser.parseString(params).getAsJsonObject();
        }
        return r;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Parts of a multipart body: a file part's bytes, or a plain field's text. */
    private static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> parts = new LinkedHashMap<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int start = indexOf(all, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(all, delimiter, headStart);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            String head = new String(all, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(all, headEnd + 4, next);
            String name = attribute(head, "name");
            if (attribute(head, "filename") != null) {
                parts.put(name, content);
            } else {
                parts.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
