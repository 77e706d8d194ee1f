/*
 * Part of the backend stand-in (see Backend): the order flow's own operations (cart, checkout preview,
 * orders, payment, coupons, after-sales, Home's figures), each computing its answer from the posted values and the
 * collections.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static backend.Backend.collection;
import static backend.Backend.dbl;
import static backend.Backend.find;
import static backend.Backend.first;
import static backend.Backend.found;
import static backend.Backend.map;
import static backend.Backend.newId;
import static backend.Backend.now;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.str;

final class OrderOps {
    private static final Map<String, Object> STATUS_NAMES = obj("10", "已关闭", "20", "待支付", "21", "待上传", "22", "待确认",
            "30", "待发货", "40", "待收货", "100", "已完成");

    private OrderOps() {
    }

    static void register(Map<String, Backend.Op> ops) {
        // Each posted line joins the cart line of the same goods, else makes a line from the goods record.
        ops.put("cartAdd", (body, me) -> {
            for (Map<String, Object> in : list(body.get("itemList"))) {
                Map<String, Object> g = goods(in.get("d2bGoodsId"));
                int n = num(in.get("buyCount"), 0);
                Map<String, Object> line = find(collection("cartItems"), "d2bGoodsId", str(g.get("goodsId")));
                if (line != null) {
                    line.put("buyCount", (long) (num(line.get("buyCount"), 0) + n));
                } else {
                    collection("cartItems").add(obj("id", newId(), "skuId", g.get("skuId"), "d2bGoodsId", g.get("goodsId"),
                            "goodsName", g.get("goodsName"), "frontCoverImage", g.get("frontCoverImage"), "attrNames", g.get("attrNames"),
                            "wrSpecQuantity", g.get("quantity"), "termOfValidity", sku(g).get("termOfValidity"),
                            "price", g.get("priceRetail"), "buyCount", (long) n, "buyCountLower", g.get("buyCountLower"),
                            "buyCountLimit", g.get("buyCountLimit"), "buyCountStep", g.get("buyCountStep")));
                }
            }
            return null;
        });
        ops.put("preview", (body, me) -> preview(body));
        // An unpaid order of the previewed lines, address and totals; its cart lines leave the cart, its coupon is used.
        ops.put("createOrder", (body, me) -> {
            Map<String, Object> p = preview(body);
            Map<String, Object> a = map(p.get("address"));
            if (a.isEmpty()) throw new Backend.Refused("请选择收货地址");
            String now = now();
            Map<String, Object> o = obj("orderCode", newCode("D2B", "appOrders", "orderCode"), "orderType", "1", "status", "20",
                    "createTime", now, "createdTime", now, "d2bOrderAutoCancelCommission", 30, "orderAutoCancel", 30,
                    "paymentType", "", "paymentTypeName", "", "paymentMoney", p.get("finalTotal"), "receiver", a.get("contact"),
                    "phone", a.get("phone"), "areaNames", a.get("areaNames"), "address", a.get("address"),
                    "goodsTotal", p.get("subTotal"), "transFee", p.get("transFee"), "discountTotal", p.get("discountTotal"),
                    "orderTotal", p.get("orderTotal"), "finalTotal", p.get("finalTotal"), "expressCode", body.get("expressCode"),
                    "message", body.get("message"), "detailList", p.get("goodsList"), "paymentList", collection("paymentTypes"));
            collection("appOrders").add(0, o);
            for (Map<String, Object> l : list(p.get("goodsList"))) {
                collection("cartItems").removeIf(c -> str(c.get("id")).equals(str(l.get("shoppingCartId"))));
            }
            for (Map<String, Object> c : list(p.get("couponList"))) {
                Map<String, Object> used = find(collection("couponsUsable"), "ownId", str(c.get("ownId")));
                collection("couponsUsable").remove(used);
                used.put("isUse", "1");
                collection("couponsUsed").add(0, used);
            }
            return o;
        });
        // An offered pay type; an offline transfer (1) is recorded and then waits for its voucher; Alipay (5) and
        // WeChat Pay (6) get the order's pay string (unsigned: nothing here can take a payment).
        ops.put("payment", (body, me) -> {
            Map<String, Object> o = order(body.get("orderCode"));
            Map<String, Object> type = find(list(o.get("paymentList")), "id", str(body.get("paymentType")));
            if (type == null) throw new Backend.Refused("支付方式不可用");
            if (str(type.get("id")).equals("1")) {
                o.put("paymentType", "1");
                o.put("paymentTypeName", type.get("paymentName"));
                o.put("status", "21");
            }
            if (str(type.get("id")).equals("5")) {
                return obj("paymentInfo", obj("out_trade_no", o.get("orderCode"), "total_amount", o.get("finalTotal"),
                        "subject", list(o.get("detailList")).get(0).get("goodsName")));
            }
            if (str(type.get("id")).equals("6")) {
                return obj("paymentInfo", obj("appid", "YOUR_WX_APP_ID", "prepayid", o.get("orderCode"), "package", "Sign=WXPay",
                        "noncestr", UUID.randomUUID().toString().replace("-", ""),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
            }
            return o;
        });
        // The offline payment's voucher: payer, note (payRemark, as the order screens read it) and pictures.
        ops.put("voucher", (body, me) -> {
            order(body.get("orderCode")).putAll(obj("payer", body.get("payer"), "payRemark", body.get("remark"),
                    "proof", body.get("proof"), "status", "22"));
            return null;
        });
        ops.put("claimCoupon", (body, me) -> {
            Map<String, Object> c = find(collection("couponsToReceive"), "couponId", str(body.get("id")));
            if (c == null) throw new Backend.Refused("优惠券已领完");
            collection("couponsToReceive").remove(c);
            c.put("ownId", newId());
            collection("couponsUsable").add(c);
            return null;
        });
        // The order's lines, each refundable for its bought count less what the order's open requests took.
        ops.put("afterGoods", (body, me) -> {
            Map<String, Object> o = order(body.get("orderSn"));
            List<Map<String, Object>> goods = new ArrayList<>();
            int all = 0;
            for (Map<String, Object> l : list(o.get("detailList"))) {
                int n = num(l.get("buyCount"), 0);
                for (Map<String, Object> r : collection("appAfterOrders")) {
                    if (!str(r.get("orderSn")).equals(str(o.get("orderCode"))) || str(r.get("reStatu")).equals("CLOSE")) continue;
                    for (Map<String, Object> g : list(r.get("refundGoodsList"))) {
                        Object id = map(g.get("originalOrderDetail")).get("goodsId");
                        if (str(id).equals(str(l.get("goodsId")))) n -= num(g.get("refundNum"), 0);
                    }
                }
                all += n;
                goods.add(obj("goodsId", l.get("goodsId"), "goodsImages", l.get("goodsImages"), "goodsName", l.get("goodsName"),
                        "attrNames", l.get("attrNames"), "paymentAmount", l.get("price"), "refundNum", 0, "canRefundNum", n));
            }
            return obj("orderSn", o.get("orderCode"), "orderStatus", o.get("status"), "canRefundNum", all, "refundAmount", money(0),
                    "refundNum", 0, "goodsList", goods);
        });
        ops.put("refundAmount", (body, me) -> money(refundAmount(refundGoods(body))));
        ops.put("afterSale", (body, me) -> {
            List<Map<String, Object>> goods = refundGoods(body);
            int n = 0;
            for (Map<String, Object> g : goods) n += num(g.get("refundNum"), 0);
            List<Map<String, Object>> pictures = new ArrayList<>();
            for (Object url : body.get("attachments") instanceof List ? (List<?>) body.get("attachments") : Collections.emptyList()) {
                pictures.add(obj("fileUrl", url));
            }
            String reType = str(body.get("reType"));
            Map<String, Object> request = obj("refundOrderSn", newCode("R", "appAfterOrders", "refundOrderSn"),
                    "orderSn", body.get("orderSn"), "orderStatusName", STATUS_NAMES.get(str(order(body.get("orderSn")).get("status"))),
                    "reType", reType, "reTypeName", reType.equals("2") ? "退款退货" : "仅退款", "applicantRemarks", body.get("reReason"),
                    "receptionRemarks", body.get("reNote"), "refundAmount", money(refundAmount(goods)),
                    "refundNum", String.valueOf(n), "applyTime", now(), "reStatu", "WAIT_AUDIT", "reStatuName", "待审核",
                    "isShowUploadLogistics", false, "attachments", pictures, "refundGoodsList", goods);
            // Goods sent back go to the one return warehouse.
            if (reType.equals("2")) request.putAll(collection("returnWarehouse").get(0));
            collection("appAfterOrders").add(0, request);
            return null;
        });
        // The parcel heads the request's logistics and can be tracked (no trace yet).
        ops.put("returnParcel", (body, me) -> {
            Map<String, Object> r = found("appAfterOrders", "refundOrderSn", body.get("refundOrderSn"), "记录不存在");
            List<Map<String, Object>> parcels = list(r.get("logisticsList"));
            parcels.add(0, obj("logisticsCompanyName", body.get("logisticsCompanyName"), "trackingCode", body.get("trackingCode")));
            r.put("logisticsList", parcels);
            collection("logistics").add(obj("orderCode", r.get("refundOrderSn"), "orderCodeType", "1",
                    "trackingSn", body.get("trackingCode"), "logisticsCompanyName", body.get("logisticsCompanyName"),
                    "traceList", new ArrayList<>()));
            return null;
        });
        // Home's figures: purchases and members of all time, today and this month, as their lists keep them (the
        // store's orders by createTime, the members by createTime); earnings from the earnings record.
        ops.put("storeSales", (body, me) -> {
            Map<String, Object> e = collection("earnings").get(0);
            Map<String, Object> out = obj("allIncome", money(dbl(e.get("canApplyAmount")) + dbl(e.get("unIncomeAmount"))
                    + dbl(e.get("applyingAmount")) + dbl(e.get("remitAmount"))), "monthIncome", e.get("monthIncome"),
                    "canWithdrawAmount", e.get("canApplyAmount"));
            for (String[] p : new String[][] {{"All", "stockGoodsAmount", "memberCount"}, {"Day", "dayStockGoodsAmount",
                    "dayMemberCount"}, {"Month", "monthStockGoodsAmount", "monthMemberCount"}}) {
                Map<String, Object> scope = obj("timeScope", p[0]);
                out.put(p[1], money(collection("appOrders").stream().filter(o -> Backend.inPeriod(str(o.get("createTime")), scope, ""))
                        .mapToDouble(o -> dbl(o.get("finalTotal"))).sum()));
                out.put(p[2], String.valueOf(collection("members").stream()
                        .filter(m -> Backend.inPeriod(str(m.get("createTime")), scope, "")).count()));
            }
            return out;
        });
    }

    /**
     * Lines, totals and address of the posted goodsList, addressId (else the default) and expressCode, less the usable
     * coupon that takes the most off a goods total reaching its orderMoneyMin (type 2 takes its rate, in tenths, off).
     */
    private static Map<String, Object> preview(Map<String, Object> body) {
        List<Map<String, Object>> lines = new ArrayList<>();
        double sub = 0;
        for (Map<String, Object> in : list(body.get("goodsList"))) {
            Map<String, Object> g = goods(in.get("goodsId"));
            int n = num(in.get("buyCount"), 0);
            sub += n * dbl(g.get("priceRetail"));
            lines.add(obj("goodsId", g.get("goodsId"), "skuId", g.get("skuId"), "shoppingCartId", in.get("shoppingCartId"),
                    "goodsName", g.get("goodsName"), "goodsImages", first(g, "goodsImages", "frontCoverImage"),
                    "goodsType", g.get("goodsType"), "attrNames", g.get("attrNames"), "quantity", g.get("quantity"), "unit", "件装",
                    "termOfValidity", sku(g).get("termOfValidity"), "price", g.get("priceRetail"),
                    "priceOriginal", g.get("priceRetail"), "buyCount", String.valueOf(n)));
        }
        List<Map<String, Object>> addresses = collection("addresses");
        Map<String, Object> address = find(addresses, "id", first(body, "addressId"));
        Map<String, Object> express = find(collection("expresses"), "expressCode", first(body, "expressCode"));
        Map<String, Object> coupon = null;
        double fee = express == null ? 0 : dbl(express.get("transFee")), off = 0;
        for (Map<String, Object> c : collection("couponsUsable")) {
            double d = str(c.get("couponType")).equals("2") ? Math.round(sub * (10 - dbl(c.get("discountMoney"))) * 10) / 100.0
                    : dbl(c.get("discountMoney"));
            if (sub >= dbl(c.get("orderMoneyMin")) && d > off) {
                coupon = c;
                off = d;
            }
        }
        return obj("address", address != null ? address : find(addresses, "isDefault", "1"), "canSelectExpress", "1",
                "expressList", collection("expresses"), "goodsList", lines, "couponList", coupon == null ? new ArrayList<>()
                        : Collections.singletonList(obj("actRule", coupon.get("couponName"), "couponType", coupon.get("couponType"),
                        "orderMoneyMin", coupon.get("orderMoneyMin"), "discountMoney", coupon.get("discountMoney"),
                        "discount", money(off), "ownId", coupon.get("ownId"))),
                "subTotal", money(sub), "orderTotal", money(sub), "transFee", money(fee), "discountCoupon", money(off),
                "discountLivestream", "0", "discountTotal", money(off), "finalTotal", money(sub + fee - off), "errorMsg", "");
    }

    /** The posted goodsList's lines with a count, as after-sales goods holding the order's line. */
    private static List<Map<String, Object>> refundGoods(Map<String, Object> body) {
        Map<String, Object> o = order(body.get("orderSn"));
        List<Map<String, Object>> goods = new ArrayList<>();
        for (Map<String, Object> in : list(body.get("goodsList"))) {
            Map<String, Object> line = find(list(o.get("detailList")), "goodsId", str(in.get("goodsId")));
            if (line == null) throw new Backend.Refused("订单无此商品");
            if (num(in.get("reNum"), 0) > 0) {
                goods.add(obj("refundNum", str(in.get("reNum")), "goodsName", line.get("goodsName"), "originalOrderDetail", line));
            }
        }
        return goods;
    }

    private static double refundAmount(List<Map<String, Object>> goods) {
        double sum = 0;
        for (Map<String, Object> g : goods) sum += num(g.get("refundNum"), 0) * dbl(map(g.get("originalOrderDetail")).get("price"));
        return sum;
    }

    private static Map<String, Object> order(Object code) {
        return found("appOrders", "orderCode", code, "订单不存在");
    }

    private static Map<String, Object> goods(Object id) {
        return found("goods", "goodsId", id, "商品不存在");
    }

    /** The goods record's own sku entry (validity term), else the record. */
    private static Map<String, Object> sku(Map<String, Object> g) {
        for (Map<String, Object> attr : list(g.get("attrList"))) {
            Map<String, Object> s = find(list(attr.get("skuList")), "skuId", str(g.get("skuId")));
            if (s != null) return s;
        }
        return g;
    }

    /** A new number after the prefix that no record of the collection has in that field. */
    private static String newCode(String prefix, String coll, String field) {
        String code;
        do code = prefix + newId(); while (find(collection(coll), field, code) != null);
        return code;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
