/*
 * Part of the backend stand-in (see Backend): the store tools' own operations (store, Home's notices, sales totals,
 * registration, staff, withdrawals, goods share codes, update check, outbound, vouchers, materials, topics, store help),
 * each computing its answer from the posted values and the collections.
 */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import static backend.Backend.collection;
import static backend.Backend.dbl;
import static backend.Backend.find;
import static backend.Backend.found;
import static backend.Backend.map;
import static backend.Backend.newId;
import static backend.Backend.now;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.str;
import static backend.OrderOps.money;

final class StoreOps {
    private StoreOps() {
    }

    static void register(Map<String, Backend.Op> ops) {
        ops.put("logoUpdate", (body, me) -> {
            collection("storeInfo").get(0).put("shopLogo", str(body.get("sourceURL")));
            return null;
        });
        ops.put("shopRegister", (body, me) -> {
            Map<String, Object> shop = find(collection("registers"), "id", str(body.get("id")));
            if (shop == null) collection("registers").add(shop = obj("id", newId()));
            Map<String, Object> invoice = map(body.get("invoice")), before = map(shop.get("invoice"));
            shop.putAll(body);
            // A posted invoice is stored as a record of its own, keeping the id it had.
            if (!invoice.isEmpty()) {
                invoice.put("id", before.containsKey("id") ? before.get("id") : newId());
                shop.put("invoice", invoice);
            }
            shop.put("status", 2L);
            Map<String, Object> user = find(collection("users"), "userName", str(body.get("userName")));
            if (user == null) collection("users").add(user = obj("id", newId(), "userName", body.get("userName"),
                    "phone", body.get("userName"), "roleCode", "003", "image", ""));
            user.putAll(obj("password", body.get("password"), "nickName", body.get("contacts"), "status", "2"));
            return null;
        });
        ops.put("staffSave", (body, me) -> {
            Map<String, Object> rec = map(body);
            rec.putAll(obj("id", newId(), "createTime", now()));
            collection("staff").add(rec);
            collection("users").add(obj("id", rec.get("id"), "userName", body.get("phone"), "phone", body.get("phone"),
                    "password", body.get("pwd"), "nickName", body.get("realName"), "roleCode", "004", "status", "1", "image", ""));
            return rec;
        });
        ops.put("staffReset", (body, me) -> {
            Map<String, Object> staff = found("staff", "id", body.get("id"), "记录不存在");
            String pwd = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
            staff.put("pwdPlain", pwd);
            Map<String, Object> user = find(collection("users"), "phone", str(staff.get("phone")));
            if (user != null) user.put("password", pwd);
            return obj("phone", staff.get("phone"), "pwdPlain", pwd);
        });
        // What the earnings allow to withdraw, less tax at the rule's rate, to the posted account or else the default one.
        ops.put("withdrawPreview", (body, me) -> {
            String id = str(body.get("id"));
            Map<String, Object> card = id.isEmpty() ? find(collection("bankCards"), "isDefault", "1")
                    : found("bankCards", "id", id, "记录不存在");
            double balance = dbl(collection("earnings").get(0).get("canApplyAmount"));
            double tax = Math.round(balance * dbl(collection("withdrawRule").get(0).get("taxRate")) * 100) / 100.0;
            return obj("balanceUsable", money(balance), "taxAmount", money(tax), "incomeAmount", money(balance - tax),
                    "remark", "", "bankCard", card);
        });
        // A withdrawal waits for review (status 0); its amount moves from withdrawable to applying, and it takes the
        // credited earning orders (status 1), which become withdrawn (status 2).
        ops.put("withdraw", (body, me) -> {
            Map<String, Object> rec = map(body), earnings = collection("earnings").get(0);
            rec.putAll(obj("id", "W" + newId(), "createTime", now(), "status", "0"));
            collection("withdraws").add(0, rec);
            for (Map<String, Object> o : collection("earningOrders")) {
                if (!"1".equals(str(o.get("status")))) continue;
                collection("withdrawOrders").add(obj("withdrawId", rec.get("id"), "orderCode", o.get("orderCode"),
                        "amount", o.get("amount")));
                o.put("status", "2");
            }
            double amount = dbl(body.get("balanceUsable"));
            earnings.put("canApplyAmount", money(dbl(earnings.get("canApplyAmount")) - amount));
            earnings.put("applyingAmount", money(dbl(earnings.get("applyingAmount")) + amount));
            return null;
        });
        // The totals of the paid orders that the sales list shows.
        ops.put("salesTotals", (body, me) -> {
            List<Map<String, Object>> paid = collection("salesOrders");
            return obj("orderAmount", money(paid.stream().mapToDouble(o -> dbl(o.get("paymentMoney"))).sum()),
                    "orderCount", String.valueOf(paid.size()));
        });
        ops.put("confirmNotice", (body, me) -> {
            collection("noticeConfirms").add(obj("userId", me.get("id"), "advId", body.get("advId")));
            return null;
        });
        // Home as stored, without the opening notices that the signed-in user confirmed.
        ops.put("home", (body, me) -> {
            Map<String, Object> home = new LinkedHashMap<>(collection("home").get(0));
            List<Object> open = new ArrayList<>((List<?>) home.get("openAdvertList"));
            open.removeIf(a -> !Backend.filter(collection("noticeConfirms"),
                    obj("userId", me.get("id"), "advId", map(a).get("id")), null).isEmpty());
            home.put("openAdvertList", open);
            return home;
        });
        // The goods as stored, with a QR code of what the store shares: the store, then the posted sku, goods, type and count.
        ops.put("shareInfo", (body, me) -> {
            Map<String, Object> out = new LinkedHashMap<>(found("goods", "skuId", body.get("skuId"), "商品不存在"));
            StringBuilder text = new StringBuilder("shopId=" + collection("storeInfo").get(0).get("id"));
            body.forEach((k, v) -> text.append('&').append(k).append('=').append(str(v)));
            out.put("shopQrcodeBase64", qrPng(text.toString()));
            return out;
        });
        ops.put("newestVersion", (body, me) -> {
            Map<String, Object> v = map(collection("version").get(0));
            if (!newer(str(v.get("appVersion")), str(body.get("appVersion")))) return null;
            v.put("isNeedUpdate", true);
            return v;
        });
        ops.put("outboundCreate", (body, me) -> {
            List<?> scanned = (List<?>) body.get("goodsTraceabilityList");
            Map<String, List<Object>> codes = new LinkedHashMap<>();
            for (Object o : scanned) {
                Map<String, Object> code = map(o);
                codes.computeIfAbsent(str(code.get("materialName")), k -> new ArrayList<>())
                        .add(code.get("traceabilityCode"));
            }
            List<Object> goods = new ArrayList<>();
            codes.forEach((name, list) -> goods.add(obj("materialName", name, "traceabilityCode", list)));
            Map<String, Object> member = map(find(collection("members"), "id", str(body.get("memberId"))));
            boolean owner = "003".equals(me.get("roleCode"));
            // The posted rule's gifts, as vouchers, once the codes of its goods reach its condition.
            Map<String, Object> rule = find(collection("rewardRules"), "id", str(body.get("rewardRuleId")));
            Map<String, Object> reward = null;
            List<String> gifts = new ArrayList<>(), redeemCodes = new ArrayList<>();
            if (rule != null) {
                List<String> skus = new ArrayList<>();
                for (Object o : (List<?>) rule.get("skuList")) skus.add(str(map(o).get("skuName")));
                if (scanned.stream().filter(o -> skus.contains(str(map(o).get("materialName")))).count()
                        >= num(rule.get("ruleCondition"), 0)) {
                    for (Object o : (List<?>) rule.get("giftList")) {
                        String name = str(map(o).get("name")), code = "GV" + newId();
                        gifts.add(name);
                        redeemCodes.add(code);
                        collection("giftVouchers").add(obj("id", newId(), "voucherName", name + "兑换券", "redeemCode", code,
                                "shopName", body.get("shopName"), "writeOffType", "1", "receiver", member.get("nickName"),
                                "phone", body.get("memberPhone"), "useStartTime", rule.get("actStartTime"), "useEndTime",
                                rule.get("actEndTime")));
                    }
                }
                reward = obj("rewardName", body.get("rewardName"), "actStartTime", rule.get("actStartTime"), "actEndTime",
                        rule.get("actEndTime"), "rewardRuleType", rule.get("rewardRuleType"), "receive", gifts.isEmpty() ? "0" : "1",
                        "name", String.join(",", gifts), "redeemCode", String.join(",", redeemCodes));
            }
            collection("outbounds").add(obj("id", newId(), "createTime", now(), "operatorName", me.get("nickName"),
                    "operatorId", owner ? body.get("shopId") : me.get("id"), "operatorType", me.get("roleCode"),
                    "memberPhone", body.get("memberPhone"), "memberName", member.get("nickName"),
                    "goodsTraceabilityList", goods, "count", scanned.size(), "receiveVO", reward));
            return gifts.isEmpty() ? null : obj("messageType", "1", "message", "出库成功，会员获得礼品券：" + String.join("、", gifts));
        });
        ops.put("giftWriteOff", (body, me) -> {
            Map<String, Object> voucher = found("giftVouchers", "redeemCode", body.get("code"), "记录不存在");
            if (!str(voucher.get("verifyDate")).isEmpty()) throw new Backend.Refused("该礼品券已核销");
            voucher.putAll(obj("verifyDate", now(), "verifyName", me.get("nickName")));
            return voucher;
        });
        // A download or share adds to the material's count that its row shows.
        ops.put("materialCount", (body, me) -> {
            Map<String, Object> material = found("materials", "id", body.get("id"), "素材不存在");
            material.put("downloadTimes", num(material.get("downloadTimes"), 0) + 1L);
            return null;
        });
        ops.put("topicJoin", (body, me) -> {
            Map<String, Object> topic = found("topics", "assistId", body.get("assistId"), "记录不存在");
            Map<String, Object> store = collection("storeInfo").get(0);
            topic.putAll(obj("signUpFlag", "1", "displayUrl", body.get("displayUrl")));
            Map<String, Object> mine = obj("assistId", topic.get("assistId"), "shopName", store.get("shopName"));
            Map<String, Object> signUp =
                    Backend.filter(collection("topicSignUps"), mine, null).stream().findFirst().orElse(null);
            if (signUp == null) {
                collection("topicSignUps").add(signUp = mine);
                mine.putAll(obj("id", newId(), "boostNum", "0", "areaName1", store.get("areaName1"), "areaName2",
                        store.get("areaName2"), "areaName3", store.get("areaName3"), "address", store.get("address")));
            }
            signUp.put("displayUrl", body.get("displayUrl"));
            return null;
        });
        ops.put("babyHeight", (body, me) -> {
            double height = Double.parseDouble(str(body.get("height")));
            long months = ChronoUnit.MONTHS.between(LocalDate.parse(str(body.get("birthDate"))), LocalDate.now());
            Map<String, Object> ref = null;
            for (Map<String, Object> r : collection("babyHeights")) if (num(r.get("month"), 0) <= months) ref = r;
            double average = Double.parseDouble(str(ref.get("1".equals(str(body.get("sex"))) ? "boy" : "girl")));
            String message = height > average * 1.05 ? "宝宝身高高于同龄平均水平" : height < average * 0.95
                    ? "宝宝身高低于同龄平均水平" : "宝宝身高处于同龄正常范围";
            return obj("message", message, "data", body.get("height"));
        });
        ops.put("storeHelpSubmit", (body, me) -> {
            List<String> chosen = new ArrayList<>();
            for (Object o : (List<?>) body.get("detailsList")) chosen.add(str(map(o).get("id")));
            int score = 0;
            for (Map<String, Object> q : collection("storeHelp")) {
                for (Object o : (List<?>) q.get("detailsList")) {
                    if (chosen.contains(str(map(o).get("id")))) score += num(map(o).get("fraction"), 0);
                }
            }
            String n = String.valueOf(score);
            for (Map<String, Object> a : collection("storeHelpAdvice")) {
                if (num(a.get("min"), 0) <= score && score <= num(a.get("max"), 0)) {
                    return obj("code", n, "message", a.get("message"), "data", n);
                }
            }
            throw new Backend.Refused("无评估结果");
        });
    }

    /** A QR code of the text, as a PNG in Base64. */
    private static String qrPng(String text) {
        try {
            BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int x = 0; x < bits.getWidth(); x++) {
                for (int y = 0; y < bits.getHeight(); y++) image.setRGB(x, y, bits.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether version a (dotted numbers) is newer than b. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
            if (d != 0) return d > 0;
        }
        return false;
    }
}
