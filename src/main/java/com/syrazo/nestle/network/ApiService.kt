/*
 * Declares the Retrofit interface through which the app calls its backend, one method per
 * endpoint, each sending a POST to a relative path that is resolved against the base URL of
 * whatever Retrofit instance builds the implementation. Most methods take the request as a single
 * String body that the caller has already built as JSON text, and their Content-Type and Accept
 * headers both declare JSON. uploadFile is the one multipart call: it sends one MultipartBody.Part
 * instead of a string. Every method returns an RxJava 1 Observable of JSONResult<T>, so the
 * Retrofit instance must have an Rx call adapter registered, and the call is made only when the
 * Observable is subscribed. T is Void where only the status wrapper matters, String where the
 * server returns a bare value, and an entity or a List of entities otherwise.
 */
package com.syrazo.nestle.network

import com.syrazo.nestle.entity.AccountInfoEntity
import com.syrazo.nestle.entity.AccountListEntity
import com.syrazo.nestle.entity.AddressListEntity
import com.syrazo.nestle.entity.AfterInfoEntity
import com.syrazo.nestle.entity.AfterListEntity
import com.syrazo.nestle.entity.AfterPreOrderEntity
import com.syrazo.nestle.entity.AppAfterInfoEntity
import com.syrazo.nestle.entity.AppAfterListEntity
import com.syrazo.nestle.entity.AppOrderInfoEntity
import com.syrazo.nestle.entity.AreaAllEntity
import com.syrazo.nestle.entity.AreaEntity
import com.syrazo.nestle.entity.ArticleEntity
import com.syrazo.nestle.entity.ArticleMaterialEntity
import com.syrazo.nestle.entity.ArticleMsgEntity
import com.syrazo.nestle.entity.CouponListEntity
import com.syrazo.nestle.entity.CreateOrderEntity
import com.syrazo.nestle.entity.EarningsInfoEntity
import com.syrazo.nestle.entity.EmployeeInfoEntity
import com.syrazo.nestle.entity.EmployeeListEntity
import com.syrazo.nestle.entity.GiftWriteEntity
import com.syrazo.nestle.entity.GiftWriteInfoEntity
import com.syrazo.nestle.entity.GoodsCategoryEntity
import com.syrazo.nestle.entity.GoodsCommentListEntity
import com.syrazo.nestle.entity.GoodsCouponActiveEntity
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.entity.GoodsLabelEntity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.entity.InvoiceInfoEntity
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.entity.LogisticsCompanyEntity
import com.syrazo.nestle.entity.LogisticsEntity
import com.syrazo.nestle.entity.MaterialCategoryEntity
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.MaterialQRCodeEntity
import com.syrazo.nestle.entity.OCREntity
import com.syrazo.nestle.entity.OrderInfoEntity
import com.syrazo.nestle.entity.OrderListEntity
import com.syrazo.nestle.entity.OrderPreviewEntity
import com.syrazo.nestle.entity.OrderStatusCountEntity
import com.syrazo.nestle.entity.OutBoundAddEntity
import com.syrazo.nestle.entity.OutBoundExistEntity
import com.syrazo.nestle.entity.OutBoundRuleEntity
import com.syrazo.nestle.entity.OutboundHistoryEntity
import com.syrazo.nestle.entity.OutboundInfoEntity
import com.syrazo.nestle.entity.OutboundStaffEntity
import com.syrazo.nestle.entity.OutboundUserEntity
import com.syrazo.nestle.entity.PayInfoEntity
import com.syrazo.nestle.entity.PayPreviewEntity
import com.syrazo.nestle.entity.PayStatusEntity
import com.syrazo.nestle.entity.PurchaseOrderEntity
import com.syrazo.nestle.entity.RegisterInfoEntity
import com.syrazo.nestle.entity.RuleInfoEntity
import com.syrazo.nestle.entity.SalesInfoEntity
import com.syrazo.nestle.entity.SalesOrderEntity
import com.syrazo.nestle.entity.ShopCarListEntity
import com.syrazo.nestle.entity.ShopWriteHistoryEntity
import com.syrazo.nestle.entity.StaffInfoEntity
import com.syrazo.nestle.entity.StaffListEntity
import com.syrazo.nestle.entity.StaffResetEntity
import com.syrazo.nestle.entity.StaffSalesEntity
import com.syrazo.nestle.entity.StoreHelpEntity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.entity.StoreSalesEntity
import com.syrazo.nestle.entity.SystemConfigEntity
import com.syrazo.nestle.entity.TopicInfoEntity
import com.syrazo.nestle.entity.TopicListEntity
import com.syrazo.nestle.entity.TopicRankEntity
import com.syrazo.nestle.entity.TopicStoreInfoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.entity.WithdrawHistoryEntity
import com.syrazo.nestle.entity.WithdrawOrderEntity
import com.syrazo.nestle.entity.WithdrawOrderInfoEntity
import com.syrazo.nestle.entity.WithdrawPreviewEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.entity.old.OldAfterOrderListEntity
import com.syrazo.nestle.entity.old.OldEarningsInfoEntity
import com.syrazo.nestle.entity.old.OldMoneyHistoryEntity
import com.syrazo.nestle.entity.old.OldMoneyOrderEntity
import com.syrazo.nestle.entity.old.OldOrderDetailEntity
import com.syrazo.nestle.entity.old.OldOrderListEntity

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import rx.Observable

/**
 * Stops Kotlin from writing wildcard types such as List<? extends T> into the Java signatures of
 * these methods. Retrofit reads those signatures by reflection to choose a converter, so the exact
 * types matter for the nested generic returns like JSONResult<List<AreaEntity>>. Because the
 * annotation is on the interface it covers every method, and the copies on single methods have the
 * same effect.
 */
@JvmSuppressWildcards
interface ApiService {

    /**
     * 上传文件接口
     */
    @Multipart
    @POST("nestle-system3rd/file/fileUpload")
    fun uploadFile(@Part part: MultipartBody.Part): Observable<JSONResult<UploadEntity>>

    /**
     * 用户相关	登录接口
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/account/loginShop")
    fun login(@Body body: String): Observable<JSONResult<LoginEntity>>

    /**
     * 用户相关	退出登录接口
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/account/logout")
    fun logout(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 门店相关	门店信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/shop/info")
    fun storeInfo(@Body body: String): Observable<JSONResult<StoreInfoEntity>>

    /**
     * 账户管理接口	账户详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/account/bank_card_info")
    fun accountInfo(@Body body: String): Observable<JSONResult<AccountInfoEntity>>

    /**
     * 其他	门店logo更新
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/shop/logo_update")
    fun updateLogo(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 员工相关	门店员工列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/employee/page_list")
    fun staffList(@Body body: String): Observable<JSONResult<StaffListEntity>>

    /**
     * 员工相关	员工详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/employee/info")
    fun staffInfo(@Body body: String): Observable<JSONResult<StaffInfoEntity>>

    /**
     * 员工相关	新增/编辑员工
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/employee/save")
    fun staffEdit(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 员工相关	员工重置密码
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/employee/reset_pwd")
    fun staffReset(@Body body: String): Observable<JSONResult<StaffResetEntity>>

    /**
     * 员工相关	门店员工销售统计
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/employee/sale_statistics")
    fun staffSales(@Body body: String): Observable<JSONResult<List<StaffSalesEntity>>>

    /**
     * 门店相关	门店销售详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/shop/data_statistics")
    fun storeSales(@Body body: String): Observable<JSONResult<StoreSalesEntity>>

    /**
     * 会员相关	会员列表接口
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/member/page_list")
    fun employeeList(@Body body: String): Observable<JSONResult<EmployeeListEntity>>

    /**
     * 会员相关	会员详情接口
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/member/info")
    fun employeeInfo(@Body body: String): Observable<JSONResult<EmployeeInfoEntity>>

    /**
     * 发票相关	新增/更新发票信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/shop/invoice/create")
    fun invoiceAdd(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 发票相关	发票详情信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/shop/invoice/getShopInvoice")
    fun invoiceInfo(@Body body: String): Observable<JSONResult<InvoiceInfoEntity>>

    /**
     * 地址相关	新增/编辑地址
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/shopAddress/edit")
    fun addressAdd(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 地址相关	设为默认地址
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/shopAddress/setDefault")
    fun addressDefault(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 地址相关	删除地址
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/shopAddress/delete")
    fun addressDel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 地址相关	地址详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/shopAddress/getInfo")
    fun addressInfo(@Body body: String): Observable<JSONResult<AddressListEntity.Item>>

    /**
     * 地址相关	地址列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/shopAddress/page")
    fun addressList(@Body body: String): Observable<JSONResult<AddressListEntity>>

    /**
     * 售后订单接口	售后订单列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/order/memberOrderRefund/appPageList")
    fun afterList(@Body body: String): Observable<JSONResult<AfterListEntity>>

    /**
     * 售后订单接口	申请售后订单详情查询
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/order/memberOrderRefund/info")
    fun afterInfo(@Body body: String): Observable<JSONResult<AfterInfoEntity>>

    /**
     * 新订单接口	新订单物流信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/memberOrder/logistics_trace_info")
    fun logistics(@Body body: String): Observable<JSONResult<LogisticsEntity>>

    /**
     * 新订单接口	可申请售后订单列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/order/memberOrderRefund/aftersalerelist")
    fun appAfterPreOrder(@Body body: String): Observable<JSONResult<AfterPreOrderEntity>>

    /**
     * 新订单接口	售后金额试算
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/order/memberOrderRefund/aftersalererefund")
    fun appAfterCalc(@Body body: String): Observable<JSONResult<String>>

    /**
     * 新订单接口	申请售后
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/order/memberOrderRefund/createMaker")
    fun appAfterCreate(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 订单接口	订单列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/memberOrder/orderPage")
    fun orderList(@Body body: String): Observable<JSONResult<OrderListEntity>>

    /**
     * 订单接口	订单详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/memberOrder/orderInfo")
    fun orderInfo(@Body body: String): Observable<JSONResult<OrderInfoEntity>>

    /**
     * 新订单接口	上传线下打款凭证
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/d2b/order/d2bOrder/uploadVoucher")
    fun offlineInfoUpload(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 系统相关	版本信息接口
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/misc/appVersion/newest/detail")
    fun checkVersion(@Body body: String): Observable<JSONResult<VersionEntity>>

    /**
     * 系统相关	版本埋点
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/misc/appVersion/app_version_statistics")
    fun statistics(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 系统相关	注册门店
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/shop/register")
    @JvmSuppressWildcards
    fun register(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 系统相关	邀请码校验
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/shop/invite_code_check")
    fun checkRegisterCode(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 系统相关	短信验证码校验
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/shop/checkSmsCode")
    @JvmSuppressWildcards
    fun checkAuthCode(@Body body: String): Observable<JSONResult<RegisterInfoEntity>>

    /**
     * 系统相关	发送短信验证码
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/account/sendSmsCode")
    @JvmSuppressWildcards
    fun sendSms(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 系统相关	注册信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/shop/register_info")
    @JvmSuppressWildcards
    fun registerInfo(@Body body: String): Observable<JSONResult<RegisterInfoEntity>>


    /**
     * 系统相关	地址信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/area/getAreaByPCode")
    fun area(@Body body: String): Observable<JSONResult<List<AreaEntity>>>


    /**
     * 系统相关	重置密码
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/account/phoneSmsResetPwdForApp")
    @JvmSuppressWildcards
    fun resetPwd(@Body body: String): Observable<JSONResult<Void>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("")
    fun test(@Body body: String): Observable<JSONResult<Void>>


    /**
     * 门店相关	出库码是否已存在
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/shop/scanCode/outbound/isExistCode")
    fun outboundCodeExist(@Body body: String): Observable<JSONResult<OutBoundExistEntity>>


    /**
     * 门店相关	查询门店员工列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/shop/scanCode/outbound/getShopEmployeeList")
    fun outboundStaff(@Body body: String): Observable<JSONResult<List<OutboundStaffEntity>>>


    /**
     * 门店相关	获取会员信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/shop/scanCode/outbound/getMemberDetails")
    fun outboundUser(@Body body: String): Observable<JSONResult<OutboundUserEntity>>

    /**
     * 会员相关	会员信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/user/member/getInfo")
    fun memberInfo(@Body body: String): Observable<JSONResult<OutboundUserEntity>>


    /**
     * 门店相关	获取扫码出库记录
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/shop/scanCode/outbound/appPage")
    fun outboundHistory(@Body body: String): Observable<JSONResult<OutboundHistoryEntity>>


    /**
     * 门店相关	获取门店扫码奖励规则
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/scan/code/reward/getShopScanCodeReward")
    fun outBoundRule(@Body body: String): Observable<JSONResult<OutBoundRuleEntity>>

    /**
     * 门店相关	奖励规则详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/scan/code/reward/getRewardRuleDetail")
    fun ruleInfo(@Body body: String): Observable<JSONResult<RuleInfoEntity>>


    /**
     * 门店相关	添加门店出库记录
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/shop/scanCode/outbound/create")
    fun outboundAdd(@Body body: String): Observable<JSONResult<OutBoundAddEntity>>

    /**
     * 门店相关	扫码出库记录详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/shop/scanCode/outbound/appDetail")
    fun outboundInfo(@Body body: String): Observable<JSONResult<OutboundInfoEntity>>

    /**
     * 门店相关	门店退出平台
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/shop/leave_from_platform")
    @JvmSuppressWildcards
    fun logoff(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 商城接口	广告位
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/advert/appletAppMallAdvList")
    fun goodsAdv(@Body body: String): Observable<JSONResult<List<HomeEntity.BannerAdvert>>>

    /**
     * 商城接口	商品分类
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-goods/d2b/mall/getAppCategoryList")
    fun goodsCategory(@Body body: String): Observable<JSONResult<List<GoodsCategoryEntity>>>

    /**
     * 商城接口	商品列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-goods/d2b/mall/skuSearch")
    fun goodsList(@Body body: String): Observable<JSONResult<GoodsListEntity>>

    /**
     * 商城接口	商品标签
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-goods/retailGoods/getSpuLabelList")
    fun goodsLabel(@Body body: String): Observable<JSONResult<GoodsLabelEntity>>

    /**
     * 商城接口	商品详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-goods/d2b/mall/goodsDetail")
    fun goodsInfo(@Body body: String): Observable<JSONResult<GoodsInfoEntity>>

    /**
     * 商城接口	商品评论
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-goods/reviews/pageForGoodsDetail")
    fun goodsCommentList(@Body body: String): Observable<JSONResult<GoodsCommentListEntity>>

    /**
     * 商城接口	领取优惠券
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/act/mall/receiveD2bCoupon")
    fun getCoupon(@Body body: String): Observable<JSONResult<Void>>
    /**
     * 商城接口	商品可领取的优惠券
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/memberApplet/getAppCouponPackageForGoodsDetail")
    fun goodsCouponActive(@Body body: String): Observable<JSONResult<GoodsCouponActiveEntity>>

    /**
     * 商城接口	待领取优惠券列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/act/mall/shopWaitReceiveCouponList")
    fun couponGet(@Body body: String): Observable<JSONResult<List<CouponListEntity.Item>>>

    /**
     * 商城接口	已使用优惠券列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/act/mall/appShopOwnUsedCouponPage")
    fun couponUsed(@Body body: String): Observable<JSONResult<CouponListEntity>>

    /**
     * 商城接口	可使用优惠券列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/act/mall/appShopOwnCanUseCouponPage")
    fun couponUse(@Body body: String): Observable<JSONResult<CouponListEntity>>

    /**
     * 商城接口	购物车列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-goods/d2b/mall/d2bShoppingCart/cartList")
    fun shopCarList(@Body body: String): Observable<JSONResult<ShopCarListEntity>>

    /**
     * 商城接口	商品数量变更
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-goods/d2b/mall/d2bShoppingCart/modifyShoppingCart")
    fun shopCarUpdate(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 商城接口	添加购物车
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-goods/d2b/mall/d2bShoppingCart/addShoppingCart")
    fun shopCarAdd(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 商城接口	购物车删除
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-goods/d2b/mall/d2bShoppingCart/deleteShoppingCart")
    fun shopCarDel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 商城接口	购物车统计
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-goods/d2b/mall/d2bShoppingCart/getCartCount")
    fun shopCarCount(@Body body: String): Observable<JSONResult<String>>

    /**
     * 商城接口	订单预览
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-goods/d2b/mall/preview")
    fun orderPreview(@Body body: String): Observable<JSONResult<OrderPreviewEntity>>

    /**
     * 商城接口	取消售后
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/order/d2bOrderRefund/cancel_order_refund")
    fun appAfterCancel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 商城接口	订单创建
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/d2b/order/d2bOrder/createOrder")
    fun orderCreate(@Body body: String): Observable<JSONResult<CreateOrderEntity>>

    /**
     * 商城接口	订单支付状态
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/d2b/order/d2bOrder/paymentResult")
    fun payResult(@Body body: String): Observable<JSONResult<PayStatusEntity>>

    /**
     * 商城接口	支付前信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/d2b/order/d2bOrder/getPayBeforeInfo")
    fun payPreview(@Body body: String): Observable<JSONResult<PayPreviewEntity>>

    /**
     * 商城接口	订单支付信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/d2b/order/d2bOrder/paymentInfo")
    fun payInfo(@Body body: String): Observable<JSONResult<PayInfoEntity>>

    /**
     * 商城接口	订单取消
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/d2b/order/d2bOrder/orderCancel")
    fun appOrderCancel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 商城接口	确认收货
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/d2b/order/d2bOrder/confirmReceipt")
    fun appOrderTake(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 商城接口	新订单列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/d2b/order/d2bOrder/getAppOrderPage")
    fun appOrderList(@Body body: String): Observable<JSONResult<OrderListEntity>>

    /**
     * 商城接口	新订单详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/d2b/order/d2bOrder/getAppOrderInfo")
    fun appOrderInfo(@Body body: String): Observable<JSONResult<AppOrderInfoEntity>>

    /**
     * 商城接口	上传退货物流信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/order/d2bOrderRefund/return_logistics_upload")
    fun appAfterUploadLogistics(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 商城接口	售后列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/order/d2bOrderRefund/appPageList")
    fun appAfterList(@Body body: String): Observable<JSONResult<AppAfterListEntity>>

    /**
     * 商城接口	售后详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/order/d2bOrderRefund/info")
    fun appAfterInfo(@Body body: String): Observable<JSONResult<AppAfterInfoEntity>>

    /**
     * 老账户	我的收益页面
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/fore/order/oldsys/account_info")
    fun oldMoneyManager(@Body body: String): Observable<JSONResult<OldEarningsInfoEntity>>

    /**
     * 老账户	可提现历史订单列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/fore/order/oldsys/earning_page_list")
    fun oldMoneyOrder(@Body body: String): Observable<JSONResult<OldMoneyOrderEntity>>

    /**
     * 老账户	提现历史列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/fore/order/oldsys/withdraw_page_list")
    fun oldMoneyHistory(@Body body: String): Observable<JSONResult<OldMoneyHistoryEntity>>

    /**
     * 老账户	提现申请提交
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/fore/order/oldsys/withdraw_apply")
    fun oldWithdrawSubmit(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 老账户		售后订单列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/fore/order/oldsys/return_page_list")
    fun oldAfterOrderList(@Body body: String): Observable<JSONResult<OldAfterOrderListEntity>>

    /**
     * 老账户		订单列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/fore/order/oldsys/order_page_list")
    fun oldOrderList(@Body body: String): Observable<JSONResult<OldOrderListEntity>>

    /**
     * 老账户		订单详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/fore/order/oldsys/order_info")
    fun oldOrderDetail(@Body body: String): Observable<JSONResult<OldOrderDetailEntity>>


    /**
     * 系统相关		是否确认通知
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/advertNoticeConfirm/confirmNotice")
    fun confirmNotice(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 系统相关		系统配置信息接口
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/systemConfig/getSystemConfig")
    fun systemConfig(@Body body: String): Observable<JSONResult<SystemConfigEntity>>

    /**
     * 系统相关		全部地区树
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/area/tree")
    fun areaAll(@Body body: String): Observable<JSONResult<List<AreaAllEntity>>>

    /**
     * 账戶管理接口		账戶列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/account/bank_card_list")
    fun accountList(@Body body: String): Observable<JSONResult<List<AccountListEntity>>>

    /**
     * 账戶管理接口		修改/新增账戶
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/account/bank_card_save")
    fun accountEdit(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 账戶管理接口		账户删除
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/account/bank_card_delete")
    fun accountDel(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 提现接口		提现预览信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/account/apply_preview")
    fun withPreview(@Body body: String): Observable<JSONResult<WithdrawPreviewEntity>>

    /**
     * 提现接口		提现接口
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/account/apply")
    fun withdraw(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 提现接口		提现记录分页查询
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/account/apply_pages")
    fun withdrawHistory(@Body body: String): Observable<JSONResult<WithdrawHistoryEntity>>

    /**
     * 提现接口		可提现订单分页查询
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/account/earning_order_pages")
    fun withdrawOrder(@Body body: String): Observable<JSONResult<WithdrawOrderEntity>>

    /**
     * 提现接口		申请提现的订单信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/account/apply_preview_orders")
    fun withdrawOrderInfo(@Body body: String): Observable<JSONResult<WithdrawOrderInfoEntity>>

    /**
     * 提现接口		提现申请单的订单信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/account/apply_orders")
    fun withdrawOrderInfo2(@Body body: String): Observable<JSONResult<WithdrawOrderInfoEntity>>

    /**
     * 收益接口		交易收益详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/account/income_detail")
    fun earningsInfo(@Body body: String): Observable<JSONResult<EarningsInfoEntity>>

    /**
     * 数据统计接口		销售统计
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/memberDataOrder/sale_data_statistics")
    fun salesInfo(@Body body: String): Observable<JSONResult<SalesInfoEntity>>

    /**
     * 订单接口		已支付订单列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/memberOrder/paidOrderPages")
    fun salesOrder(@Body body: String): Observable<JSONResult<SalesOrderEntity>>

    /**
     * 订单接口		获取不同维度的订单数量
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/d2b/order/d2bOrder/orderCountStatus")
    fun orderStatusCount(@Body body: String): Observable<JSONResult<List<OrderStatusCountEntity>>>

    /**
     * 订单接口		采购商品统计
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/d2b/order/d2bOrder/stock/goods/statistics")
    fun purchaseOrder(@Body body: String): Observable<JSONResult<PurchaseOrderEntity>>

    /**
     * 订单接口		物流轨迹列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-order/d2b/order/d2bOrder/logisticsRraceInfo")
    fun logisticsList(@Body body: String): Observable<JSONResult<List<LogisticsEntity>>>

    /**
     * 物流接口		物流公司
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-system3rd/feign/link_doo/logistics/list_all_company")
    fun logisticsCompany(@Body body: String): Observable<JSONResult<List<LogisticsCompanyEntity>>>

    /**
     * 门店相关		营业执照OCR识别
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/fore/shop/licenseOcrIdentify")
    fun ocr(@Body body: String): Observable<JSONResult<OCREntity>>

    /**
     * 系统相关		协议详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/agreement/getInfo")
    fun articleInfo(@Body body: String): Observable<JSONResult<ArticleEntity>>

    /**
     * 系统相关		系统消息详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/sysMessage/getInfo")
    fun articleMsgInfo(@Body body: String): Observable<JSONResult<ArticleMsgEntity>>

    /**
     * 资料中心接口		资料列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/article/getMaterialArticleList")
    fun materialList(@Body body: String): Observable<JSONResult<MaterialListEntity>>

    /**
     * 资料中心接口		资料详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/materialAdvert/getInfo")
    fun articleMaterialInfo(@Body body: String): Observable<JSONResult<ArticleMaterialEntity>>

    /**
     * 资料中心接口		资料分类
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/articleCategory/getMaterialCategoryList")
    fun materialCategory(@Body body: String): Observable<JSONResult<List<MaterialCategoryEntity>>>

    /**
     * 资料中心接口		资料下载次数添加
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/article/downLoadArticle")
    fun addDownloadCount(@Body body: String): Observable<JSONResult<Void>>


    /**
     * 资料中心接口		资料分享次数
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/article/shareArticle")
    fun addShareCount(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 门店帮助		帮助列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/shop/doctor/help/list")
    fun storeHelp(@Body body: String): Observable<JSONResult<List<StoreHelpEntity>>>

    /**
     * 门店帮助		孩子评估测量
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/shop/doctor/help/babyEvaluating")
    fun babyCheckHeight(@Body body: String): Observable<JSONResult<StoreHelpResultEntity>>

    /**
     * 门店帮助		孩子信息提交
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/shop/doctor/help/submit")
    fun storeHelpSubmit(@Body body: String): Observable<JSONResult<StoreHelpResultEntity>>

    /**
     * 自建赛事		赛事列表查询
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/display/assist/appPage")
    fun topicList(@Body body: String): Observable<JSONResult<TopicListEntity>>

    /**
     * 自建赛事		赛事详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/activity/displayAssistSignUp/getAppInfo")
    fun topicInfo(@Body body: String): Observable<JSONResult<TopicInfoEntity>>


    /**
     * 自建赛事		门店报名信息查询
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/activity/displayAssistSignUp/getInfo")
    fun storeTopicInfo(@Body body: String): Observable<JSONResult<TopicStoreInfoEntity>>


    /**
     * 自建赛事		上传报名信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/activity/displayAssistSignUp/edit")
    fun topicUpload(@Body body: String): Observable<JSONResult<Void>>

    /**
     * 自建赛事		榜单查询
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/activity/displayAssistSignUp/page")
    fun storeTopicRank(@Body body: String): Observable<JSONResult<TopicRankEntity>>

    /**
     * 礼物接口		礼品券领取详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/activity/giftVoucherReceive/getInfo")
    fun getShopWriteInfo(@Body body: String): Observable<JSONResult<GiftWriteInfoEntity>>

    /**
     * 礼物接口		门店核销记录
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/activity/giftVoucherReceive/getShopWriteOffList")
    fun getShopWriteOffList(@Body body: String): Observable<JSONResult<ShopWriteHistoryEntity>>

    /**
     * 礼物接口		领取方式
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/activity/giftVoucherReceive/delivery")
    fun giftGetType(@Body body: String): Observable<JSONResult<String>>

    /**
     * 礼物接口		礼品券核销
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-activity/activity/giftVoucherReceive/writeOff")
    fun giftWrite(@Body body: String): Observable<JSONResult<GiftWriteEntity>>

    /**
     * 首页聚合接口
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/fore/home/aggregation")
    fun home(@Body body: String): Observable<JSONResult<HomeEntity>>

    /**
     * 获取微信商品(SKU)分享二维码
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-goods/retailGoods/getAppSkuShareInfo")
    fun wxGoodsQRCode(@Body body: String): Observable<JSONResult<WxGoodsEntity>>

    /**
     * 获取微信商品分享二维码
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-goods/retailGoods/getAppGoodsShareInfo")
    fun wxGoodsQRCode2(@Body body: String): Observable<JSONResult<WxGoodsEntity>>

    /**
     * 获取微信门店分享二维码
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-user/shop/getShopShareInfo")
    fun wxStoreQRCode(@Body body: String): Observable<JSONResult<WxStoreEntity>>

    /**
     * 获取微信资料分享二维码
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("nestle-misc/article/getShareQrCode")
    fun wxmaterialQRCode(@Body body: String): Observable<JSONResult<MaterialQRCodeEntity>>

}
