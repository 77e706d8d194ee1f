/*
 * Stand-in for the shop's HTTP backend (Constant.BASE_HOST), which can't be had. It is started
 * in-process on 127.0.0.1 with a free port for the start command and the tests. It keeps
 * collections in memory, seeded from seed.json beside this file, and answers every ApiService path
 * in the app's JSONResult envelope {success, code, message, data}. Each path maps, in TABLE, to a
 * generic operation on a named collection; sessions, SMS codes and uploads are its only state
 * besides the collections.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Every request goes through exchange. A GET under files/ returns a file stored in
 * target/backend-uploads by name, with 404 for a missing file or for any name containing a slash.
 * Anything else is read, logged and answered by answer while the class lock is held. answer finds
 * the TABLE row and parses the body as JSON, as plain text under _body, or as a multipart upload.
 * It checks the token header against sessions and, with the sms option, the posted smsCode, then
 * runs the row's generic operation or its OPS entry and wraps the result. An unknown path is
 * logged and then answered with code 404, a thrown exception with code 500, and these JSON answers
 * go out with HTTP status 200. reset numbers new records from 1001 and leaves uploaded files in
 * place; tests read back through requests, collection and lastSmsCode.
 */
public final class Backend {

    /**
     * Path (relative, as in ApiService) -> operation, collection, key, options.
     * Operations: list, info, add (upsert), edit (update an existing record), delete, record
     * (answer the collection's single record), count,
     * ok (accept; answer null), and the session ones: login, logout, sms (issue a code), upload.
     * Key: "field" or "field:param1|param2" (record field, posted names read for it).
     * Options: public (no token needed), void (data null: JSONResult<Void>), array (list answers a
     * JSON array), wrap=F (list answers {F: [...]}), by=F:P (list keeps records whose F equals
     * posted P), is=F:V (list keeps records whose F is V), sms (posted smsCode must be the one issued to
     * phone/userName), me (key defaults to the signed-in user's field), set=JSON
     * (fields written after add/edit), excl=F (add/edit: F=1 on the record, 0 on the others, unless posted as 0),
     * has=F (list keeps records whose F is not blank), group=F:N (count per F, as [{F, N}]), sum=F (count
     * adds up F), all=F:V (list: a posted F of V, e.g. the tab "all", filters nothing), like=F (list keeps
     * records where F, in the record or in one nested in it, contains the posted F), sort=P:V=F,V=-F (list
     * ordered by number F, up or "-" down, for the posted P of V, always for a blank P and V), period=F or F:M (list keeps records whose
     * date F falls in the posted period: timeScope Day or Month, the current one; startDate to endDate; or
     * the month posted as M, yyyy-MM), totals=C:S:F (the page also carries C, the records found, and S, their
     * F added up), as=F:G (list answers each record with its field G also under the name F).
     * Any other operation is a route's own one in OPS (OrderOps, StoreOps), which computes the answer
     * from the posted body, the signed-in user and the collections.
     */
    static final String[][] TABLE = {
        {"nestle-system3rd/file/fileUpload", "upload", null, null, "public"},
        {"nestle-user/account/loginShop", "login", "users", null, "public"},
        {"nestle-user/account/logout", "logout", null, null, "void"},
        {"nestle-user/fore/shop/info", "record", "storeInfo", null, ""},
        {"nestle-user/fore/account/bank_card_info", "info", "bankCards", "id", ""},
        {"nestle-user/fore/shop/logo_update", "logoUpdate", null, null, "void"},
        {"nestle-user/fore/employee/page_list", "list", "staff", null, ""},
        {"nestle-user/fore/employee/info", "info", "staff", "id", ""},
        {"nestle-user/fore/employee/save", "staffSave", null, null, "void"},
        {"nestle-user/fore/employee/reset_pwd", "staffReset", null, null, ""},
        {"nestle-user/fore/employee/sale_statistics", "list", "staffSales", null, "array"},
        {"nestle-user/fore/shop/data_statistics", "storeSales", null, null, ""},
        {"nestle-user/fore/member/page_list", "list", "members", null, "period=createTime"},
        {"nestle-user/fore/member/info", "info", "members", "id", ""},
        {"nestle-user/shop/invoice/create", "add", "invoice", "id", "void set={\"status\":\"1\"}"},
        {"nestle-user/shop/invoice/getShopInvoice", "record", "invoice", null, ""},
        {"nestle-user/shopAddress/edit", "add", "addresses", "id", "void"},
        {"nestle-user/shopAddress/setDefault", "edit", "addresses", "id", "void excl=isDefault"},
        {"nestle-user/shopAddress/delete", "delete", "addresses", "id", "void"},
        {"nestle-user/shopAddress/getInfo", "info", "addresses", "id", ""},
        {"nestle-user/shopAddress/page", "list", "addresses", null, ""},
        {"nestle-order/order/memberOrderRefund/appPageList", "list", "afterOrders", null, ""},
        {"nestle-order/order/memberOrderRefund/info", "info", "afterOrders", "refundOrderSn", ""},
        {"nestle-order/memberOrder/logistics_trace_info", "info", "logistics", "trackingSn", ""},
        {"nestle-order/order/memberOrderRefund/aftersalerelist", "afterGoods", null, null, ""},
        {"nestle-order/order/memberOrderRefund/aftersalererefund", "refundAmount", null, null, ""},
        {"nestle-order/order/memberOrderRefund/createMaker", "afterSale", null, null, "void"},
        {"nestle-order/memberOrder/orderPage", "list", "orders", null, "all=status:0"},
        {"nestle-order/memberOrder/orderInfo", "info", "orders", "orderCode", ""},
        {"nestle-order/d2b/order/d2bOrder/uploadVoucher", "voucher", null, null, "void"},
        {"nestle-misc/misc/appVersion/newest/detail", "newestVersion", null, null, "public"},
        {"nestle-misc/misc/appVersion/app_version_statistics", "ok", null, null, "void"},
        {"nestle-user/fore/shop/register", "shopRegister", null, null, "public void"},
        {"nestle-user/fore/shop/invite_code_check", "info", "inviteCodes", "inviteCode", "public void"},
        {"nestle-user/fore/shop/checkSmsCode", "add", "registers", "userName", "public sms"},
        {"nestle-user/account/sendSmsCode", "sms", null, null, "public void"},
        {"nestle-user/fore/shop/register_info", "info", "registers", "userName", "me"},
        {"nestle-misc/area/getAreaByPCode", "list", "areas", null, "public array"},
        {"nestle-user/account/phoneSmsResetPwdForApp", "edit", "users", "userName", "public sms void"},
        {"nestle-user/shop/scanCode/outbound/isExistCode", "info", "traceCodes", "traceabilityCode", ""},
        {"nestle-user/shop/scanCode/outbound/getShopEmployeeList", "list", "staff", null, "array"},
        {"nestle-user/shop/scanCode/outbound/getMemberDetails", "info", "members", "phone", ""},
        {"nestle-user/user/member/getInfo", "info", "members", "id", ""},
        {"nestle-user/shop/scanCode/outbound/appPage", "list", "outbounds", null, "period=createTime:outboundTime totals=outboundCount:outboundGoodCount:count"},
        {"nestle-activity/scan/code/reward/getShopScanCodeReward", "record", "outboundRule", null, ""},
        {"nestle-activity/scan/code/reward/getRewardRuleDetail", "info", "rewardRules", "id", ""},
        {"nestle-user/shop/scanCode/outbound/create", "outboundCreate", null, null, ""},
        {"nestle-user/shop/scanCode/outbound/appDetail", "info", "outbounds", "id", ""},
        {"nestle-user/fore/shop/leave_from_platform", "delete", "users", "id", "me void"},
        {"nestle-misc/advert/appletAppMallAdvList", "list", "adverts", null, "array"},
        {"nestle-goods/d2b/mall/getAppCategoryList", "list", "goodsCategories", null, "array"},
        {"nestle-goods/d2b/mall/skuSearch", "list", "goods", null, "like=goodsName sort=sortType:3=priceRetail,4=-priceRetail,5=-salesVolume,6=salesVolume"},
        {"nestle-goods/retailGoods/getSpuLabelList", "record", "goodsLabel", null, ""},
        {"nestle-goods/d2b/mall/goodsDetail", "info", "goods", "skuId", ""},
        {"nestle-goods/reviews/pageForGoodsDetail", "list", "goodsComments", null, ""},
        {"nestle-activity/act/mall/receiveD2bCoupon", "claimCoupon", null, null, "void"},
        {"nestle-activity/memberApplet/getAppCouponPackageForGoodsDetail", "record", "goodsCouponActive", null, ""},
        {"nestle-activity/act/mall/shopWaitReceiveCouponList", "list", "couponsToReceive", null, "array"},
        {"nestle-activity/act/mall/appShopOwnUsedCouponPage", "list", "couponsUsed", null, ""},
        {"nestle-activity/act/mall/appShopOwnCanUseCouponPage", "list", "couponsUsable", null, ""},
        {"nestle-goods/d2b/mall/d2bShoppingCart/cartList", "list", "cartItems", null, "wrap=usableList"},
        {"nestle-goods/d2b/mall/d2bShoppingCart/modifyShoppingCart", "edit", "cartItems", "id", "void"},
        {"nestle-goods/d2b/mall/d2bShoppingCart/addShoppingCart", "cartAdd", null, null, "void"},
        {"nestle-goods/d2b/mall/d2bShoppingCart/deleteShoppingCart", "delete", "cartItems", "id:idList", "void"},
        {"nestle-goods/d2b/mall/d2bShoppingCart/getCartCount", "count", "cartItems", null, "sum=buyCount"},
        {"nestle-goods/d2b/mall/preview", "preview", null, null, ""},
        {"nestle-order/order/d2bOrderRefund/cancel_order_refund", "edit", "appAfterOrders", "refundOrderSn", "void set={\"reStatu\":\"CLOSE\",\"reStatuName\":\"已取消\"}"},
        {"nestle-order/d2b/order/d2bOrder/createOrder", "createOrder", null, null, ""},
        {"nestle-order/d2b/order/d2bOrder/paymentResult", "info", "appOrders", "orderCode", ""},
        {"nestle-order/d2b/order/d2bOrder/getPayBeforeInfo", "info", "appOrders", "orderCode", ""},
        {"nestle-order/d2b/order/d2bOrder/paymentInfo", "payment", null, null, ""},
        {"nestle-order/d2b/order/d2bOrder/orderCancel", "edit", "appOrders", "orderCode", "void set={\"status\":\"10\"}"},
        {"nestle-order/d2b/order/d2bOrder/confirmReceipt", "edit", "appOrders", "orderCode:orderCode|code", "void set={\"status\":\"100\"}"},
        {"nestle-order/d2b/order/d2bOrder/getAppOrderPage", "list", "appOrders", null, "all=status:0"},
        {"nestle-order/d2b/order/d2bOrder/getAppOrderInfo", "info", "appOrders", "orderCode:orderCode|code", ""},
        {"nestle-order/order/d2bOrderRefund/return_logistics_upload", "returnParcel", null, null, "void"},
        {"nestle-order/order/d2bOrderRefund/appPageList", "list", "appAfterOrders", null, ""},
        {"nestle-order/order/d2bOrderRefund/info", "info", "appAfterOrders", "refundOrderSn", ""},
        {"nestle-misc/fore/order/oldsys/account_info", "record", "oldEarnings", null, ""},
        {"nestle-misc/fore/order/oldsys/earning_page_list", "list", "oldEarningOrders", null, ""},
        {"nestle-misc/fore/order/oldsys/withdraw_page_list", "list", "oldWithdraws", null, ""},
        {"nestle-misc/fore/order/oldsys/withdraw_apply", "add", "oldWithdraws", "id", "void"},
        {"nestle-misc/fore/order/oldsys/return_page_list", "list", "oldAfterOrders", null, ""},
        {"nestle-misc/fore/order/oldsys/order_page_list", "list", "oldOrders", null, ""},
        {"nestle-misc/fore/order/oldsys/order_info", "info", "oldOrders", "orderId", ""},
        {"nestle-misc/advertNoticeConfirm/confirmNotice", "confirmNotice", null, null, "void"},
        {"nestle-misc/systemConfig/getSystemConfig", "record", "systemConfig", null, "public"},
        {"nestle-misc/area/tree", "list", "areaTree", null, "public array"},
        {"nestle-user/fore/account/bank_card_list", "list", "bankCards", null, "array"},
        {"nestle-user/fore/account/bank_card_save", "add", "bankCards", "id", "void excl=isDefault"},
        {"nestle-user/fore/account/bank_card_delete", "delete", "bankCards", "id", "void"},
        {"nestle-user/fore/account/apply_preview", "withdrawPreview", null, null, ""},
        {"nestle-user/fore/account/apply", "withdraw", null, null, "void"},
        {"nestle-user/fore/account/apply_pages", "list", "withdraws", null, ""},
        {"nestle-user/fore/account/earning_order_pages", "list", "earningOrders", null, ""},
        {"nestle-user/fore/account/apply_preview_orders", "list", "earningOrders", null, "is=status:1"},
        {"nestle-user/fore/account/apply_orders", "list", "withdrawOrders", null, "by=withdrawId:id"},
        {"nestle-user/fore/account/income_detail", "record", "earnings", null, ""},
        {"nestle-order/memberDataOrder/sale_data_statistics", "salesTotals", null, null, ""},
        {"nestle-order/memberOrder/paidOrderPages", "list", "salesOrders", null, ""},
        {"nestle-order/d2b/order/d2bOrder/orderCountStatus", "count", "appOrders", null, "group=status:orderCount"},
        {"nestle-order/d2b/order/d2bOrder/stock/goods/statistics", "list", "appOrders", null, "like=goodsName period=createTime as=goodList:detailList"},
        {"nestle-order/d2b/order/d2bOrder/logisticsRraceInfo", "list", "logistics", null, "array"},
        {"nestle-system3rd/feign/link_doo/logistics/list_all_company", "list", "logisticsCompanies", null, "array"},
        {"nestle-user/fore/shop/licenseOcrIdentify", "info", "licenses", null, "public"},
        {"nestle-misc/agreement/getInfo", "info", "articles", "id", "public"},
        {"nestle-misc/sysMessage/getInfo", "info", "messages", "id", ""},
        {"nestle-misc/article/getMaterialArticleList", "list", "materials", null, ""},
        {"nestle-misc/materialAdvert/getInfo", "info", "materials", "id", ""},
        {"nestle-misc/articleCategory/getMaterialCategoryList", "list", "materialCategories", null, "array"},
        {"nestle-misc/article/downLoadArticle", "materialCount", null, null, "void"},
        {"nestle-misc/article/shareArticle", "materialCount", null, null, "void"},
        {"nestle-misc/shop/doctor/help/list", "list", "storeHelp", null, "array"},
        {"nestle-misc/shop/doctor/help/babyEvaluating", "babyHeight", null, null, ""},
        {"nestle-misc/shop/doctor/help/submit", "storeHelpSubmit", null, null, ""},
        {"nestle-activity/display/assist/appPage", "list", "topics", null, ""},
        {"nestle-activity/activity/displayAssistSignUp/getAppInfo", "info", "topics", "id", ""},
        {"nestle-activity/activity/displayAssistSignUp/getInfo", "info", "topicSignUps", "id", ""},
        {"nestle-activity/activity/displayAssistSignUp/edit", "topicJoin", null, null, "void"},
        {"nestle-activity/activity/displayAssistSignUp/page", "list", "topicSignUps", null, "sort=:=-boostNum"},
        {"nestle-activity/activity/giftVoucherReceive/getInfo", "info", "giftVouchers", "id", ""},
        {"nestle-activity/activity/giftVoucherReceive/getShopWriteOffList", "list", "giftVouchers", null, "has=verifyDate"},
        {"nestle-activity/activity/giftVoucherReceive/delivery", "edit", "giftVouchers", "redeemCode:redeemCode|code", "void set={\"sendStatus\":\"1\"}"},
        {"nestle-activity/activity/giftVoucherReceive/writeOff", "giftWriteOff", null, null, ""},
        {"nestle-misc/fore/home/aggregation", "home", null, null, ""},
        {"nestle-goods/retailGoods/getAppSkuShareInfo", "shareInfo", null, null, ""},
        {"nestle-goods/retailGoods/getAppGoodsShareInfo", "shareInfo", null, null, ""},
        {"nestle-user/shop/getShopShareInfo", "record", "storeShare", null, ""},
        {"nestle-misc/article/getShareQrCode", "info", "materials", "id", ""},
    };

    /** A route's own operation: answers data (stored records it changes in place), or throws Refused. */
    interface Op {
        Object run(Map<String, Object> body, Map<String, Object> me);
    }

    /** An error answer {success: false, code 500, message}. */
    static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    static final Map<String, Op> OPS = new HashMap<>();

    static {
        OrderOps.register(OPS);
        StoreOps.register(OPS);
    }

    /** One request as received: path without the leading "/", body, headers (lower-case names). */
    public static final class Request {
        public final String path;
        public final Map<String, Object> body;
        public final Map<String, String> headers;

        Request(String path, Map<String, Object> body, Map<String, String> headers) {
            this.path = path;
            this.body = body;
            this.headers = headers;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final File UPLOADS = new File("target/backend-uploads");
    private static final Map<String, List<Map<String, Object>>> data = new HashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final List<Request> log = new ArrayList<>();
    private static HttpServer server;
    private static String base;
    private static long nextId;

    /** Starts the stand-in once (later calls answer the same URL); returns the base URL ending in "/". */
    public static synchronized String start() {
        if (server != null) return base;
        try {
            reset();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Backend::exchange);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            return base;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reloads the seed and clears sessions, SMS codes and the request log. */
    public static synchronized void reset() {
        data.clear();
        sessions.clear();
        smsCodes.clear();
        log.clear();
        nextId = 1000;
        File seed = new File(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        try (Reader in = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            Map<?, ?> all = GSON.fromJson(in, Map.class);
            for (Map.Entry<?, ?> e : all.entrySet()) {
                List<Map<String, Object>> list = collection((String) e.getKey());
                if (e.getValue() instanceof List) {
                    for (Object o : (List<?>) e.getValue()) list.add(map(o));
                } else if (e.getValue() instanceof Map) {
                    list.add(map(e.getValue()));
                } else {
                    data.remove(e.getKey());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed " + seed.getAbsolutePath(), e);
        }
    }

    /** The live records of a collection (a single record, e.g. "version", is a list of one). */
    public static synchronized List<Map<String, Object>> collection(String name) {
        List<Map<String, Object>> list = data.get(name);
        if (list == null) data.put(name, list = new ArrayList<>());
        return list;
    }

    /** What the stand-in received, oldest first. */
    public static synchronized List<Request> requests() {
        return new ArrayList<>(log);
    }

    /** The SMS code last issued to a phone, or null. */
    public static synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceFirst("^/+", "");
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("files/")) {
                File f = new File(UPLOADS, path.substring(6));
                if (path.substring(6).contains("/") || !f.isFile()) {
                    send(ex, 404, new byte[0], "text/plain");
                } else {
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    send(ex, 200, Files.readAllBytes(f.toPath()), type == null ? "application/octet-stream" : type);
                }
                return;
            }
            byte[] raw = readAll(ex.getRequestBody());
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
            }
            String json;
            synchronized (Backend.class) {
                json = GSON.toJson(answer(path, raw, headers));
            }
            send(ex, 200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            send(ex, 200, GSON.toJson(result(false, "500", String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        }
    }

    private static Map<String, Object> answer(String path, byte[] raw, Map<String, String> headers) throws IOException {
        String[] row = null;
        for (String[] r : TABLE) if (r[0].equals(path)) row = r;
        String ctype = headers.get("content-type");
        Map<String, Object> body = ctype != null && ctype.startsWith("multipart/")
                ? filePart(raw, ctype) : body(new String(raw, StandardCharsets.UTF_8));
        log.add(new Request(path, body, headers));
        if (row == null) return result(false, "404", "接口不存在", null);
        Map<String, String> opts = new HashMap<>();
        for (String t : row[4].split(" ")) {
            if (!t.isEmpty()) opts.put(t.split("=", 2)[0], t.contains("=") ? t.split("=", 2)[1] : "");
        }
        Map<String, Object> me = find(collection("users"), "id", sessions.get(headers.get("token")));
        if (me == null && !opts.containsKey("public")) return result(false, "401", "登录已过期，请重新登录", null);
        if (opts.containsKey("sms")) {
            String phone = first(body, "phone", "userName");
            String code = smsCodes.get(phone);
            if (code == null || !code.equals(str(body.get("smsCode")))) return result(false, "500", "验证码错误", null);
        }
        String op = row[1];
        List<Map<String, Object>> coll = row[2] == null ? null : collection(row[2]);
        String field = row[3] == null ? null : row[3].split(":")[0];
        String[] params = row[3] == null ? new String[0] : (row[3].contains(":") ? row[3].split(":")[1] : field).split("\\|");
        Object out = null;
        if (OPS.containsKey(op)) {
            try {
                out = OPS.get(op).run(body, me);
            } catch (Refused e) {
                return result(false, "500", e.getMessage(), null);
            }
        } else if (op.equals("login")) {
            String name = str(body.get("userName"));
            for (Map<String, Object> u : coll) {
                if ((name.equals(str(u.get("userName"))) || name.equals(str(u.get("phone"))))
                        && !name.isEmpty() && str(u.get("password")).equals(str(body.get("password")))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    sessions.put(token, str(u.get("id")));
                    Map<String, Object> user = new LinkedHashMap<>(u);
                    user.remove("password");
                    user.put("token", token);
                    return result(true, "200", "成功", user);
                }
            }
            return result(false, "500", "账号或密码错误", null);
        } else if (op.equals("logout")) {
            sessions.remove(headers.get("token"));
        } else if (op.equals("sms")) {
            String phone = first(body, "phone", "userName");
            if (phone.isEmpty()) return result(false, "500", "请输入手机号", null);
            smsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        } else if (op.equals("upload")) {
            if (body.get("file") == null) return result(false, "500", "未收到文件", null);
            String url = base + "files/" + body.get("file");
            out = obj("fileUrl", url, "url", url, "sourceURL", url);
        } else if (op.equals("list")) {
            Map<String, Object> query = new LinkedHashMap<>(body);
            if (opts.containsKey("is")) query.put(opts.get("is").split(":")[0], opts.get("is").split(":")[1]);
            String[] all = opts.containsKey("all") ? opts.get("all").split(":") : null;
            if (all != null && all[1].equals(str(query.get(all[0])))) query.remove(all[0]);
            String like = opts.get("like"), text = like == null ? "" : first(body, like);
            if (like != null) query.remove(like);
            List<Map<String, Object>> found = filter(coll, query, opts.get("by"));
            if (!text.isEmpty()) found.removeIf(r -> !has(r, like, text));
            if (opts.containsKey("has")) found.removeIf(r -> str(r.get(opts.get("has"))).isEmpty());
            if (opts.containsKey("period")) {
                String[] p = (opts.get("period") + ":").split(":", -1);
                found.removeIf(r -> !inPeriod(str(r.get(p[0])), body, p[1]));
            }
            if (opts.containsKey("sort")) {
                String[] s = opts.get("sort").split(":");
                for (String o : s[1].split(",")) {
                    String f = o.split("=")[1].replace("-", "");
                    Comparator<Map<String, Object>> by =
                            Comparator.comparingDouble(r -> dbl(r.get(f)));
                    if (o.split("=")[0].equals(str(body.get(s[0])))) found.sort(o.contains("-") ? by.reversed() : by);
                }
            }
            int page = Math.max(1, num(body.get("pageCurrent"), 1));
            int size = Math.max(1, body.get("pageCurrent") != null ? num(body.get("pageSize"), 20) : found.size());
            List<Map<String, Object>> slice =
                    found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size));
            if (opts.containsKey("as")) {
                String[] a = opts.get("as").split(":");
                slice = slice.stream().map(r -> { Map<String, Object> c = new LinkedHashMap<>(r); c.put(a[0], r.get(a[1])); return c; })
                        .collect(Collectors.toList());
            }
            if (opts.containsKey("array")) {
                out = slice;
            } else if (opts.containsKey("wrap")) {
                out = Collections.singletonMap(opts.get("wrap"), slice);
            } else {
                Map<String, Object> paged = obj("pageList", slice, "pageCurrent", page, "pageSize", size, "total",
                        found.size(), "totalPage", (found.size() + size - 1) / size);
                if (opts.containsKey("totals")) {
                    String[] t = opts.get("totals").split(":");
                    paged.put(t[0], found.size());
                    paged.put(t[1], found.stream().mapToInt(r -> num(r.get(t[2]), 0)).sum());
                }
                out = paged;
            }
        } else if (op.equals("info")) {
            Map<String, Object> rec = field == null ? filter(coll, body, null).stream().findFirst().orElse(null)
                    : find(coll, field, keyValue(body, params, field, opts.containsKey("me") ? me : null));
            if (rec == null) return result(false, "500", "记录不存在", null);
            out = rec;
        } else if (op.equals("add") || op.equals("edit")) {
            String key = keyValue(body, params, field, opts.containsKey("me") ? me : null);
            Map<String, Object> rec = find(coll, field, key);
            if (rec == null) {
                if (op.equals("edit")) return result(false, "500", "记录不存在", null);
                rec = new LinkedHashMap<>();
                String id = newId();
                rec.put("id", id);
                rec.put(field, key == null ? id : key);
                coll.add(rec);
            }
            merge(rec, body, params, field);
            if (opts.containsKey("set")) rec.putAll(map(GSON.fromJson(opts.get("set"), Map.class)));
            if (opts.containsKey("excl") && !str(body.get(opts.get("excl"))).equals("0")) {
                for (Map<String, Object> r : coll) r.put(opts.get("excl"), r == rec ? 1L : 0L);
            }
            out = rec;
        } else if (op.equals("record")) {
            out = coll.isEmpty() ? null : coll.get(0);
        } else if (op.equals("delete")) {
            Object v = body.get(params[0]);
            if ((v == null || str(v).isEmpty()) && opts.containsKey("me")) v = me.get(field);
            List<String> keys = new ArrayList<>();
            for (Object o : v instanceof List ? (List<?>) v : Collections.singletonList(v)) {
                if (!str(o).trim().isEmpty()) keys.add(str(o));
            }
            if (!coll.removeIf(r -> keys.contains(str(r.get(field))))) return result(false, "500", "记录不存在", null);
        } else if (op.equals("count")) {
            List<Map<String, Object>> found = filter(coll, body, null);
            if (opts.containsKey("group")) {
                String[] g = opts.get("group").split(":");
                Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
                for (Map<String, Object> r : found) {
                    String v = str(r.get(g[0]));
                    if (v.isEmpty()) continue;
                    if (!groups.containsKey(v)) groups.put(v, obj(g[0], v, g[1], 0L));
                    groups.get(v).put(g[1], (Long) groups.get(v).get(g[1]) + 1);
                }
                out = new ArrayList<>(groups.values());
            } else {
                long n = 0;
                for (Map<String, Object> r : found) n += opts.containsKey("sum") ? num(r.get(opts.get("sum")), 0) : 1;
                out = String.valueOf(n);
            }
        }
        return result(true, "200", "成功", opts.containsKey("void") ? null : out);
    }

    /** A new record id. */
    static String newId() {
        return String.valueOf(++nextId);
    }

    /** The record of a collection whose field equals the value, else an error answer with the message. */
    static Map<String, Object> found(String coll, String field, Object value, String missing) {
        Map<String, Object> rec = find(collection(coll), field, str(value));
        if (rec == null) throw new Refused(missing);
        return rec;
    }

    /** The time now, as records carry it. */
    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Records matching the posted fields that some record has (blank values and unknown keys ignored). */
    static List<Map<String, Object>> filter(List<Map<String, Object>> coll, Map<String, Object> body, String by) {
        Map<String, String> want = new HashMap<>();
        String[] b = by == null ? null : by.split(":");
        for (Map.Entry<String, Object> e : body.entrySet()) {
            Object v = e.getValue();
            if (e.getKey().equals("pageCurrent") || e.getKey().equals("pageSize") || v == null
                    || v instanceof Map || v instanceof List || str(v).trim().isEmpty()) continue;
            if (b != null && e.getKey().equals(b[1])) {
                want.put(b[0], str(v));
                continue;
            }
            if (coll.stream().anyMatch(r -> r.containsKey(e.getKey()))) want.put(e.getKey(), str(v));
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : coll) {
            boolean ok = true;
            for (Map.Entry<String, String> w : want.entrySet()) ok &= w.getValue().equals(str(r.get(w.getKey())));
            if (ok) found.add(r);
        }
        return found;
    }

    /** Whether a record, or one nested in it, has field f containing text t. */
    private static boolean has(Object o, String f, String t) {
        if (o instanceof List) return ((List<?>) o).stream().anyMatch(e -> has(e, f, t));
        return o instanceof Map && (str(((Map<?, ?>) o).get(f)).contains(t)
                || ((Map<?, ?>) o).values().stream().anyMatch(v -> has(v, f, t)));
    }

    /** Whether a date (yyyy-MM-dd...) falls in the posted period (see period= in TABLE); month names the posted month. */
    static boolean inPeriod(String date, Map<String, Object> body, String month) {
        String today = LocalDate.now().toString(), scope = str(body.get("timeScope")), m = first(body, month);
        boolean one = scope.equals("Day") || scope.equals("Month") || !m.isEmpty();
        String from = scope.equals("Day") ? today : scope.equals("Month") ? today.substring(0, 7) : !m.isEmpty() ? m
                : first(body, "startDate");
        String to = one ? from : first(body, "endDate");
        String day = date.substring(0, Math.min(date.length(), to.length()));
        return date.compareTo(from) >= 0 && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    static Map<String, Object> find(List<Map<String, Object>> coll, String field, String value) {
        if (value == null) return null;
        for (Map<String, Object> r : coll) if (value.equals(str(r.get(field)))) return r;
        return null;
    }

    /** The posted key (first non-blank of params), else the signed-in user's field when given. */
    private static String keyValue(Map<String, Object> body, String[] params, String field, Map<String, Object> me) {
        String v = first(body, params);
        if (v.isEmpty() && me != null) v = str(me.get(field));
        return v.isEmpty() ? null : v;
    }

    /** Copies the posted fields into a record, leaving out paging, the SMS code, key aliases and blank keys. */
    private static void merge(Map<String, Object> rec, Map<String, Object> in, String[] params, String field) {
        for (Map.Entry<String, Object> e : in.entrySet()) {
            String k = e.getKey();
            boolean alias = false;
            for (String p : params) alias |= p.equals(k) && !p.equals(field);
            boolean blankKey = (k.equals(field) || k.equals("id")) && str(e.getValue()).trim().isEmpty();
            if (!alias && !blankKey && !k.equals("pageCurrent") && !k.equals("pageSize") && !k.equals("smsCode")) {
                rec.put(k, e.getValue());
            }
        }
    }

    static String first(Map<String, Object> body, String... keys) {
        for (String k : keys) {
            String v = str(body.get(k));
            if (!v.trim().isEmpty()) return v;
        }
        return "";
    }

    private static Map<String, Object> result(boolean success, String code, String message, Object d) {
        return obj("success", success, "code", code, "message", message, "data", d);
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, Object> body(String text) {
        if (text.trim().isEmpty()) return new LinkedHashMap<>();
        try {
            Object o = GSON.fromJson(text, Object.class);
            if (o instanceof Map) return map(o);
        } catch (RuntimeException ignored) {
            // not JSON: kept as text below
        }
        return obj("_body", text);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (o instanceof Map) m.putAll((Map<String, Object>) o);
        return m;
    }

    /** Text of a JSON value; whole numbers without ".0". */
    static String str(Object v) {
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    /** A JSON value as a number; blank is 0. */
    static double dbl(Object v) {
        return str(v).isEmpty() ? 0 : Double.parseDouble(str(v));
    }

    static int num(Object v, int dflt) {
        try {
            return v == null ? dflt : (int) Double.parseDouble(str(v));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Stores the multipart part named "file"; answers the logged body {file: stored name, fileName}. */
    private static Map<String, Object> filePart(byte[] raw, String ctype) throws IOException {
        String boundary = ctype.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(raw, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(raw, sep, start);
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            if (head.matches("(?is).*content-disposition:[^\r\n]*\\bname=\"file\".*")) {
                String name = head.matches("(?is).*filename=\"([^\"]*)\".*")
                        ? head.replaceFirst("(?is).*filename=\"([^\"]*)\".*", "$1") : "file";
                String stored = newId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
                UPLOADS.mkdirs();
                Files.write(new File(UPLOADS, stored).toPath(), Arrays.copyOfRange(raw, headEnd + 4, next - 2));
                return obj("file", stored, "fileName", name);
            }
            at = next;
        }
        return new LinkedHashMap<>();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }
}
